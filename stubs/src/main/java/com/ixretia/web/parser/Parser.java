// Stand-in for the web-bean framework's parser contract: writes a posted request back into a bean.
package com.ixretia.web.parser;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBean;

public interface Parser {
    void parse(WebBean webbean, Context context) throws ParseException;
}

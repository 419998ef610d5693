// Stand-in for the web-bean framework's default parser: the bean takes its posted value, then each
// child is parsed with its own parser.
package com.ixretia.web.parser;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBean;
import com.ixretia.web.webbean.WebBeanImpl;

import java.util.ArrayList;

public class DefaultParser implements Parser {
    public void parse(WebBean webbean, Context context) throws ParseException {
        WebBeanImpl bean = (WebBeanImpl) webbean;
        bean.parseBean(context);
        for (Object child : new ArrayList(bean.getChildren())) {
            ((WebBeanImpl) child).parse(context);
        }
    }
}

// Stand-in for the web-bean framework's bean contract.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public interface WebBean {
    String getId();

    String getName();

    void setName(String name);

    void setCaption(String caption);

    void addWebBean(WebBean bean);

    void initialize(Context context, Object object) throws InitializationException;
}

// Stand-in for the web-bean framework's group of beans.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Group extends WebBeanImpl {
    public Group(Context context) {
        super(context);
    }
}

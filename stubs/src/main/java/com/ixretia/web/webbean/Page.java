// Stand-in for the web-bean framework's page: the root of what a request shows.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Page extends WebBeanImpl {
    public Page(Context context) {
        super(context);
    }

    public void clear() {
        childList.clear();
    }

    /** The download the page holds, if any. */
    public Download getDownload() {
        for (Object child : childList) {
            if (child instanceof Download) {
                return (Download) child;
            }
        }
        return null;
    }

    protected String describe() {
        return null;
    }
}

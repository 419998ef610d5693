// Stand-in for the web-bean framework's link to a fixed URL.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class StaticLink extends WebBeanImpl {
    private String targetUrl;

    public StaticLink(Context context) {
        super(context);
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    protected String describe() {
        return super.describe() + " -> " + targetUrl;
    }
}

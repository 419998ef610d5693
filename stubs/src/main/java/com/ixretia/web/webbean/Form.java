// Stand-in for the web-bean framework's form: the root bean of a task's page; its ids restart at
// every initialize, so the same page gets the same ids on every request.
package com.ixretia.web.webbean;

import com.ixretia.web.Context;

public class Form extends WebBeanImpl {
    private String enctype;

    public Form(Context context) {
        super(context);
    }

    public void setEnctype(String enctype) {
        this.enctype = enctype;
    }

    public void initialize(Context context, Object object) throws InitializationException {
        context.resetIdGenerator();
        super.initialize(context, object);
    }

    protected String describe() {
        return enctype == null ? null : "(form " + enctype + ")";
    }
}

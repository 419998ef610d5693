/*
 * Builds an error panel from three settings kept between requests: a message, the exception and
 * whether the back control is shown. The setters only store values, and initializeBean rebuilds
 * all children from them, so a change made after the last initialization shows only at the next
 * one.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.ResourceBundle;

/**
 * Shows an error: its message, the exception's message, and a back control one level up (at the
 * bottom of the session stack it runs the current task again) unless disabled.
 */
public class ErrorBean extends WebBeanImpl {

    private Throwable exception;
    private String errorMessage;
    private boolean disableBackButton;

    public ErrorBean(Context context) {
        super(context);
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    /**
     * @param errorMessage a key of the console's message bundle, or the text itself
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setDisableBackButton(boolean disableBackButton) {
        this.disableBackButton = disableBackButton;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        // Clearing first keeps a repeated initialization from showing each item twice.
        childList.clear();
        if (errorMessage != null) {
            WebBeanValue message = new WebBeanValue(context);
            message.setName("errorMessage");
            ResourceBundle bundle = context.getResourceBundle();
            // A bundle key shows its translation with the key as caption; any other string is
            // shown as given, with no caption.
            if (bundle.containsKey(errorMessage)) {
                message.setCaption(errorMessage);
                message.setValue(bundle.getString(errorMessage));
            } else {
                message.setValue(errorMessage);
            }
            addWebBean(message);
        }
        if (exception != null) {
            WebBeanValue text = new WebBeanValue(context);
            text.setName("exception");
            // An exception without a message, such as new IllegalStateException(), shows its class
            // name instead.
            text.setValue(exception.getMessage() != null ? exception.getMessage() : exception.getClass().getName());
            addWebBean(text);
        }
        if (!disableBackButton) {
            Control back = new Control(context);
            back.setName("back");
            back.setLabel("GL_Back");
            // Targets one level below the current depth, e.g. from depth 3 back to depth 2.
            back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
            addWebBean(back);
        }
        super.initializeBean(context, object);
    }
}

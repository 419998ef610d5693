// Stand-in for the web-bean framework's checked exception.
package com.ixretia.web;

public class WebException extends Exception {
    public WebException() {
    }

    public WebException(String message) {
        super(message);
    }

    public WebException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}

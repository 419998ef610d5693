// Stand-in for the web-bean framework's bean initialization failure.
package com.ixretia.web.webbean;

import com.ixretia.web.WebException;

public class InitializationException extends WebException {
    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for the web-bean framework's property access failure.
package com.ixretia.web.util;

public class PropertyAccessException extends Exception {
    public PropertyAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}

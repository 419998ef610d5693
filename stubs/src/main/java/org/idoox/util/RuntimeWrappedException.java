// Stand-in for the managed server's unchecked wrapper exception.
package org.idoox.util;

public class RuntimeWrappedException extends RuntimeException {
    public RuntimeWrappedException(String message) {
        super(message);
    }

    public RuntimeWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}

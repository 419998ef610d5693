// Stand-in for the managed server's PStore exception for a wrong PStore password.
package org.idoox.security.pstore;

public class BadPasswordException extends Exception {
    public BadPasswordException(String message) {
        super(message);
    }
}

// Stand-in for the managed server's admin service exception.
package org.ixretia.wasp.admin;

public class AdminServiceException extends Exception {
    public AdminServiceException(String message) {
        super(message);
    }
}

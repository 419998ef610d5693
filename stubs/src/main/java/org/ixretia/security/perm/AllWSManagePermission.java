// Stand-in for the managed server's permission to manage all web services.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class AllWSManagePermission extends BasePermission {
    public AllWSManagePermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public AllWSManagePermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

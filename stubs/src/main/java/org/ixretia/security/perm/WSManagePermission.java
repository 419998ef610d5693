// Stand-in for the managed server's permission to manage a web service.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSManagePermission extends BasePermission {
    public WSManagePermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WSManagePermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

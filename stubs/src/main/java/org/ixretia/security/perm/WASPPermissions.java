// Stand-in for the managed server's general server permission.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WASPPermissions extends BasePermission {
    public WASPPermissions(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WASPPermissions(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

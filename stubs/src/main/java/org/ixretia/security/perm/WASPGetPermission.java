// Stand-in for the managed server's permission to get a package.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WASPGetPermission extends BasePermission {
    public WASPGetPermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WASPGetPermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

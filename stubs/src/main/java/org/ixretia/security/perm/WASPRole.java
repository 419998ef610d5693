// Stand-in for the managed server's role: holding WASPRole(r) means holding role r.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WASPRole extends BasePermission {
    public WASPRole(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WASPRole(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

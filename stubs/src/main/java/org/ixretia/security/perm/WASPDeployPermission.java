// Stand-in for the managed server's permission to deploy; the no-argument form names every package.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WASPDeployPermission extends BasePermission {
    public WASPDeployPermission() {
        this("*");
    }

    public WASPDeployPermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WASPDeployPermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

// Stand-in for the managed server's permission to undeploy a package.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WASPUndeployPermission extends BasePermission {
    public WASPUndeployPermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WASPUndeployPermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

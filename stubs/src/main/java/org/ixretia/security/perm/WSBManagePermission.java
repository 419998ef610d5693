// Stand-in for the managed server's permission to manage a service endpoint.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSBManagePermission extends BasePermission {
    private static final String[] ACTIONS = {"get", "set"};

    public WSBManagePermission(String name) {
        super(name, null, ACTIONS);
    }

    public WSBManagePermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }

    public WSBManagePermission(String name, int mask) {
        super(name, mask, ACTIONS);
    }
}

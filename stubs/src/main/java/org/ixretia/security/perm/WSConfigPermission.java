// Stand-in for the managed server's permission on a service instance's configuration.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSConfigPermission extends BasePermission {
    private static final String[] ACTIONS = {"get", "set"};

    public WSConfigPermission(String name) {
        super(name, null, ACTIONS);
    }

    public WSConfigPermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }

    public WSConfigPermission(String name, int mask) {
        super(name, mask, ACTIONS);
    }
}

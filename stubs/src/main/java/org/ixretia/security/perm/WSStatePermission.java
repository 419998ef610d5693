// Stand-in for the managed server's permission on a service instance's state.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSStatePermission extends BasePermission {
    private static final String[] ACTIONS = {"enable", "disable", "get", "start", "stop"};

    public WSStatePermission(String name) {
        super(name, null, ACTIONS);
    }

    public WSStatePermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }

    public WSStatePermission(String name, int mask) {
        super(name, mask, ACTIONS);
    }
}

// Stand-in for the managed server's permission on a service endpoint's security mechanisms.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSSecurityMechsPermission extends BasePermission {
    private static final String[] ACTIONS = {"get", "set"};

    public WSSecurityMechsPermission(String name) {
        super(name, null, ACTIONS);
    }

    public WSSecurityMechsPermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }
}

// Stand-in for the managed server's permission to manage access control lists (actions get, set).
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class ACLPermission extends BasePermission {
    private static final String[] ACTIONS = {"get", "set"};

    public ACLPermission(String name) {
        super(name, null, ACTIONS);
    }

    public ACLPermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }

    public ACLPermission(String name, int mask) {
        super(name, mask, ACTIONS);
    }
}

// Stand-in for the managed server's permission to manage the PStore (actions get, set).
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class PStorePermission extends BasePermission {
    private static final String[] ACTIONS = {"get", "set"};

    public PStorePermission(String name) {
        super(name, null, ACTIONS);
    }

    public PStorePermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }

    public PStorePermission(String name, int mask) {
        super(name, mask, ACTIONS);
    }
}

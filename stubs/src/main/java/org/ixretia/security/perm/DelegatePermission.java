// Stand-in for the managed server's delegation permission; the shared logic is in BasePermission.
package org.ixretia.security.perm;

public class DelegatePermission extends BasePermission {
    public DelegatePermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public DelegatePermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

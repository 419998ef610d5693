// Stand-in for the managed server's delegation permission on a service instance.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class DelegateServiceInstancePermission extends BasePermission {
    public DelegateServiceInstancePermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public DelegateServiceInstancePermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

// Stand-in for the managed server's delegation permission on a service endpoint.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class DelegateServiceEndpointPermission extends BasePermission {
    public DelegateServiceEndpointPermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public DelegateServiceEndpointPermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

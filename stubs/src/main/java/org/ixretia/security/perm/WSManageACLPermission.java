// Stand-in for the managed server's permission to manage a service endpoint's ACL.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSManageACLPermission extends BasePermission {
    public WSManageACLPermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public WSManageACLPermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

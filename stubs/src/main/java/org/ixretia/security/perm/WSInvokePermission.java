// Stand-in for the managed server's permission to invoke a service endpoint; its actions are method
// ids. The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSInvokePermission extends BasePermission {
    public WSInvokePermission(String name) {
        super(name, null, null);
    }

    public WSInvokePermission(String name, String actions) {
        super(name, actions, null);
    }
}

// Stand-in for the managed server's permission to monitor a service endpoint.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class WSMonitoringPermission extends BasePermission {
    private static final String[] ACTIONS = {"enable", "disable", "get", "clean"};

    public WSMonitoringPermission(String name) {
        super(name, null, ACTIONS);
    }

    public WSMonitoringPermission(String name, String actions) {
        super(name, actions, ACTIONS);
    }

    public WSMonitoringPermission(String name, int mask) {
        super(name, mask, ACTIONS);
    }
}

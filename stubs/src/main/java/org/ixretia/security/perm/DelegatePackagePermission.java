// Stand-in for the managed server's delegation permission on a package.
// The shared logic is in BasePermission.
package org.ixretia.security.perm;

public class DelegatePackagePermission extends BasePermission {
    public DelegatePackagePermission(String name) {
        super(name, null, NO_ACTIONS);
    }

    public DelegatePackagePermission(String name, String actions) {
        super(name, actions, NO_ACTIONS);
    }
}

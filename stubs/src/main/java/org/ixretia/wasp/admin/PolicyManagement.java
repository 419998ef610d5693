// Stand-in for the managed server's policy API: direct grants of principals, and roles with grants.
// A principal holds role r when granted WASPRole(r).
package org.ixretia.wasp.admin;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.Iterator;

import org.ixretia.security.policy.PrincipalEntries;

public interface PolicyManagement {
    /** @param domain unused (null at every call site) */
    void addPermission(Object domain, Principal principal, Permission permission);

    void removePermission(Object domain, Principal principal, Permission permission);

    /** A null permission only creates the role. */
    void addPermissionToRole(String role, Permission permission);

    /** A null permission deletes the role. */
    void removePermissionFromRole(String role, Permission permission);

    /** The principal's direct grants (empty when none). */
    PermissionCollection getPrincipalPermissions(Object domain, Principal principal);

    /** The role's grants, or null for an unknown role. */
    PermissionCollection getRolePermissions(String role);

    Iterator getRoleNames();

    /** Principals whose grants, or the grants of roles they hold, imply the permission. */
    PrincipalEntries getPrincipalEntries(Permission permission);

    /** Principals whose direct grants imply the permission. */
    PrincipalEntries getPrincipalsOwningPermission(Permission permission);
}

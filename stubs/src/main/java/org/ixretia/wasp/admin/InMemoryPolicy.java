// Stand-in for the managed server's policy: principal -> direct grants, role -> grants. A principal
// holds role r when its direct grants imply WASPRole(r).
package org.ixretia.wasp.admin;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.idoox.security.WASPPrincipal;
import org.ixretia.security.perm.WASPRole;
import org.ixretia.security.policy.PrincipalEntries;

class InMemoryPolicy implements PolicyManagement {
    private final Map<String, List<Permission>> grants = new TreeMap<>();
    private final Map<String, List<Permission>> roles = new TreeMap<>();

    private static PermissionCollection collection(List<Permission> permissions) {
        Permissions collection = new Permissions();
        if (permissions != null) {
            permissions.forEach(collection::add);
        }
        return collection;
    }

    private static void add(List<Permission> permissions, Permission permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    public void addPermission(Object domain, Principal principal, Permission permission) {
        if (permission == null) {
            throw new IllegalArgumentException("No permission to grant");
        }
        add(grants.computeIfAbsent(principal.getName(), name -> new ArrayList<>()), permission);
    }

    public void removePermission(Object domain, Principal principal, Permission permission) {
        List<Permission> permissions = grants.get(principal.getName());
        if (permissions != null) {
            permissions.remove(permission);
        }
    }

    public void addPermissionToRole(String role, Permission permission) {
        List<Permission> permissions = roles.computeIfAbsent(role, name -> new ArrayList<>());
        if (permission != null) {
            add(permissions, permission);
        }
    }

    public void removePermissionFromRole(String role, Permission permission) {
        if (permission == null) {
            roles.remove(role);
        } else if (roles.containsKey(role)) {
            roles.get(role).remove(permission);
        }
    }

    public PermissionCollection getPrincipalPermissions(Object domain, Principal principal) {
        return collection(grants.get(principal.getName()));
    }

    public PermissionCollection getRolePermissions(String role) {
        return roles.containsKey(role) ? collection(roles.get(role)) : null;
    }

    public Iterator getRoleNames() {
        return new ArrayList<>(roles.keySet()).iterator();
    }

    boolean implies(String principal, Permission permission) {
        PermissionCollection own = collection(grants.get(principal));
        if (own.implies(permission)) {
            return true;
        }
        for (Map.Entry<String, List<Permission>> role : roles.entrySet()) {
            if (own.implies(new WASPRole(role.getKey())) && collection(role.getValue()).implies(permission)) {
                return true;
            }
        }
        return false;
    }

    private PrincipalEntries principals(Predicate<String> test) {
        List<Principal> principals = new ArrayList<>();
        for (String name : grants.keySet()) {
            if (test.test(name)) {
                principals.add(new WASPPrincipal(name));
            }
        }
        return new PrincipalEntries(principals);
    }

    public PrincipalEntries getPrincipalEntries(Permission permission) {
        return principals(name -> implies(name, permission));
    }

    public PrincipalEntries getPrincipalsOwningPermission(Permission permission) {
        return principals(name -> collection(grants.get(name)).implies(permission));
    }
}

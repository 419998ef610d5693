// Stand-in for the managed server's permission classes: the logic they all share. The name "*"
// implies any name; actions are a comma list of the class's action names and imply their subsets;
// an int mask sets bit i for the i-th action name. A permission implies only one of its own class;
// in a collection, the grants of one class whose names match together imply the union of their actions.
package org.ixretia.security.perm;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class BasePermission extends Permission {
    /** For classes without actions. */
    protected static final String[] NO_ACTIONS = {};

    private final String actions;

    /**
     * @param actionNames the action names the class knows, in mask order; null when any name is an
     *        action (such as a method id)
     * @throws IllegalArgumentException for an empty name or an action the class does not know
     */
    protected BasePermission(String name, String actions, String[] actionNames) {
        super(name);
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " needs a name");
        }
        List<String> known = actionNames == null ? null : Arrays.asList(actionNames);
        List<String> list = new ArrayList<>();
        for (String action : actions == null ? new String[0] : actions.split(",")) {
            action = action.trim();
            if (known != null && !action.isEmpty() && !known.contains(action)) {
                throw new IllegalArgumentException(getClass().getSimpleName() + " has no action '" + action + "'");
            }
            if (!action.isEmpty() && !list.contains(action)) {
                list.add(action);
            }
        }
        list.sort(known != null ? Comparator.comparingInt(known::indexOf) : Comparator.naturalOrder());
        this.actions = String.join(",", list);
    }

    protected BasePermission(String name, int mask, String[] actionNames) {
        this(name, fromMask(mask, actionNames), actionNames);
    }

    private static String fromMask(int mask, String[] actionNames) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < actionNames.length; i++) {
            if ((mask & (1 << i)) != 0) {
                list.add(actionNames[i]);
            }
        }
        return String.join(",", list);
    }

    private Set<String> actionSet() {
        return actions.isEmpty() ? Collections.emptySet() : new HashSet<>(Arrays.asList(actions.split(",")));
    }

    public boolean implies(Permission p) {
        return p != null && p.getClass() == getClass()
                && ("*".equals(getName()) || getName().equals(p.getName()))
                && actionSet().containsAll(((BasePermission) p).actionSet());
    }

    public PermissionCollection newPermissionCollection() {
        return new PermissionCollection() {
            private final List<Permission> grants = new ArrayList<>();

            public void add(Permission permission) {
                grants.add(permission);
            }

            public Enumeration<Permission> elements() {
                return Collections.enumeration(grants);
            }

            public boolean implies(Permission permission) {
                Set<String> missing = new HashSet<>(((BasePermission) permission).actionSet());
                for (Permission grant : grants) {
                    if (grant.getClass() == permission.getClass()
                            && ("*".equals(grant.getName()) || grant.getName().equals(permission.getName()))) {
                        missing.removeAll(((BasePermission) grant).actionSet());
                        if (missing.isEmpty()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }

    public String getActions() {
        return actions;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && getName().equals(((Permission) o).getName())
                && actions.equals(((Permission) o).getActions());
    }

    public int hashCode() {
        return Objects.hash(getClass().getName(), getName(), actions);
    }
}

// Stand-in for the managed server's permission factory: builds a java.security.Permission by class
// name, choosing the constructor by the non-null String arguments, as UsersACLTask.createPermission does.
package com.ixretia.security.permutil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionFactory {
    private PermissionFactory() {
    }

    /** "" counts as no name or no actions. */
    public static Permission createPermission(String type, String name, String actions) throws Exception {
        Class<?> permClass = Class.forName(type, false, PermissionFactory.class.getClassLoader());
        if (!Permission.class.isAssignableFrom(permClass)) {
            throw new IllegalArgumentException(type + " is not a permission class");
        }
        List<String> args = new ArrayList<>();
        for (String arg : new String[] {name, actions}) {
            if (arg != null && !arg.isEmpty()) {
                args.add(arg);
            }
        }
        Class<?>[] signature = new Class<?>[args.size()];
        Arrays.fill(signature, String.class);
        return (Permission) permClass.getConstructor(signature).newInstance(args.toArray());
    }
}

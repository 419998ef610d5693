package com.ixretia.wasp.management.console.web.data;

import com.ixretia.web.Context;

/**
 * An identity or role with the state of one permission: set tells whether it holds it; label is
 * ACL_implied when it holds it through a broader grant or a role, ACL_granted when it holds it
 * directly, else ACL_revoked.
 */
public class UserACLWrapper {

    private String name;
    private boolean set;
    private boolean inherited;

    /**
     * context is not kept; only the name and the two flags are.
     */
    public UserACLWrapper(Context context, String name, boolean set, boolean inherited) {
        this.name = name;
        this.set = set;
        this.inherited = inherited;
    }

    public String getName() {
        return name;
    }

    public boolean isSet() {
        return set;
    }

    public String getLabel() {
        // inherited counts only while set: an unset permission is revoked whatever inherited says.
        if (set && inherited) {
            return "ACL_implied";
        }
        return set ? "ACL_granted" : "ACL_revoked";
    }
}

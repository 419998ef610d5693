// Stand-in for the managed server's policy query result: the principals it found, in turn.
// next() returns the next principal and advances.
package org.ixretia.security.policy;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PrincipalEntries {
    private final Iterator<Principal> principals;

    public PrincipalEntries(Collection<? extends Principal> principals) {
        this.principals = new ArrayList<Principal>(principals).iterator();
    }

    public boolean hasNext() {
        return principals.hasNext();
    }

    public Object next() {
        return principals.next();
    }
}

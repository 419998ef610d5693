// Stand-in for the managed server's X.500 distinguished name: a DN checked by the JDK's X500Principal.
package com.idoox.security.x509;

import javax.security.auth.x500.X500Principal;

public class X500Name {
    private final X500Principal principal;

    /** @throws IllegalArgumentException when the DN is malformed */
    public X500Name(String dn) {
        principal = new X500Principal(dn);
    }

    public String getName() {
        return principal.getName();
    }

    public X500Principal getPrincipal() {
        return principal;
    }
}

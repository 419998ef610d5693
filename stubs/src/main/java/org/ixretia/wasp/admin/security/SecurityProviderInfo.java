// Stand-in for the managed server's security provider description: its name.
package org.ixretia.wasp.admin.security;

import java.io.Serializable;

public class SecurityProviderInfo implements Serializable {
    public String providerName;

    public SecurityProviderInfo(String providerName) {
        this.providerName = providerName;
    }
}

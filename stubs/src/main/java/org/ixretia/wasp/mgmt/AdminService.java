// Stand-in for the managed server's admin API. The object the server hands out also implements
// ServiceSecurity and ServiceAdministration.
package org.ixretia.wasp.mgmt;

import com.idoox.wasp.config.SecurityModuleConfig;

public interface AdminService {
    /** A copy of the server's security preferences: later changes reach the server only through the setter. */
    SecurityModuleConfig getSecurityModuleConfig();

    /** Stores a copy of the given security preferences. */
    void setSecurityModuleConfig(SecurityModuleConfig config);
}

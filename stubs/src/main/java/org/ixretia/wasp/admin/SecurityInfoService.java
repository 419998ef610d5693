// Stand-in for the managed server's security info API: the installed security providers.
package org.ixretia.wasp.admin;

import org.ixretia.wasp.admin.security.SecurityProviderInfo;

public interface SecurityInfoService {
    SecurityProviderInfo[] getSecurityProviders();
}

// Stand-in for the managed server's preferences helper: finds endpoint preferences metadata by name.
package com.ixretia.wasp.mgmt.preferences;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;

public class PreferencesHelper {
    private PreferencesHelper() {
    }

    public static PrefsMetadata getEndpointPreferenceMetadataByName(AdminService adminService, String name)
            throws AdminServiceException {
        for (PrefsMetadata metadata : ((ServiceSecurity) adminService).getEndpointPrefsMetadata()) {
            if (metadata.name.equals(name)) {
                return metadata;
            }
        }
        throw new AdminServiceException("No endpoint preferences named " + name);
    }
}

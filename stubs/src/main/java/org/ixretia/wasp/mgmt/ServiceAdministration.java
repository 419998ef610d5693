// Stand-in for the managed server's service administration API.
package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;

public interface ServiceAdministration {
    /** @throws AdminServiceException for an unknown endpoint path */
    String[] getEndpointOperations(String path) throws AdminServiceException;
}

// Stand-in for the managed server's endpoint security API: per endpoint the accepting and initiating
// security providers (null = default), whether authorization is required, and per provider with
// preferences an element of endpoint preferences. An unknown endpoint is an AdminServiceException.
package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

public interface ServiceSecurity {
    /** One metadata named "endpoint_sprovider_<provider>" per provider with endpoint preferences. */
    PrefsMetadata[] getEndpointPrefsMetadata();

    String[] getAcceptingSecurityProviders(ServiceEndpoint endpoint) throws AdminServiceException;

    void setAcceptingSecurityProviders(ServiceEndpoint endpoint, String[] providers) throws AdminServiceException;

    String getInitiatingSecurityProvider(ServiceEndpoint endpoint) throws AdminServiceException;

    void setInitiatingSecurityProvider(ServiceEndpoint endpoint, String provider) throws AdminServiceException;

    boolean isAuthorizationRequired(ServiceEndpoint endpoint) throws AdminServiceException;

    void setAuthorizationRequired(ServiceEndpoint endpoint, boolean required) throws AdminServiceException;

    /** The stored element completed with the provider's default attributes, or null when none is stored. */
    Element getEndpointPreferences(PrefsMetadata metadata, ServiceEndpoint endpoint) throws AdminServiceException;

    /** Stores a copy of the element; null removes it. */
    void setEndpointPreferences(PrefsMetadata metadata, Element element, ServiceEndpoint endpoint) throws AdminServiceException;
}

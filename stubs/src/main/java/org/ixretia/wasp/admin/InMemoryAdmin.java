// Stand-in for the managed server's admin service: deployed endpoints with their operations and
// security settings, the security providers and their endpoint preferences, and the security
// module config.
package org.ixretia.wasp.admin;

import com.idoox.wasp.config.SecurityModuleConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ixretia.wasp.admin.security.SecurityProviderInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceAdministration;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class InMemoryAdmin implements AdminService, ServiceSecurity, ServiceAdministration, SecurityInfoService {
    private static final String PREFS_PREFIX = "endpoint_sprovider_";

    static class Endpoint {
        final String[] operations;
        String[] accepting;
        String initiating;
        boolean authorizationRequired;
        final Map<String, Element> preferences = new HashMap<>();

        Endpoint(String[] operations) {
            this.operations = operations;
        }
    }

    final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    final List<String> providers = new ArrayList<>();
    /** provider with endpoint preferences -> its default attributes */
    final Map<String, Map<String, String>> preferenceDefaults = new HashMap<>();
    private SecurityModuleConfig config = new SecurityModuleConfig();

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unable to copy " + object, e);
        }
    }

    private static Element copy(Element element) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            return (Element) document.appendChild(document.importNode(element, true));
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Endpoint endpoint(ServiceEndpoint endpoint) throws AdminServiceException {
        Endpoint found = endpoint == null ? null : endpoints.get(endpoint.path);
        if (found == null) {
            throw new AdminServiceException("Unknown endpoint " + (endpoint == null ? null : endpoint.path));
        }
        return found;
    }

    private Map<String, String> defaults(PrefsMetadata metadata) throws AdminServiceException {
        Map<String, String> defaults = metadata == null || !metadata.name.startsWith(PREFS_PREFIX) ? null
                : preferenceDefaults.get(metadata.name.substring(PREFS_PREFIX.length()));
        if (defaults == null) {
            throw new AdminServiceException("Unknown preferences " + (metadata == null ? null : metadata.name));
        }
        return defaults;
    }

    public SecurityModuleConfig getSecurityModuleConfig() {
        return copy(config);
    }

    public void setSecurityModuleConfig(SecurityModuleConfig config) {
        this.config = copy(config);
    }

    public SecurityProviderInfo[] getSecurityProviders() {
        return providers.stream().map(SecurityProviderInfo::new).toArray(SecurityProviderInfo[]::new);
    }

    public String[] getEndpointOperations(String path) throws AdminServiceException {
        return endpoint(new ServiceEndpoint(path)).operations.clone();
    }

    public PrefsMetadata[] getEndpointPrefsMetadata() {
        return providers.stream().filter(preferenceDefaults::containsKey)
                .map(provider -> new PrefsMetadata(PREFS_PREFIX + provider)).toArray(PrefsMetadata[]::new);
    }

    public String[] getAcceptingSecurityProviders(ServiceEndpoint endpoint) throws AdminServiceException {
        String[] accepting = endpoint(endpoint).accepting;
        return accepting == null ? null : accepting.clone();
    }

    public void setAcceptingSecurityProviders(ServiceEndpoint endpoint, String[] providers) throws AdminServiceException {
        endpoint(endpoint).accepting = providers == null ? null : providers.clone();
    }

    public String getInitiatingSecurityProvider(ServiceEndpoint endpoint) throws AdminServiceException {
        return endpoint(endpoint).initiating;
    }

    public void setInitiatingSecurityProvider(ServiceEndpoint endpoint, String provider) throws AdminServiceException {
        endpoint(endpoint).initiating = provider;
    }

    public boolean isAuthorizationRequired(ServiceEndpoint endpoint) throws AdminServiceException {
        return endpoint(endpoint).authorizationRequired;
    }

    public void setAuthorizationRequired(ServiceEndpoint endpoint, boolean required) throws AdminServiceException {
        endpoint(endpoint).authorizationRequired = required;
    }

    public Element getEndpointPreferences(PrefsMetadata metadata, ServiceEndpoint endpoint) throws AdminServiceException {
        Map<String, String> defaults = defaults(metadata);
        Element stored = endpoint(endpoint).preferences.get(metadata.name);
        if (stored == null) {
            return null;
        }
        Element element = copy(stored);
        defaults.forEach((name, value) -> {
            if (!element.hasAttribute(name)) {
                element.setAttribute(name, value);
            }
        });
        return element;
    }

    public void setEndpointPreferences(PrefsMetadata metadata, Element element, ServiceEndpoint endpoint)
            throws AdminServiceException {
        defaults(metadata);
        if (element == null) {
            endpoint(endpoint).preferences.remove(metadata.name);
        } else {
            endpoint(endpoint).preferences.put(metadata.name, copy(element));
        }
    }
}

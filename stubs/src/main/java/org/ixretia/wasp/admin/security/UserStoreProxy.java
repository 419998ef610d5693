// Stand-in for the managed server's identity store client: the identities of the PStore and their
// properties. Supported properties: password (a String), X509Certificate, X509CertificateChain and
// image (an ImageProperty). Unknown properties, and reading or deleting unknown identities, are
// errors (IllegalArgumentException); setting a property of a new alias creates its identity.
package org.ixretia.wasp.admin.security;

import com.idoox.security.pstore.ext.ImageProperty;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.idoox.security.pstore.PropertySerializer;
import org.idoox.security.pstore.UserIterator;

public class UserStoreProxy {
    private static final Map<String, String> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("password", "application/password");
        TYPES.put("X509Certificate", "application/x-x509-ca-cert");
        TYPES.put("X509CertificateChain", "application/x-x509-ca-cert");
        TYPES.put("image", "image/jpg");
    }

    private final Map<String, Map<String, Object>> identities;

    public UserStoreProxy(PStoreService service) {
        identities = ((InMemoryPStore) service).identities();
    }

    private Map<String, Object> identity(String userId) {
        Map<String, Object> identity = userId == null ? null : identities.get(userId);
        if (identity == null) {
            throw new IllegalArgumentException("No identity " + userId);
        }
        return identity;
    }

    private static String type(String property) {
        String type = TYPES.get(property);
        if (type == null) {
            throw new IllegalArgumentException("Unknown property " + property);
        }
        return type;
    }

    /** The value as it is stored; a chain is kept as an X509Certificate[]. */
    private static Object checked(String property, Object value) {
        type(property);
        if ("password".equals(property) && value instanceof String
                || "X509Certificate".equals(property) && value instanceof X509Certificate
                || "image".equals(property) && value instanceof ImageProperty) {
            return value;
        }
        if ("X509CertificateChain".equals(property) && value instanceof Certificate[]) {
            Certificate[] chain = (Certificate[]) value;
            return Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        }
        throw new IllegalArgumentException("Wrong value for property " + property);
    }

    public Iterator getSupportedAttributes() {
        return new ArrayList<>(TYPES.keySet()).iterator();
    }

    public PropertySerializer getPropertySerializer(String property) {
        return new PropertySerializer(type(property));
    }

    public String[] getUserIds() {
        return identities.keySet().toArray(new String[0]);
    }

    public UserIterator getUsers() {
        return new UserIterator(new ArrayList<>(identities.keySet()));
    }

    /** The identities whose id contains the map's "FILTER_STRING". */
    public UserIterator getUsers(Map filter) {
        String text = (String) filter.get("FILTER_STRING");
        List<String> ids = new ArrayList<>();
        for (String id : identities.keySet()) {
            if (text == null || id.contains(text)) {
                ids.add(id);
            }
        }
        return new UserIterator(ids);
    }

    public void deleteUser(String userId) {
        identity(userId);
        identities.remove(userId);
    }

    /** Creates the identity when it does not exist, then sets the given properties. */
    public void setUserProperties(String userId, Map properties) {
        Map<String, Object> values = new TreeMap<>();
        for (Object property : properties.keySet()) {
            values.put((String) property, checked((String) property, properties.get(property)));
        }
        identities.computeIfAbsent(userId, id -> new TreeMap<>()).putAll(values);
    }

    public Map getUserProperties(String userId) {
        return new TreeMap<>(identity(userId));
    }

    /** The property's value, or null when the identity has none. */
    public Object getUserProperty(String userId, String property) {
        type(property);
        Object value = identity(userId).get(property);
        return value instanceof Object[] ? ((Object[]) value).clone() : value;
    }

    public void setUserProperty(String userId, String property, Object value) {
        identities.computeIfAbsent(userId, id -> new TreeMap<>()).put(property, checked(property, value));
    }

    public void removeUserProperty(String userId, String property) {
        type(property);
        identity(userId).remove(property);
    }
}

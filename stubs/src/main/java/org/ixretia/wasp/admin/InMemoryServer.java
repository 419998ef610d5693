// Stand-in for the managed application server: one in-memory server, loaded from the data file
// server-data.properties, that hands out its APIs to the console. It is the console's one joining
// point with the server.
package org.ixretia.wasp.admin;

import com.idoox.security.util.IdentityGenerator;
import com.idoox.security.x509.X500Name;
import com.idoox.wasp.config.Property;
import com.idoox.wasp.config.SecurityModuleConfig;
import com.ixretia.security.permutil.PermissionFactory;

import java.io.InputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

import org.idoox.security.WASPPrincipal;
import org.ixretia.wasp.admin.security.InMemoryPStore;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceAdministration;
import org.ixretia.wasp.mgmt.ServiceSecurity;

public class InMemoryServer {
    private static final String DATA_FILE = "/server-data.properties";
    private static final String PERMISSION_PACKAGE = "org.ixretia.security.perm.";

    private static InMemoryServer instance;

    /** identity id -> property name -> value */
    private final Map<String, Map<String, Object>> identities = new TreeMap<>();
    private final InMemoryPolicy policy = new InMemoryPolicy();
    private final InMemoryAdmin admin = new InMemoryAdmin();
    private final InMemoryPStore pstore;

    /** Loads the data file on first use. */
    public static synchronized InMemoryServer getInstance() {
        return instance != null ? instance : reload();
    }

    /** A fresh server from the data file, which becomes the instance. */
    public static synchronized InMemoryServer reload() {
        try (InputStream in = InMemoryServer.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException("No server data file " + DATA_FILE);
            }
            Properties data = new Properties();
            data.load(in);
            instance = new InMemoryServer(data);
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load the server data", e);
        }
    }

    /**
     * Keys: pstore.password; identity.ID = name=value,...; grant.PRINCIPAL and role.ROLE = CLASS NAME
     * [ACTIONS];... (a short CLASS is in org.ixretia.security.perm); keyentry.ALIAS = PASSWORD [DN];
     * endpoint.PATH = operation,...; providers = name,...; prefs.PROVIDER = attribute=default,...;
     * config.property.NAME = value; config.serializer.NAME = providerClass[;name=value,...].
     */
    private InMemoryServer(Properties data) throws Exception {
        pstore = new InMemoryPStore(data.getProperty("pstore.password"), identities);
        SecurityModuleConfig config = new SecurityModuleConfig();
        SecurityModuleConfig.PStoreInitParams params = config.getPStoreInitParams();
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            String value = data.getProperty(key).trim();
            String name = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("identity.")) {
                identities.put(name, new TreeMap<>(pairs(value)));
            } else if (key.startsWith("grant.")) {
                for (Permission permission : permissions(value)) {
                    policy.addPermission(null, new WASPPrincipal(name), permission);
                }
            } else if (key.startsWith("role.")) {
                policy.addPermissionToRole(name, null);
                for (Permission permission : permissions(value)) {
                    policy.addPermissionToRole(name, permission);
                }
            } else if (key.startsWith("keyentry.")) {
                String[] fields = value.split("\\s+", 2);
                IdentityGenerator generator = fields.length > 1 ? new IdentityGenerator(name, new X500Name(fields[1]))
                        : new IdentityGenerator(name);
                generator.generate();
                pstore.setKeyEntry(name, fields[0], generator.getPrivateKey(), generator.getCertificateChain());
            } else if (key.startsWith("endpoint.")) {
                admin.endpoints.put(name, new InMemoryAdmin.Endpoint(list(value, ",")));
            } else if (key.equals("providers")) {
                admin.providers.addAll(List.of(list(value, ",")));
            } else if (key.startsWith("prefs.")) {
                admin.preferenceDefaults.put(name, pairs(value));
            } else if (key.startsWith("config.property.")) {
                params.setProperties(append(params.getProperties(), property(params.newProperty(),
                        key.substring("config.property.".length()), value)));
            } else if (key.startsWith("config.serializer.")) {
                String[] fields = value.split(";", 2);
                SecurityModuleConfig.PropertySerializer serializer = params.newPropertySerializer();
                serializer.setSerializerName(key.substring("config.serializer.".length()));
                serializer.setProviderClass(fields[0].trim());
                for (Map.Entry<String, String> pair : pairs(fields.length > 1 ? fields[1] : "").entrySet()) {
                    serializer.setProperties(append(serializer.getProperties(),
                            property(serializer.newProperty(), pair.getKey(), pair.getValue())));
                }
                params.setPropertySerializers(append(params.getPropertySerializers(), serializer));
            }
        }
        admin.setSecurityModuleConfig(config);
    }

    private static String[] list(String value, String separator) {
        List<String> items = new ArrayList<>();
        for (String item : value.split(separator)) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items.toArray(new String[0]);
    }

    private static Map<String, String> pairs(String value) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : list(value, ",")) {
            String[] fields = pair.split("=", 2);
            pairs.put(fields[0].trim(), fields.length > 1 ? fields[1].trim() : "");
        }
        return pairs;
    }

    private static List<Permission> permissions(String value) throws Exception {
        List<Permission> permissions = new ArrayList<>();
        for (String grant : list(value, ";")) {
            String[] fields = grant.split("\\s+", 3);
            String type = fields[0].contains(".") ? fields[0] : PERMISSION_PACKAGE + fields[0];
            permissions.add(PermissionFactory.createPermission(type, fields.length > 1 ? fields[1] : null,
                    fields.length > 2 ? fields[2] : null));
        }
        return permissions;
    }

    private static Property property(Property property, String name, String value) {
        property.setName(name);
        property.setValue(value);
        return property;
    }

    private static <T> T[] append(T[] array, T item) {
        T[] longer = Arrays.copyOf(array, array.length + 1);
        longer[array.length] = item;
        return longer;
    }

    /**
     * PStoreService.class: the PStore service (also a KeyStore); PolicyManagement.class: the policy;
     * AdminService.class, ServiceSecurity.class, ServiceAdministration.class: the admin service;
     * SecurityInfoService.class: the security info.
     */
    public Object getApi(Class api) {
        if (api == PStoreService.class) {
            return pstore;
        } else if (api == PolicyManagement.class) {
            return policy;
        } else if (api == AdminService.class || api == ServiceSecurity.class || api == ServiceAdministration.class
                || api == SecurityInfoService.class) {
            return admin;
        }
        throw new IllegalArgumentException("The server has no API " + api);
    }

    /** Checked against the identity's "password" property. */
    public boolean login(String user, String password) {
        Map<String, Object> identity = user == null ? null : identities.get(user);
        return identity != null && password != null && password.equals(identity.get("password"));
    }

    /** Whether the user's direct grants, or the grants of roles the user holds, imply the permission. */
    public boolean implies(String user, Permission permission) {
        return policy.implies(user, permission);
    }
}

package com.ixretia.wasp.management.console.web.util;

import com.ixretia.web.Context;
import com.ixretia.web.config.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.ixretia.wasp.admin.InMemoryServer;

/**
 * The server the console manages, as seen by the logged-in user. It also reads the console's
 * settings (/console.properties, each overridden by a system property of the same name).
 */
public class Server {

    public static final String SERVER_URL = "console.server.url";
    static final String USER = "console.user";
    static final String PASSWORD = "console.password";

    private static Properties settings;

    private final String user;
    /** The APIs fetched so far, by their class; clearCache drops them. */
    private final Map apis = new HashMap();

    Server(String user) {
        this.user = user;
    }

    public static String getSetting(String name) {
        // The file is read on first use and kept for the JVM's lifetime, so edits to it take
        // effect only after a restart.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = Server.class.getResourceAsStream("/console.properties")) {
                settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("The console settings cannot be read", e);
            }
        }
        // System properties are read on every call and override the file: -Dconsole.user=x wins
        // over console.user in the file.
        return System.getProperty(name, settings.getProperty(name));
    }

    public Object getApi(Class api) throws ConfigurationException {
        return getApi(api, isSecure());
    }

    /**
     * An API over a secure connection exists only when the settings name an https server URL.
     */
    public Object getApi(Class api, boolean secure) throws ConfigurationException {
        if (secure && !isSecure()) {
            throw new ConfigurationException("No secure connection: the server URL " + getSetting(SERVER_URL)
                    + " is not https");
        }
        // The cache is keyed by the API class alone, not by secure, so both kinds of call share
        // one instance.
        Object service = apis.get(api);
        if (service == null) {
            service = InMemoryServer.getInstance().getApi(api);
            // A null API is not cached and is asked for again next time.
            if (service != null) {
                apis.put(api, service);
            }
        }
        return service;
    }

    public boolean isSecure() {
        String url = getSetting(SERVER_URL);
        return url != null && url.toLowerCase().startsWith("https:");
    }

    /**
     * Whether the logged-in user's grants imply the permission.
     */
    public boolean implies(Permission permission) {
        return InMemoryServer.getInstance().implies(user, permission);
    }

    public void clearCache(Context context) {
        apis.clear();
    }
}

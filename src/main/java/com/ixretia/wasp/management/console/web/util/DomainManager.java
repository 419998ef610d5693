package com.ixretia.wasp.management.console.web.util;

import com.idoox.debug.Category;
import com.ixretia.web.Context;
import com.ixretia.web.Session;

import java.nio.charset.StandardCharsets;

/**
 * The console's current domain, one per HTTP session and kept in it. It logs in with the user and
 * password of the console settings when it is made; a failed login leaves it without a server.
 */
public class DomainManager {

    private static Category cat = Category.getCategory(DomainManager.class.getName());

    private static final String ATTRIBUTE = DomainManager.class.getName();

    private final Domain currentDomain = new Domain();

    private DomainManager() {
        String user = Server.getSetting(Server.USER);
        String password = Server.getSetting(Server.PASSWORD);
        try {
            // A missing password is sent as an empty one. Any failure is logged, not thrown, so
            // the session still gets a manager, whose server is null.
            currentDomain.login(user, password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            cat.error("The console cannot log in as " + user, e);
        }
    }

    public static DomainManager getInstance(Context context) {
        Session httpSession = context.getHttpSession();
        DomainManager dm = (DomainManager) httpSession.getAttribute(ATTRIBUTE);
        // Made once per HTTP session. Later calls return the stored manager, and its login is
        // never retried.
        if (dm == null) {
            dm = new DomainManager();
            httpSession.setAttribute(ATTRIBUTE, dm);
        }
        return dm;
    }

    /**
     * The server of the current domain, or null when it is not logged in.
     */
    public Server getCurrentServer() {
        return currentDomain.getServer();
    }

    public Domain getCurrentDomain() {
        return currentDomain;
    }
}

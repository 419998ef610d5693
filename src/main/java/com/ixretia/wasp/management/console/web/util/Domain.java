package com.ixretia.wasp.management.console.web.util;

import com.ixretia.web.WebException;

import java.nio.charset.StandardCharsets;

import org.ixretia.wasp.admin.InMemoryServer;

/**
 * The console's login to the server: the user and, while logged in, the server seen by that user.
 */
public class Domain {

    private String username;
    private Server server;

    public String getUsername() {
        return username;
    }

    /**
     * @throws WebException when the server refuses the user or the password
     */
    public void login(String user, byte[] password) throws WebException {
        // The password bytes are decoded as UTF-8, the encoding DomainManager uses for the
        // configured password.
        if (!InMemoryServer.getInstance().login(user, new String(password, StandardCharsets.UTF_8))) {
            throw new WebException("Login failed for user " + user);
        }
        // Set only after a successful login, so a failed one leaves any earlier login as it was.
        username = user;
        server = new Server(user);
    }

    public void logout() {
        username = null;
        server = null;
    }

    /**
     * The server, or null when not logged in.
     */
    Server getServer() {
        return server;
    }
}

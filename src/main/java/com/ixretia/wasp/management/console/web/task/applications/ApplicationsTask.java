package com.ixretia.wasp.management.console.web.task.applications;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;

/**
 * Base of the endpoint security tasks. Subclasses call processPage() first: it adds nothing and
 * fails when the console has no current server to work on.
 */
public class ApplicationsTask extends SecureDomainConsoleTask {

    public void processPage() throws WebException {
        // Null means the domain's login failed or it logged out; nothing here can work without a
        // server.
        if (dm.getCurrentServer() == null) {
            throw new WebException("The console is not logged in to a server");
        }
    }
}

package com.ixretia.wasp.management.console.web.task;

import com.ixretia.wasp.management.console.web.util.DomainManager;
import com.ixretia.web.Context;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Page;

/**
 * A task that works on the server of the console's current domain.
 */
public abstract class SecureDomainConsoleTask extends ConsoleTask {

    protected DomainManager dm;

    public void process(Context context, Page page) throws WebException {
        // dm is set before super.process() because process() calls processPage(), which may use
        // it.
        dm = DomainManager.getInstance(context);
        super.process(context, page);
    }
}

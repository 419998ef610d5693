// Stand-in for the managed server's PStore: opening it succeeds only with the server's PStore password.
package org.idoox.security.pstore;

import org.ixretia.wasp.admin.InMemoryServer;
import org.ixretia.wasp.admin.security.InMemoryPStore;
import org.ixretia.wasp.admin.security.PStoreService;

public class PStore {
    private PStore() {
    }

    public static PStore getInstance(String password) throws BadPasswordException {
        InMemoryPStore store = (InMemoryPStore) InMemoryServer.getInstance().getApi(PStoreService.class);
        if (!store.isStorePassword(password)) {
            throw new BadPasswordException("Wrong PStore password");
        }
        return new PStore();
    }
}

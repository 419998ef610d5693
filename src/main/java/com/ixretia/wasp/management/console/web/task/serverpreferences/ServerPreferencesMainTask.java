/*
 * Gives the server preference pages the admin service API of the current server, found through the
 * session's DomainManager and cached by that Server object after the first fetch.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.wasp.management.console.web.util.DomainManager;
import com.ixretia.web.Context;
import com.ixretia.web.WebException;

import org.ixretia.wasp.mgmt.AdminService;

/**
 * Server preferences: the admin service of the current server.
 */
public class ServerPreferencesMainTask {

    public static AdminService getAdminService(Context context) throws WebException {
        return (AdminService) DomainManager.getInstance(context).getCurrentServer().getApi(AdminService.class);
    }
}

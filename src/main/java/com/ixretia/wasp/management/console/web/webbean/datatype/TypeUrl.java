package com.ixretia.wasp.management.console.web.webbean.datatype;

import com.ixretia.wasp.management.console.web.util.Server;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.datatype.DataType;

import org.ixretia.wasp.admin.ServiceEndpoint;

/**
 * Shows a service endpoint as its URL: the server URL of the console settings followed by the
 * endpoint's path.
 */
public class TypeUrl extends DataType {

    public TypeUrl(Context context) {
    }

    public String objectToWeb(Object object) {
        if (!(object instanceof ServiceEndpoint)) {
            // Anything else, null included, gets the base conversion.
            return super.objectToWeb(object);
        }
        String url = Server.getSetting(Server.SERVER_URL);
        String path = ((ServiceEndpoint) object).path;
        if (url.endsWith("/") && path.startsWith("/")) {
            return url + path.substring(1);
        }
        return url.endsWith("/") || path.startsWith("/") ? url + path : url + "/" + path;
    }
}

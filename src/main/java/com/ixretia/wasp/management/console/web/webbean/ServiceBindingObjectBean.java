/*
 * Displays a service endpoint as two labelled values, its path and its full URL, rebuilt from the
 * endpoint last set each time the bean initializes.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.wasp.management.console.web.webbean.datatype.TypeUrl;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;

import org.ixretia.wasp.admin.ServiceEndpoint;

/**
 * Shows a service endpoint: its path and URL.
 */
public class ServiceBindingObjectBean extends WebBeanImpl {

    private ServiceEndpoint serviceEndpoint;

    public ServiceBindingObjectBean(Context context) {
        super(context);
    }

    public void setServiceEndpoint(ServiceEndpoint serviceEndpoint) {
        this.serviceEndpoint = serviceEndpoint;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        childList.clear();
        if (serviceEndpoint != null) {
            PackageBean.addValue(this, "path", "Path", serviceEndpoint.path);
            PackageBean.addValue(this, "url", "URL", new TypeUrl(context).objectToWeb(serviceEndpoint));
        }
        super.initializeBean(context, object);
    }
}

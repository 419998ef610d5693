/*
 * Displays a service instance as labelled context, target namespace and name values through
 * PackageBean.addValue, rebuilt from the instance last set on each initialization.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;

import org.ixretia.wasp.admin.ServiceInstance;

/**
 * Shows a service instance: its context, target namespace and name.
 */
public class ServiceObjectBean extends WebBeanImpl {

    private ServiceInstance serviceInstance;

    public ServiceObjectBean(Context context) {
        super(context);
    }

    public void setServiceInstance(ServiceInstance serviceInstance) {
        this.serviceInstance = serviceInstance;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        // Clearing first keeps repeated initializations from piling up duplicate rows of the same
        // instance.
        childList.clear();
        // When no instance has been set, the bean gets no values.
        if (serviceInstance != null) {
            PackageBean.addValue(this, "context", "Context", serviceInstance.context);
            PackageBean.addValue(this, "namespace", "Namespace", serviceInstance.targetNamespace);
            PackageBean.addValue(this, "name", "Name", serviceInstance.name);
        }
        super.initializeBean(context, object);
    }
}

/*
 * Displays the context, target namespace and name of a deployed package as three labelled values,
 * rebuilt on each initialization from the package last set. Its addValue helper is also used by
 * the other beans here to add one labelled value to any bean or group.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

/**
 * Shows a deployed package: its context, target namespace and name.
 */
public class PackageBean extends WebBeanImpl {

    private org.ixretia.wasp.admin.Package pckg;

    public PackageBean(Context context) {
        super(context);
    }

    public void setPackage(org.ixretia.wasp.admin.Package pckg) {
        this.pckg = pckg;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        childList.clear();
        // With no package set, no values are added.
        if (pckg != null) {
            addValue(this, "context", "Context", pckg.context);
            addValue(this, "namespace", "Namespace", pckg.targetNamespace);
            addValue(this, "name", "Name", pckg.name);
        }
        super.initializeBean(context, object);
    }

    /**
     * Adds a child showing the given text to bean.
     */
    static void addValue(WebBeanImpl bean, String name, String caption, String text) {
        // Uses the target bean's own context, so callers need not pass one.
        WebBeanValue value = new WebBeanValue(bean.getContext());
        value.setName(name);
        value.setCaption(caption);
        value.setValue(text);
        bean.addWebBean(value);
    }
}

/*
 * Builds the security provider table for a service endpoint. It is a single-page list sorted by
 * provider name, showing each provider's name and an accepting flag, and, when allowed, a per-row
 * properties button. Nothing is built unless the bean is editable. Before adding the properties
 * column it probes the console's admin service for endpoint preference metadata, and a failed
 * probe switches the column off for this and later initializations. Rows whose showPrefs property
 * is false show N/A instead of the button.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.applications.SecurityProviderPrefsTask;
import com.ixretia.wasp.management.console.web.task.applications.ServiceSecurityTask;
import com.ixretia.wasp.management.console.web.task.serverpreferences.ServerPreferencesMainTask;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.ConditionalWebBean;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.SelectOne;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;
import com.ixretia.web.webbean.datatype.TypeBoolean;

import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceSecurity;

public class SecurityProvidersBean extends WebBeanImpl {
    private static Category cat = Category.getCategory(SecurityProvidersBean.class.getName());

    /**
     * The n-prefixed constants are bean names and the c-prefixed ones are captions for the list
     * and its columns.
     */
    public static final String nSECURITY_PROVIDERS = "SecurityProviders";

    public static final String nPROVIDER_NAME = "ProviderName";

    public static final String nPROVIDER_CLASS = "ProviderClass";

    public static final String nPROVIDER_INITIATING = "ProviderIsInitiating";

    public static final String nPROVIDER_ACCEPTING = "ProviderIsAccepting";

    public static final String cSECURITY_PROVIDERS = "Security Providers";

    public static final String cPROVIDER_NAME = "Name";

    public static final String cPROVIDER_CLASS = "Class";

    public static final String cPROVIDER_INITIATING = "Initiating";

    public static final String cPROVIDER_ACCEPTING = "Accepting";

    /**
     * Defaults to false, in which case initializeBean adds no children at all.
     */
    boolean editable = false;

    /**
     * Set by the caller, but cleared by initializeBean when the preference metadata probe fails,
     * and it stays cleared afterwards.
     */
    boolean showProviderPreferences;

    public SecurityProvidersBean(Context context) {
        super(context);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isShowProviderPreferences() {
        return showProviderPreferences;
    }

    public void setShowProviderPreferences(boolean showProviderPreferences) {
        this.showProviderPreferences = showProviderPreferences;
    }

    protected void initializeBean(Context context, Object object)
            throws InitializationException {
        super.childList.clear();
        if (editable) {
            final SortedGroupList providers = new SortedGroupList(context);
            addWebBean(providers);
            // All providers on one page, ordered by provider.providerName.
            providers.setMultipage(false);
            providers.setDefaultSortingField("provider.providerName");
            providers.setName(nSECURITY_PROVIDERS);
            providers.setCaption(cSECURITY_PROVIDERS);
            providers.setPropertyName("securityProviders");

            WebBeanValue name = new WebBeanValue(context);
            name.setName(nPROVIDER_NAME);
            name.setCaption(cPROVIDER_NAME);
            name.setPropertyName("provider.providerName");
            providers.addPaternWebBean(name);

            // Accepting column bound to each row's isAccepting property as a boolean, offering a
            // single choice whose value is true and whose label is empty.
            SelectOne selOne = new SelectOne(context);
            selOne.setName(nPROVIDER_ACCEPTING);
            selOne.setCaption(cPROVIDER_ACCEPTING);
            selOne.setPropertyName("isAccepting");
            selOne.setDataType(new TypeBoolean());
            selOne.setValues(new String[] { "true" });
            selOne.setLabels(new String[] { "" });

            providers.addPaternWebBean(selOne);

            // check for showing provider preferences
            try {
                // Probe only: the metadata result is discarded. Any exception, including a
                // ClassCastException when the admin service is not a ServiceSecurity, disables the
                // properties column.
                AdminService adminService = ServerPreferencesMainTask
                        .getAdminService(context);
                ServiceSecurity serviceSecurity = (ServiceSecurity) adminService;
                serviceSecurity.getEndpointPrefsMetadata();

            } catch (Exception e) {
                cat.warn("Properties for Security Providers not available.");
                showProviderPreferences = false;
            }
            if (showProviderPreferences) {
                // The endpoint kept in the local session under ServiceSecurityTask's key is passed
                // on, together with the row's provider name, to the provider properties task.
                ServiceEndpoint serviceEndpoint = (ServiceEndpoint) context.getLocalSession()
                        .getValue(ServiceSecurityTask.SERVICE_ENDPOINT_OBJECT);

                Control providerProps = new Control(context);
                providerProps.setName("providerProps");
                providerProps.setLabel("Properties");
                providerProps.setTargetTaskId(SecurityProviderPrefsTask.ID);
                providerProps.addPropertyParameter(
                        SecurityProviderPrefsTask.PROVIDER_NAME,
                        "provider.providerName");
                providerProps
                        .addParameter(ServiceSecurityTask.SERVICE_ENDPOINT_OBJECT,
                                serviceEndpoint);

                WebBeanValue noProps = new WebBeanValue(context);
                noProps.setName("N/A");
                noProps.setValue("N/A");

                // Chooses per row by its showPrefs property: the properties button when true, the
                // N/A text otherwise.
                ConditionalWebBean conditionalWebBean = new ConditionalWebBean(
                        context);
                conditionalWebBean.setConditionProperty("showPrefs");
                conditionalWebBean.setTrueWebBean(providerProps);
                conditionalWebBean.setFalseWebBean(noProps);
                providers.addPaternWebBean(conditionalWebBean);

            }
        }
        // The base initialization runs with the object even when the bean is not editable and has
        // no children.
        super.initializeBean(context, object);
    }
}

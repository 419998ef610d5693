/*
 * Renders a page for viewing and editing one security provider's preferences on one service
 * endpoint. The endpoint and provider name come from request parameters or, failing that, from the
 * local session, and new request values are stored there for later postbacks. Preferences are read
 * through the admin service under a metadata name built from the provider name, and the "action"
 * parameter can first replace them with an empty custom element or clear them back to defaults.
 * With no stored preferences the page offers only a "Custom Settings" button; otherwise a
 * reflection bean cached in the HTTP session is parsed, synced and handed the action.
 */
package com.ixretia.wasp.management.console.web.task.applications;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.serverpreferences.SPReflectionWebBean;
import com.ixretia.wasp.management.console.web.task.serverpreferences.ServerPreferencesMainTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBeanValue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Security provider configuration page.
 *
 */
public class SecurityProviderPrefsTask extends ApplicationsTask {

    /**
     * Task identifier, public so other pages can target this task.
     */
    public static String ID = "applications.SecurityProviderPrefsTask";
    private static Category cat = Category.getCategory(SecureDomainConsoleTask.class.getName());

    /**
     * Used both as the request parameter name and as the local-session key for the provider name.
     */
    public static String PROVIDER_NAME = "PROVIDER_NAME";

    /**
     * Action names bound to the two controls below and compared with the "action" request
     * parameter to decide whether to reset the stored preferences.
     */
    private static String ACTION_CUSTOM = "ACTION_CUSTOM";
    private static String ACTION_DEFAULT = "ACTION_DEFAULT";

    public void processPage() throws WebException {
        try {
            super.processPage();
        } catch (WebException e) {
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            context.resetIdGenerator();

            container.getMainGroup().addWebBean(errorBean);
            form.initialize(context, null);
            return;
        }

        AdminService adminService = ServerPreferencesMainTask.getAdminService(context);

        Group main = container.getMainGroup();

        String action = request.getParameter("action");

         ServiceEndpoint endpoint;

        // A freshly supplied endpoint drops the cached SPReflectionWebBean, so a bean built for an
        // earlier endpoint is not reused; without one, the endpoint saved by an earlier request is
        // used.
        endpoint = (ServiceEndpoint) request.getParameterAsObject(ServiceSecurityTask.SERVICE_ENDPOINT_OBJECT);
        if (endpoint == null)
            endpoint = (ServiceEndpoint) localSession.getValue(ServiceSecurityTask.SERVICE_ENDPOINT_OBJECT);
        else {
            httpSession.removeValue("SPReflectionWebBean");
            localSession.putValue(ServiceSecurityTask.SERVICE_ENDPOINT_OBJECT, endpoint);
        }

        // Reached only when neither the request nor the session has ever supplied an endpoint.
        if (endpoint == null) {
            throw new WebException("Illegal page call, endpoint is NULL");
        }

        String providerName;

        // Same request-then-session fallback as the endpoint, storing a new value for later
        // postbacks.
        providerName = request.getParameter(PROVIDER_NAME);
        if (providerName == null)
            providerName = (String) localSession.getValue(PROVIDER_NAME);
        else
            localSession.putValue(PROVIDER_NAME, providerName);

        if (providerName == null) {
            throw new WebException("Illegal page call, provider is NULL");
        }

        WebBeanValue endpointNameBean = new WebBeanValue(context);
        endpointNameBean.setName("endpointName");
        endpointNameBean.setCaption("Service Endpoint");
        endpointNameBean.setValue(endpoint.path);
        main.addWebBean(endpointNameBean);

        WebBeanValue providerNameBean = new WebBeanValue(context);
        providerNameBean.setName("providerName");
        providerNameBean.setCaption("Security Provider Name");
        providerNameBean.setValue(providerName);
        main.addWebBean(providerNameBean);

        // Metadata name of the provider's preferences, e.g. provider "abc" gives
        // "endpoint_sprovider_abc".
        String preferencesName = "endpoint_sprovider_" + providerName;

        Group reflectionGroup = new Group(context);
        reflectionGroup.setName("securityProviderPreferences");
        reflectionGroup.setCaption(preferencesName + "Preferences");
        main.addWebBean(reflectionGroup);

        SPReflectionWebBean bean = null;

        try {
            // A null element means no preferences are stored for this endpoint, which selects the
            // "Custom Settings" branch below.
            PrefsMetadata metadata = PreferencesHelper.getEndpointPreferenceMetadataByName(adminService, preferencesName);
            Element element = ((ServiceSecurity) adminService).getEndpointPreferences(metadata, endpoint);

            // The custom action stores a new element with only its localName attribute set to the
            // provider name, then re-reads so the page shows what the service actually kept.
            if (ACTION_CUSTOM.equals(action)) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element dom = doc.createElement("securityProviderPreferences");
                dom.setAttribute("localName", providerName);
                ((ServiceSecurity) adminService).setEndpointPreferences(metadata, dom, endpoint);
                element = ((ServiceSecurity) adminService).getEndpointPreferences(metadata, endpoint);
            }

            // The default action stores null preferences and re-reads; if the service then returns
            // null, the page falls through to the "Custom Settings" button.
            if (ACTION_DEFAULT.equals(action)) {
                ((ServiceSecurity) adminService).setEndpointPreferences(metadata, null, endpoint);
                element = ((ServiceSecurity) adminService).getEndpointPreferences(metadata, endpoint);
            }

            if (element == null) {
                // create custom one
                Control control = new Control(context);
                control.setName("customConfiguration");
                control.setLabel("Custom Settings");
                control.setActionName(ACTION_CUSTOM);
                main.addWebBean(control);
            } else {
                // modify existing one
                Control control = new Control(context);
                control.setName("defaultConfiguration");
                control.setLabel("Use Default Settings");
                control.setActionName(ACTION_DEFAULT);
                main.addWebBean(control);

                // Reusing the session bean keeps edits across postbacks; it is built from the
                // metadata, endpoint and admin service only on the first visit.
                bean = (SPReflectionWebBean) httpSession.getValue("SPReflectionWebBean");
                if (bean == null) {
                    bean = new SPReflectionWebBean(context, metadata, true, endpoint, adminService);
                    httpSession.putValue("SPReflectionWebBean", bean);
                }

                reflectionGroup.addWebBean(bean);

                // Posted values are parsed and the form initialized before the bean is synced and
                // pre-initialized.
                form.parse(context);
                form.initialize(context, null);

                bean.doSync();
                bean.preInitialize();
            }

            // Runs only when preferences exist; every action, the two reset actions included, is
            // also offered to the bean with the "targetname" parameter, and the bean refreshes
            // when processAction returns false.
            if (action != null && bean != null) {
                String targetname = request.getParameter("targetname");
                if (!bean.processAction(action, targetname))
                    bean.do_refresh();
                bean.preInitialize();
            }

            form.initialize(context, null);

        } catch (Exception e) {
            // Any failure here, from metadata lookup, XML document creation or the service calls,
            // adds an error bean under the content already built and returns without a back
            // control.
            ErrorBean err = new ErrorBean(context);
            err.setCaption("Error");
            err.setException(e);
            main.addWebBean(err);

        form.initialize(context, null);

            return;
        }

        // The back control targets one level up the session stack.
        Control back = new Control(context);
        back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        back.setLabel("GL_Back");
        main.addWebBean(back);

        form.initialize(context, null);

        // The initialized form is kept in the HTTP session under "security_provider_bean".
        httpSession.putValue("security_provider_bean", form);
    }
}

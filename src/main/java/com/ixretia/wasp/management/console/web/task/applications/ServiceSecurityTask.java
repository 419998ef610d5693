/*
 * Builds and handles a console page for viewing and changing one service endpoint's security
 * settings: whether authorization is required, which providers accept requests and which provider
 * initiates them. processPage finds the endpoint from the request or the local session. It loads a
 * BindingSecurityWrapper from the server, or reuses the one cached in the local session, and
 * applies the requested action. It then builds either a read-only default view or an editable
 * custom view and binds the form to the wrapper. saveSettings writes the wrapper through the
 * ServiceSecurity cast of the admin service and then drops the cached wrapper, so the next request
 * reloads from the server.
 */
package com.ixretia.wasp.management.console.web.task.applications;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.data.BindingSecurityWrapper;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.management.console.web.webbean.SecurityProvidersBean;
import com.ixretia.wasp.management.console.web.webbean.datatype.TypeUrl;
import com.ixretia.web.Context;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.SelectOne;
import com.ixretia.web.webbean.WebBeanValue;
import com.ixretia.web.webbean.datatype.DataType;
import com.ixretia.web.webbean.datatype.TypeBoolean;
import com.ixretia.web.webbean.datatype.TypeString;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.SecurityInfoService;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.security.SecurityProviderInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceSecurity;

public class ServiceSecurityTask extends ApplicationsTask {

    /**
     * Logger used to record failures when settings are saved.
     */
    protected static Category cat = Category.getCategory(ServiceSecurityTask.class.getName());
    public static String ID = "applications.ServiceSecurityTask";

    public static String SECURITY_PROVIDER_NAMES = "SECURITY_PROVIDER_NAMES";

    /**
     * Used both as a request parameter name and as the local session key for the endpoint, so
     * later posts that omit the endpoint still find it.
     */
    public static String SERVICE_ENDPOINT_OBJECT = "SERVICE_ENDPOINT_OBJECT";
    /**
     * Local session key of the cached wrapper; it is removed on a page refresh and after every
     * save that succeeds.
     */
    public static String SERVICE_SECURITY_WRAPPER = "SERVICE_SECURITY_WRAPPER";
    /**
     * Values compared against the "action" request parameter to pick what processPage does.
     */
    private static final String ACTION_CUSTOM = "ACTION_CUSTOM";
    private static String ACTION_APPLY = "ACTION_APPLY";
    private static String ACTION_RESET = "ACTION_RESET";

    /**
     * The custom and reset actions take effect before the widgets are built. Apply runs only after
     * the form is bound, because it must parse the submitted values into the wrapper first.
     */
    public void processPage() throws WebException {

        try {
            // If base processing fails, only an error bean is shown and the form is bound to null,
            // so no settings widgets are built.
            super.processPage();
        } catch (WebException ex) {
            ErrorBean error = new ErrorBean(context);
            error.setException(ex);
            context.resetIdGenerator();
            container.getMainGroup().addWebBean(error);
            form.initialize(context, null);
            return;
        }

        AdminService adminService = (AdminService) dm.getCurrentServer().getApi(AdminService.class);

        String action = request.getParameter("action");

        // An endpoint passed in the request replaces the one in the session; with neither present,
        // the page cannot be built and an exception is thrown.
        ServiceEndpoint endpoint = (ServiceEndpoint) request.getParameterAsObject(SERVICE_ENDPOINT_OBJECT);
        if (endpoint == null) {
            endpoint = (ServiceEndpoint) localSession.getValue(SERVICE_ENDPOINT_OBJECT);
        } else {
            localSession.putValue(SERVICE_ENDPOINT_OBJECT, endpoint);
        }
        if (endpoint == null) throw new WebException("Illegal page call, endpoint is NULL");

        BindingSecurityWrapper wrapper = null;
        // Dropping the cached wrapper here forces the block below to reload the current settings
        // from the server.
        if ("ACTION_REFRESH_PAGE".equals(action)) {
            localSession.removeValue(SERVICE_SECURITY_WRAPPER);
        }

        wrapper = (BindingSecurityWrapper) localSession.getValue(SERVICE_SECURITY_WRAPPER);
        if (wrapper == null) {
            try {
                SecurityInfoService defaultSecurityInfo = (SecurityInfoService) dm.getCurrentServer().getApi(SecurityInfoService.class, false);
                String[] acceptingProvidersNames = ((ServiceSecurity) adminService).getAcceptingSecurityProviders(endpoint);
                String initiatingProviderName = ((ServiceSecurity) adminService).getInitiatingSecurityProvider(endpoint);
                SecurityProviderInfo[] allProviders = defaultSecurityInfo.getSecurityProviders();
                boolean authRequired = ((ServiceSecurity) adminService).isAuthorizationRequired(endpoint);
                wrapper = new BindingSecurityWrapper(allProviders, acceptingProvidersNames, initiatingProviderName, authRequired, context);

                // The server reporting neither accepting nor initiating providers means the
                // endpoint uses the defaults. For example, null and null gives isDefault true, so
                // the read-only view with the Custom button is built.
                if (acceptingProvidersNames == null && initiatingProviderName == null) {
                    wrapper.setDefault(true);
                }

                localSession.putValue(SERVICE_SECURITY_WRAPPER, wrapper);
            } catch (Exception ex) {
                ErrorBean error = new ErrorBean(context);
                error.setException(ex);
                container.getMainGroup().addWebBean(error);
                form.initialize(context, null);
                return;
            }
        }

        // Switching to custom mode here, before the page is built, makes the isDefault test below
        // choose the editable branch.
        if (ACTION_CUSTOM.equals(action)) {
            wrapper.setDefault(false);
            form.initialize(context, wrapper);
        }

        // Reset saves at once instead of waiting for Save Changes, so the server reverts to
        // default providers in this same request.
        if (ACTION_RESET.equals(action)) {
            wrapper.setDefault(true);

            try {
                saveSettings(context, adminService, endpoint, wrapper);
            } catch (Exception ex) {
                cat.error(ex);
                // show only the message part before the "\n===" separator
                String messageAux = ex.getMessage();
                // A message such as "Denied\n===details" is trimmed to "Denied". An index of 0 or
                // -1 leaves the message whole.
                if (messageAux!=null) {
                    int index = messageAux.indexOf("\n===");
                    if (index>0) {
                        messageAux = messageAux.substring(0,index);
                    }
                }

                ErrorBean error = new ErrorBean(context);
                error.setErrorMessage(messageAux);
                container.getMainGroup().addWebBean(error);
            }
            form.initialize(context, wrapper);
        }

        Group main = container.getMainGroup();

        Group endpointGroup = new Group(context);
        endpointGroup.setName("endpointGroup");
        endpointGroup.setCaption("Service Security Settings");
        main.addWebBean(endpointGroup);

        WebBeanValue endpointPath = new WebBeanValue(context);
        endpointPath.setCaption("Endpoint");
        DataType t = new TypeUrl(context);
        endpointPath.setValue(t.objectToWeb(endpoint));
        endpointGroup.addWebBean(endpointPath);

        SelectOne authSel = new SelectOne(context);
        authSel.setName("authorizationRequired");
        authSel.setCaption("Authorization Required");
        authSel.setPropertyName("authorizationRequired");
        authSel.setDataType(new TypeBoolean());
        authSel.setValues(new String[]{"true"});
        authSel.setLabels(new String[]{""});
        endpointGroup.addWebBean(authSel);
        // Both branches keep the authorization selector editable. Only the provider list and the
        // buttons differ: the default view has a read-only list and a Custom button, while the
        // custom view has an editable list, an initiating-provider selector and a Reset button.
        if (wrapper.isDefault()) {
            WebBeanValue txt = new WebBeanValue(context);
            txt.setValue("This service uses default security providers.");
            txt.setName("securityProvidersStatus");
            main.addWebBean(txt);

            SecurityProvidersBean providers = new SecurityProvidersBean(context);
            providers.setName("securityProviders");
            providers.setEditable(false);
            main.addWebBean(providers);

            Control back = new Control(context);
            back.setLabel("GL_Back");
            // Back returns to the page one level up the session stack.
            back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
            main.addWebBean(back);

            Control applyButton = new Control(context);
            applyButton.setActionName(ACTION_APPLY);
            applyButton.setLabel("Save Changes");
            main.addWebBean(applyButton);

            Control customButton = new Control(context);
            customButton.setActionName(ACTION_CUSTOM);
            customButton.setLabel("Custom Security Providers");
            main.addWebBean(customButton);

        } else {
            SecurityProvidersBean providers = new SecurityProvidersBean(context);
            providers.setName("securityProviders");
            providers.setEditable(true);
            providers.setShowProviderPreferences(true);
            main.addWebBean(providers);

            Group initiatingGroup = new Group(context);
            initiatingGroup.setName("initiatingGroup");
            initiatingGroup.setCaption("Initiating Security Provider Settings");
            main.addWebBean(initiatingGroup);

            SelectOne initiatingProviders = new SelectOne(context);
            initiatingProviders.setName("initiatingProviderName");
            initiatingProviders.setCaption("Initiating Security Provider");
            initiatingProviders.setPropertyName("initiatingProviderName");
            // The none entry stands for no initiating provider.
            DataType type = new TypeString();
            // NONE_PROVIDER maps to null in both directions, so choosing it leaves
            // initiatingProviderName null, and saveSettings then stores "no".
            type.setNullWebValue(BindingSecurityWrapper.NONE_PROVIDER);
            type.setNullObjectValue(BindingSecurityWrapper.NONE_PROVIDER);
            initiatingProviders.setDataType(type);
            initiatingProviders.setValues(wrapper.getAllProviderNames());
            initiatingProviders.setLabels(wrapper.getAllProviderNames());
            initiatingProviders.setDefaultValue(BindingSecurityWrapper.NONE_PROVIDER);
            initiatingGroup.addWebBean(initiatingProviders);

            Control back = new Control(context);
            back.setLabel("GL_Back");
            back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
            main.addWebBean(back);

            Control applyButton = new Control(context);
            applyButton.setActionName(ACTION_APPLY);
            applyButton.setLabel("Save Changes");
            main.addWebBean(applyButton);

            Control resetButton = new Control(context);
            resetButton.setActionName(ACTION_RESET);
            resetButton.setLabel("Use Default Security Providers");
            main.addWebBean(resetButton);
        }

        // The form is bound only after all beans are added, so every property-named widget is
        // filled from the wrapper.
        form.initialize(context, wrapper);

        if (ACTION_APPLY.equals(action)) {
            // Parsing copies the submitted values into the wrapper before saving. Initializing
            // again afterwards redisplays the wrapper after the save attempt.
            form.parse(context);
            try {
                saveSettings(context, adminService, endpoint, wrapper);
            } catch (Exception ex) {
                cat.error(ex);
                ErrorBean error = new ErrorBean(context);
                error.setException(ex);

                container.getMainGroup().addWebBean(error);
            }

            form.initialize(context, wrapper);
        }

    }

    /**
     * Stores the wrapper's settings for the endpoint, using its default flag to choose between
     * clearing the provider settings and writing explicit ones. An AdminServiceException from any
     * call stops the remaining writes and reaches the caller.
     */
    private static void saveSettings(Context context, AdminService adminService, ServiceEndpoint endpoint, BindingSecurityWrapper wrapper) throws AdminServiceException {
        // In default mode, null is written for both provider settings. This matches the null and
        // null that the loading step reads as default. Authorization is still written from the
        // wrapper.
        if (wrapper.isDefault()) {
            ((ServiceSecurity) adminService).setInitiatingSecurityProvider(endpoint, null);
            ((ServiceSecurity) adminService).setAcceptingSecurityProviders(endpoint, null);
            ((ServiceSecurity) adminService).setAuthorizationRequired(endpoint, wrapper.getAuthorizationRequired());
        } else {
            ((ServiceSecurity) adminService).setAuthorizationRequired(endpoint, wrapper.getAuthorizationRequired());

            String[] acceptingProviders = wrapper.getAcceptingSecurityProviders();
            // An empty or null accepting list is stored as {"no"}, not null, so a custom setup
            // with no accepting providers is kept apart from the default state.
            if (acceptingProviders != null && acceptingProviders.length > 0) {
                ((ServiceSecurity) adminService).setAcceptingSecurityProviders(endpoint, acceptingProviders);
            } else {
                ((ServiceSecurity) adminService).setAcceptingSecurityProviders(endpoint, new String[]{"no"});
            }

            // A null initiating name in custom mode is likewise stored as "no" rather than null.
            String initiatingName = wrapper.getInitiatingProviderName();
            if (initiatingName == null) {
                ((ServiceSecurity) adminService).setInitiatingSecurityProvider(endpoint, "no");
            } else {
                ((ServiceSecurity) adminService).setInitiatingSecurityProvider(endpoint, initiatingName);
            }
        }
        // Reached only after all writes succeed. After a failure, the cached wrapper stays in the
        // session with the values the user entered.
        context.getLocalSession().removeValue(SERVICE_SECURITY_WRAPPER);
    }
}

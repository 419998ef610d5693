package com.ixretia.wasp.management.console.web.task.serverpreferences;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shows the preferences of an endpoint, an element read from the server, one field per attribute.
 * The bean keeps its own copy of the element across requests: doSync() takes the parsed fields
 * into it, preInitialize() rebuilds the fields from it, and its Save control stores it on the
 * server. Its controls send the action of one of its do_&lt;action&gt; methods, with "targetname"
 * set to the bean's name.
 */
public class SPReflectionWebBean extends WebBeanImpl {

    private static final String ACTION_SAVE = "save";
    private static final String PARAM_TARGETNAME = "targetname";

    private final PrefsMetadata metadata;
    private final boolean editable;
    private final ServiceEndpoint endpoint;
    private final AdminService adminService;
    private Element element;

    /**
     * @param editable whether the attributes are shown as inputs with a Save control, or only as values
     */
    public SPReflectionWebBean(Context context, PrefsMetadata metadata, boolean editable,
            ServiceEndpoint endpoint, AdminService adminService) throws AdminServiceException {
        super(context);
        this.metadata = metadata;
        this.editable = editable;
        this.endpoint = endpoint;
        this.adminService = adminService;
        setName(metadata.name);
        // The element is read once here, so the constructor throws when the read fails. Later
        // requests see this copy until do_refresh() runs.
        do_refresh();
    }

    /**
     * Copies the fields' parsed values into the element.
     */
    public void doSync() {
        for (Object child : childList) {
            // Only Input children are written, so a read-only bean never changes the element.
            // Without an element nothing is written, and a null value becomes an empty attribute.
            if (child instanceof Input && element != null) {
                Input input = (Input) child;
                element.setAttribute(input.getName(), input.getValue() == null ? "" : input.getValue());
            }
        }
    }

    /**
     * Rebuilds the fields from the element.
     */
    public void preInitialize() {
        // Old fields are dropped every time, so the fields match the element's current attributes.
        // With no element the bean stays empty, without even a Save control.
        childList.clear();
        if (element == null) {
            return;
        }
        NamedNodeMap attributes = element.getAttributes();
        // Only attributes the element already has become fields; none can be added from here.
        for (int i = 0; i < attributes.getLength(); i++) {
            Node attribute = attributes.item(i);
            if (editable) {
                Input input = new Input(context);
                input.setName(attribute.getNodeName());
                input.setCaption(attribute.getNodeName());
                input.setValue(attribute.getNodeValue());
                addWebBean(input);
            } else {
                WebBeanValue value = new WebBeanValue(context);
                value.setName(attribute.getNodeName());
                value.setCaption(attribute.getNodeName());
                value.setValue(attribute.getNodeValue());
                addWebBean(value);
            }
        }
        if (editable) {
            Control save = new Control(context);
            save.setName("save");
            save.setLabel("Save");
            save.setActionName(ACTION_SAVE);
            save.addParameter(PARAM_TARGETNAME, getName());
            addWebBean(save);
        }
    }

    /**
     * Runs the bean's method do_&lt;action&gt;.
     *
     * @return false when the bean has no such method
     */
    public boolean processAction(String action, String targetname) throws Exception {
        Method method;
        try {
            // getMethod finds only public no-argument methods, inherited ones included. Action
            // "save" runs do_save() and "refresh" runs do_refresh().
            method = getClass().getMethod("do_" + action);
        } catch (NoSuchMethodException e) {
            return false;
        }
        try {
            method.invoke(this);
        } catch (InvocationTargetException e) {
            // Unwraps the method's own exception, so callers see an AdminServiceException itself.
            // An Error stays wrapped in the InvocationTargetException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        return true;
    }

    /**
     * Stores the element as the endpoint's preferences.
     */
    public void do_save() throws AdminServiceException {
        ((ServiceSecurity) adminService).setEndpointPreferences(metadata, element, endpoint);
    }

    /**
     * Reads the element again from the server; edits not saved are dropped.
     */
    public void do_refresh() throws AdminServiceException {
        element = ((ServiceSecurity) adminService).getEndpointPreferences(metadata, endpoint);
    }
}

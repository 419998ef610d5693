/*
 * Builds a page listing the operations of one service endpoint, each row carrying a control that
 * opens the ACLPermissions task for that operation. The endpoint comes from a request parameter
 * or, failing that, from the local session. Operation names are fetched through the admin service
 * and put in a map, each with an empty set, and an OperationACLWrapper around that map becomes the
 * object the form is initialized with. A group list then renders one row per operation from
 * pattern beans bound to named properties.
 */
package com.ixretia.wasp.management.console.web.task.applications;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.data.OperationACLWrapper;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.management.console.web.webbean.datatype.TypeUrl;
import com.ixretia.wasp.management.console.web.webbean.datatype.TypeWsdlUrl;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.StaticLink;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.PolicyManagement;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServiceAdministration;

/**
 * Operation list task. The task shows and handles the list of service operations,
 * it can call the ACLPermissions task.
 *
 */
public class ServiceACLTask extends ApplicationsTask {

    protected static Category cat = Category.getCategory(ServiceACLTask.class.getName());

    public static String ID = "applications.ServiceACLTask";

    /**
     * Used both as the request parameter name and as the local-session key for the endpoint.
     */
    public static String SERVICE_ENDPOINT_OBJECT = "SERVICE_ENDPOINT_OBJECT";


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

        // The PStoreService is requested with the current server's secure flag.
        PStoreService secureService = (PStoreService) dm.getCurrentServer().getApi(
            PStoreService.class, dm.getCurrentServer().isSecure()
        );

        ServiceEndpoint endpoint;

        // An endpoint passed in the request is saved for later postbacks; otherwise the one saved
        // earlier is used.
        endpoint = (ServiceEndpoint) request.getParameterAsObject(SERVICE_ENDPOINT_OBJECT);
        if (endpoint == null)
            endpoint = (ServiceEndpoint) localSession.getValue(SERVICE_ENDPOINT_OBJECT);
        else
            localSession.putValue(SERVICE_ENDPOINT_OBJECT, endpoint);

        // Reached only when neither the request nor the session supplies an endpoint.
        if (endpoint == null) {
            throw new WebException("Illegal page call, endpoint is NULL");
        }

        Group main = container.getMainGroup();

        String serviceEndpointId = endpoint.path;
        String method;

        TypeUrl typeUrl = new TypeUrl(context);
        typeUrl.objectToWeb(endpoint);

        TypeWsdlUrl typeWsdlUrl = new TypeWsdlUrl(context);
        typeWsdlUrl.objectToWeb(endpoint);

        Map operationMap = null;
        
        AdminService adminService = ((AdminService) dm.getCurrentServer().getApi(AdminService.class));
        // An AdminServiceException is rethrown as a WebException, so the page fails rather than
        // showing an empty operation list.
        String[] operations = new String[0];
        try {
            operations = ((ServiceAdministration)adminService).getEndpointOperations(endpoint.path);
        } catch (AdminServiceException e) {
            throw new WebException(e);
            
        }
        
        PolicyManagement policyManagement = (PolicyManagement) dm.getCurrentServer().getApi(PolicyManagement.class);

        // Each operation name maps to a new empty set; repeated names collapse into a single key.
        operationMap = new HashMap();
        for (int i = 0; i < operations.length; i++) {
            method = operations[i];
            operationMap.put(method, new HashSet());
        }

        Group endpointInfo = new Group(context);
        endpointInfo.setName("endpointInfo");
        endpointInfo.setCaption("Service Endpoint");
        main.addWebBean(endpointInfo);

        WebBeanValue name = new WebBeanValue(context);
        name.setName("endpointName");
        name.setCaption("endpoint");
        name.setValue(endpoint.path);
        endpointInfo.addWebBean(name);

        StaticLink wsdlLink = new StaticLink(context);
        wsdlLink.setCaption("url");
        // Caption "url", with the link text and target both set to the endpoint's WSDL URL form,
        // each from its own TypeWsdlUrl.
        wsdlLink.setName(new TypeWsdlUrl(context).objectToWeb(endpoint));
        wsdlLink.setTargetUrl(new TypeWsdlUrl(context).objectToWeb(endpoint));
        endpointInfo.addWebBean(wsdlLink);

        // The wrapper is the data object passed to the form at the end; the list's "operations"
        // property and each row's "operationName" are read through it.
        OperationACLWrapper wrapper = new OperationACLWrapper(operationMap);

        GroupList operationGroupList = new GroupList(context);
        operationGroupList.setName("operationGroupList");
        operationGroupList.setPropertyName("operations");
        operationGroupList.setCaption("Operation List");
        // All operations appear on a single page.
        operationGroupList.setMultipage(false);
        main.addWebBean(operationGroupList);

        WebBeanValue operationName = new WebBeanValue(context);
        operationName.setName("operation");
        operationName.setCaption("Operation Name");
        operationName.setPropertyName("operationName");
        // Pattern beans are repeated once for each row of the list.
        operationGroupList.addPaternWebBean(operationName);

        Control setAclControl = new Control(context);
        setAclControl.setName("setAclControl");
        setAclControl.setCaption("Set ACL");
        setAclControl.setLabel("Set ACL");
        setAclControl.setTargetTaskId(ACLPermissions.ID);
        // Each row passes its own "operationId" property as "MethodId" and the endpoint as
        // "Object" to ACLPermissions.
        setAclControl.addPropertyParameter("MethodId", "operationId");
        setAclControl.addParameter("Object", endpoint);

        // ACL editing is disabled when the current server is not secure.
        setAclControl.setDisabled(!dm.getCurrentServer().isSecure());

        operationGroupList.addPaternWebBean(setAclControl);

        Control back = new Control(context);
        back.setLabel("GL_Back");
        // The back control returns one level up the session stack.
        back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        main.addWebBean(back);

        // Initializes the form with the wrapper as its data, which fills the operation rows.
        form.initialize(context, wrapper);
    }

}

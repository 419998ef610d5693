/*
 * Builds the access-control menu for one administered object, a package, a service instance, a
 * service endpoint or a caller-described object, and lets the user pick a permission to edit in
 * the users ACL task. The object, method id and, for other objects, the id and permission tables
 * are read from the request or else the local session, and are written back so later requests
 * without parameters keep the same selection. The object's type chooses one of the static
 * permission tables, which are parallel arrays matched by index. A choice that leaves exactly one
 * permission with one action is forwarded to the users ACL task. Otherwise one button group per
 * permission is built, followed by a back button.
 */
package com.ixretia.wasp.management.console.web.task.applications;

import com.idoox.debug.Category;
import com.ixretia.wasp.dd.DescriptorConverter;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.management.console.web.webbean.PackageBean;
import com.ixretia.wasp.management.console.web.webbean.ServiceBindingObjectBean;
import com.ixretia.wasp.management.console.web.webbean.ServiceObjectBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBeanValue;

import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceInstance;

public class ACLPermissions extends ApplicationsTask {
   public static String ID = "applications.ACLPermissions";

    private static Category cat = Category
          .getCategory(ACLPermissions.class.getName());

   /**
    * Each permission is described by four constants: a caption used as a button label, a fully
    * qualified name sent as the permission type, action names sent as the actions, and action
    * captions used as labels. An empty action array means only the single whole-permission button
    * is drawn for it.
    */
   private final static String DELEGATE_PACKAGE_PERMISSION_CAPTION = "DelegatePackagePermission";
   private final static String DELEGATE_PACKAGE_PERMISSION_NAME = "org.ixretia.security.perm.DelegatePackagePermission";
   private final static String[] DELEGATE_PACKAGE_PERMISSION_ACTION_NAMES = {};
   private final static String[] DELEGATE_PACKAGE_PERMISSION_ACTION_CAPTIONS = {};

   private final static String DELEGATE_SERVICE_PERMISSION_CAPTION = "DelegateServiceInstancePermission";
   private final static String DELEGATE_SERVICE_PERMISSION_NAME = "org.ixretia.security.perm.DelegateServiceInstancePermission";
   private final static String[] DELEGATE_SERVICE_PERMISSION_ACTION_NAMES = {};
   private final static String[] DELEGATE_SERVICE_PERMISSION_ACTION_CAPTIONS = {};

   private final static String DELEGATE_ENDPOINT_PERMISSION_CAPTION = "DelegateServiceEndpointPermission";
   private final static String DELEGATE_ENDPOINT_PERMISSION_NAME = "org.ixretia.security.perm.DelegateServiceEndpointPermission";
   private final static String[] DELEGATE_ENDPOINT_PERMISSION_ACTION_NAMES = {};
   private final static String[] DELEGATE_ENDPOINT_PERMISSION_ACTION_CAPTIONS = {};

   private final static String WASP_GET_PERMISSION_CAPTION = "WASPGetPermission";
   private final static String WASP_GET_PERMISSION_NAME = "org.ixretia.security.perm.WASPGetPermission";
   private final static String[] WASP_GET_PERMISSION_ACTION_NAMES = {};
   private final static String[] WASP_GET_PERMISSION_ACTION_CAPTIONS = {};

   private final static String WASP_UNDEPLOY_PERMISSION_CAPTION = "WASPUndeployPermission";
   private final static String WASP_UNDEPLOY_PERMISSION_NAME = "org.ixretia.security.perm.WASPUndeployPermission";
   private final static String[] WASP_UNDEPLOY_PERMISSION_ACTION_NAMES = {};
   private final static String[] WASP_UNDEPLOY_PERMISSION_ACTION_CAPTIONS = {};

   private final static String WS_STATE_PERMISSION_CAPTION = "WSStatePermission";
   private final static String WS_STATE_PERMISSION_NAME = "org.ixretia.security.perm.WSStatePermission";
   /**
    * Action names and captions must be the same length and order, because the per-action loop
    * indexes the caption array with the same index as the name array.
    */
   private final static String[] WS_STATE_PERMISSION_ACTION_NAMES = {
         "enable", "disable", "get", "start", "stop"};
   private final static String[] WS_STATE_PERMISSION_ACTION_CAPTIONS = {
         "enable", "disable", "get", "start", "stop"};

   private final static String WS_CONFIG_PERMISSION_CAPTION = "WSConfigPermission";
   private final static String WS_CONFIG_PERMISSION_NAME = "org.ixretia.security.perm.WSConfigPermission";
   private final static String[] WS_CONFIG_PERMISSION_ACTION_NAMES = {"get",
         "set"};
   private final static String[] WS_CONFIG_PERMISSION_ACTION_CAPTIONS = {
         "get", "set"};

   private final static String WS_MANAGE_ACL_PERMISSION_CAPTION = "WSManageACLPermission";
   private final static String WS_MANAGE_ACL_PERMISSION_NAME = "org.ixretia.security.perm.WSManageACLPermission";
   private final static String[] WS_MANAGE_ACL_PERMISSION_ACTION_NAMES = {};
   private final static String[] WS_MANAGE_ACL_PERMISSION_ACTION_CAPTIONS = {};

   private final static String WSB_MANAGE_PERMISSION_CAPTION = "WSBManagePermission";
   private final static String WSB_MANAGE_PERMISSION_NAME = "org.ixretia.security.perm.WSBManagePermission";
   private final static String[] WSB_MANAGE_PERMISSION_ACTION_NAMES = {"get",
         "set"};
   private final static String[] WSB_MANAGE_PERMISSION_ACTION_CAPTIONS = {
         "get", "set"};

   private final static String WS_MONITORING_PERMISSION_CAPTION = "WSMonitoringPermission";
   private final static String WS_MONITORING_PERMISSION_NAME = "org.ixretia.security.perm.WSMonitoringPermission";
   private final static String[] WS_MONITORING_PERMISSION_ACTION_NAMES = {
         "enable", "disable", "get", "clean"};
   private final static String[] WS_MONITORING_PERMISSION_ACTION_CAPTIONS = {
         "enable", "disable", "get", "clean"};

   private final static String WS_SECURITY_MECHS_PERMISSION_CAPTION = "WSSecurityMechsPermission";
   private final static String WS_SECURITY_MECHS_PERMISSION_NAME = "org.ixretia.security.perm.WSSecurityMechsPermission";
   private final static String[] WS_SECURITY_MECHS_PERMISSION_ACTION_NAMES = {
         "get", "set"};
   private final static String[] WS_SECURITY_MECHS_PERMISSION_ACTION_CAPTIONS = {
         "get", "set"};

   /**
    * Has no action arrays; its only action is the method id supplied at request time, set up when
    * an endpoint is shown with a method id.
    */
   private final static String WS_INVOKE_PERMISSION_CAPTION = "WSInvokePermission";
   private final static String WS_INVOKE_PERMISSION_NAME = "org.ixretia.security.perm.WSInvokePermission";

   /**
    * Package permissions; these four arrays are parallel, so entry i of each must describe the
    * same permission. All three package permissions have no actions, so each gets just one button.
    */
   private final static String[] PACKAGE_PERMISSION_NAMES = {
         WASP_UNDEPLOY_PERMISSION_NAME, WASP_GET_PERMISSION_NAME,
         DELEGATE_PACKAGE_PERMISSION_NAME};
   private final static String[] PACKAGE_PERMISSION_CAPTIONS = {
         WASP_UNDEPLOY_PERMISSION_CAPTION, WASP_GET_PERMISSION_CAPTION,
         DELEGATE_PACKAGE_PERMISSION_CAPTION};
   private final static String[][] PACKAGE_PERMISSION_ACTION_NAMES = {
         WASP_UNDEPLOY_PERMISSION_ACTION_NAMES,
         WASP_GET_PERMISSION_ACTION_NAMES,
         DELEGATE_PACKAGE_PERMISSION_ACTION_NAMES};
   private final static String[][] PACKAGE_PERMISSION_ACTION_CAPTIONS = {
         WASP_UNDEPLOY_PERMISSION_ACTION_CAPTIONS,
         WASP_GET_PERMISSION_ACTION_CAPTIONS,
         DELEGATE_PACKAGE_PERMISSION_ACTION_CAPTIONS};

   /**
    * Service-instance permissions, with the same index alignment as the package arrays;
    * WSConfigPermission appears here and again in the endpoint list.
    */
   private final static String[] SERVICE_PERMISSION_NAMES = {
         WS_STATE_PERMISSION_NAME, WS_CONFIG_PERMISSION_NAME,
         DELEGATE_SERVICE_PERMISSION_NAME};
   private final static String[] SERVICE_PERMISSION_CAPTIONS = {
         WS_STATE_PERMISSION_CAPTION, WS_CONFIG_PERMISSION_CAPTION,
         DELEGATE_SERVICE_PERMISSION_CAPTION};
   private final static String[][] SERVICE_PERMISSION_ACTION_NAMES = {
         WS_STATE_PERMISSION_ACTION_NAMES, WS_CONFIG_PERMISSION_ACTION_NAMES,
         DELEGATE_SERVICE_PERMISSION_ACTION_NAMES};
   private final static String[][] SERVICE_PERMISSION_ACTION_CAPTIONS = {
         WS_STATE_PERMISSION_ACTION_CAPTIONS,
         WS_CONFIG_PERMISSION_ACTION_CAPTIONS,
         DELEGATE_SERVICE_PERMISSION_ACTION_CAPTIONS};

   /**
    * Endpoint-level permissions, used when no method id is selected; six entries that must stay
    * aligned across the names, captions and both action tables.
    */
   private final static String[] SERVICE_ENDPOINT_PERMISSION_NAMES = {
         WSB_MANAGE_PERMISSION_NAME, WS_CONFIG_PERMISSION_NAME,
         WS_MONITORING_PERMISSION_NAME, WS_SECURITY_MECHS_PERMISSION_NAME,
         WS_MANAGE_ACL_PERMISSION_NAME, DELEGATE_ENDPOINT_PERMISSION_NAME};
   private final static String[] SERVICE_ENDPOINT_PERMISSION_CAPTIONS = {
         WSB_MANAGE_PERMISSION_CAPTION, WS_CONFIG_PERMISSION_CAPTION,
         WS_MONITORING_PERMISSION_CAPTION, WS_SECURITY_MECHS_PERMISSION_CAPTION,
         WS_MANAGE_ACL_PERMISSION_CAPTION, DELEGATE_ENDPOINT_PERMISSION_CAPTION};
   private final static String[][] SERVICE_ENDPOINT_PERMISSION_ACTION_NAMES = {
         WSB_MANAGE_PERMISSION_ACTION_NAMES, WS_CONFIG_PERMISSION_ACTION_NAMES,
         WS_MONITORING_PERMISSION_ACTION_NAMES,
         WS_SECURITY_MECHS_PERMISSION_ACTION_NAMES,
         WS_MANAGE_ACL_PERMISSION_ACTION_NAMES,
         DELEGATE_ENDPOINT_PERMISSION_ACTION_NAMES};
   private final static String[][] SERVICE_ENDPOINT_PERMISSION_ACTION_CAPTIONS = {
         WSB_MANAGE_PERMISSION_ACTION_CAPTIONS,
         WS_CONFIG_PERMISSION_ACTION_CAPTIONS,
         WS_MONITORING_PERMISSION_ACTION_CAPTIONS,
         WS_SECURITY_MECHS_PERMISSION_ACTION_CAPTIONS,
         WS_MANAGE_ACL_PERMISSION_ACTION_CAPTIONS,
         DELEGATE_ENDPOINT_PERMISSION_ACTION_CAPTIONS};

   /**
    * One permission with no action table; the action array is built from the method id, so this
    * choice always gives one permission with one action and takes the direct redirect.
    */
   private final static String[] METHOD_PERMISSION_NAMES = {WS_INVOKE_PERMISSION_NAME};
   private final static String[] METHOD_PERMISSION_CAPTIONS = {WS_INVOKE_PERMISSION_CAPTION};

   /**
    * Keys for request parameters and local-session values. OBJECT_ID and OBJECT are also passed on
    * to the users ACL task. The PERMISSION_* keys let a caller provide its own tables for an
    * object that is none of the three known types.
    */
   public final static String OBJECT_ID = "ObjectID";
   public final static String OBJECT = "Object";
   public final static String METHOD_ID = "MethodId";
   public final static String PERMISSION_CAPTIONS_OBJECT = "PERMISSION_CAPTIONS";
   public final static String PERMISSION_NAMES_OBJECT = "PERMISSION_NAMES";
   public final static String PERMISSION_ACTION_NAMES_OBJECT = "PERMISSION_ACTION_NAMES";
   public final static String PERMISSION_ACTION_CAPTIONS_OBJECT = "PERMISSION_ACTION_CAPTIONS";

   /**
    * Builds the page in one pass: restore the selection, choose the permission tables, then either
    * forward to the users ACL task or render the permission buttons.
    */
   public void processPage() throws WebException {
      try {
         // If base processing fails, the page shows only an error bean and an initialized form and
         // returns before any ACL content is built.
         super.processPage();
      } catch (WebException e) {
         ErrorBean errorBean = new ErrorBean(context);
         errorBean.setException(e);
         container.getMainGroup().addWebBean(errorBean);
         form.initialize(context, null);
         return;
      }

      // The request value wins over the stored one and is stored again, so a follow-up request
      // that carries no object, such as a return from a later page, shows the same object. If
      // neither source has one, null is stored.
      Object object = request.getParameterAsObject(OBJECT);
      if (object == null) {
         object = localSession.getValue(OBJECT);
      }

      localSession.putValue(OBJECT, object);
      // A null method id means endpoint-level permissions; a non-null one narrows an endpoint to
      // invoking that method.
      String methodId = request.getParameter(METHOD_ID);
      if (methodId == null) {
         methodId = (String) localSession.getValue(METHOD_ID);
      }

      localSession.putValue(METHOD_ID, methodId);

      String[] permissionNames = null;
      String[] permissionCaptions = null;
      String[][] permissionActionNames = null;
      String[][] permissionActionCaptions = null;
      String objectId = null;
      Group main = container.getMainGroup();
      if (object instanceof org.ixretia.wasp.admin.Package) {
         Group info = new Group(context);
         info.setName("packageACL");
         main.addWebBean(info);
         permissionNames = PACKAGE_PERMISSION_NAMES;
         permissionCaptions = PACKAGE_PERMISSION_CAPTIONS;
         permissionActionNames = PACKAGE_PERMISSION_ACTION_NAMES;
         permissionActionCaptions = PACKAGE_PERMISSION_ACTION_CAPTIONS;

         org.ixretia.wasp.admin.Package pckg = (org.ixretia.wasp.admin.Package) object;
         // The ACL object id combines the package's context, target namespace and name through the
         // descriptor converter. Service instances use the same encoding below.
         objectId = DescriptorConverter.encodeName(pckg.context, pckg.targetNamespace, pckg.name);

         PackageBean packageBean = new PackageBean(context);
         packageBean.setName("package");
         packageBean.setPackage(pckg);
         main.addWebBean(packageBean);
      } else if (object instanceof ServiceInstance) {
         Group info = new Group(context);
         info.setName("serviceInstanceACL");
         main.addWebBean(info);
         permissionNames = SERVICE_PERMISSION_NAMES;
         permissionCaptions = SERVICE_PERMISSION_CAPTIONS;
         permissionActionNames = SERVICE_PERMISSION_ACTION_NAMES;
         permissionActionCaptions = SERVICE_PERMISSION_ACTION_CAPTIONS;

         ServiceInstance serviceInstance = (ServiceInstance) object;
         objectId = DescriptorConverter.encodeName(serviceInstance.context, serviceInstance.targetNamespace, serviceInstance.name);

         ServiceObjectBean serviceObjectBean = new ServiceObjectBean(context);
         serviceObjectBean.setName("serviceObjectBean");
         serviceObjectBean.setServiceInstance(serviceInstance);
         main.addWebBean(serviceObjectBean);
      } else if (object instanceof ServiceEndpoint) {
         Group info = new Group(context);
         info.setName("serviceEndpointACL");
         main.addWebBean(info);
         ServiceEndpoint serviceEndpoint = (ServiceEndpoint) object;
         // Endpoints are identified by their path, not by an encoded name.
         objectId = serviceEndpoint.path;
         if (methodId == null) {
            permissionNames = SERVICE_ENDPOINT_PERMISSION_NAMES;
            permissionCaptions = SERVICE_ENDPOINT_PERMISSION_CAPTIONS;
            permissionActionNames = SERVICE_ENDPOINT_PERMISSION_ACTION_NAMES;
            permissionActionCaptions = SERVICE_ENDPOINT_PERMISSION_ACTION_CAPTIONS;
         } else {
            permissionNames = METHOD_PERMISSION_NAMES;
            permissionCaptions = METHOD_PERMISSION_CAPTIONS;
            // The method id serves as both the action name and its caption. For method "echo" this
            // gives permission WSInvokePermission with action "echo".
            permissionActionNames = new String[][]{new String[]{methodId}};
            permissionActionCaptions = new String[][]{new String[]{methodId}};

            // Shows the selected method on the page next to the endpoint details.
            WebBeanValue methodBean = new WebBeanValue(context);
            methodBean.setCaption("method");
            methodBean.setName("method");
            methodBean.setValue(methodId);
            main.addWebBean(methodBean);
         }

         ServiceBindingObjectBean serviceEndpointObjectBean = new ServiceBindingObjectBean(
               context);
         serviceEndpointObjectBean.setName("serviceEndpointObjectBean");
         serviceEndpointObjectBean.setServiceEndpoint(serviceEndpoint);
         main.addWebBean(serviceEndpointObjectBean);
      } else {
         // For any other object, or a null one, the id and all four permission tables come from
         // the request or else the session, with the same store-back rule as the object.
         objectId = request.getParameter(OBJECT_ID);
         if (objectId == null) {
            objectId = (String) localSession.getValue(OBJECT_ID);
         }

         localSession.putValue(OBJECT_ID, objectId);

         // These casts expect the caller to have put the right array types under these keys,
         // String[] for names and captions and String[][] for the action tables.
         permissionNames = (String[]) request.getParameterAsObject(PERMISSION_NAMES_OBJECT);
         if (permissionNames == null) {
            permissionNames = (String[]) localSession.getValue(PERMISSION_NAMES_OBJECT);
         }
         localSession.putValue(PERMISSION_NAMES_OBJECT, permissionNames);

         permissionCaptions = (String[]) request.getParameterAsObject(PERMISSION_CAPTIONS_OBJECT);
         if (permissionCaptions == null) {
            permissionCaptions = (String[]) localSession.getValue(PERMISSION_CAPTIONS_OBJECT);
         }
         localSession.putValue(PERMISSION_CAPTIONS_OBJECT, permissionCaptions);

         permissionActionNames = (String[][]) request
               .getParameterAsObject(PERMISSION_ACTION_NAMES_OBJECT);
         if (permissionActionNames == null) {
            permissionActionNames = (String[][]) localSession
                  .getValue(PERMISSION_ACTION_NAMES_OBJECT);
         }
         localSession.putValue(PERMISSION_ACTION_NAMES_OBJECT,
               permissionActionNames);

         permissionActionCaptions = (String[][]) request
               .getParameterAsObject(PERMISSION_ACTION_CAPTIONS_OBJECT);
         if (permissionActionCaptions == null) {
            permissionActionCaptions = (String[][]) localSession
                  .getValue(PERMISSION_ACTION_CAPTIONS_OBJECT);
         }
         localSession.putValue(PERMISSION_ACTION_CAPTIONS_OBJECT,
               permissionActionCaptions);

         // Shows the raw object id, since there is no typed object to render details from.
         WebBeanValue objectIdBean = new WebBeanValue(context);
         objectIdBean.setCaption("objectId");
         objectIdBean.setName("Object ID");
         objectIdBean.setValue(objectId);
         main.addWebBean(objectIdBean);
      }

      // a single permission with a single action goes straight to the users ACL task
      if ((permissionNames.length == 1)
            && (permissionActionNames[0].length == 1)) {
         // The values are placed in the request parameter map so the users ACL task reads them as
         // if they had been submitted, with the same keys the buttons below send.
         request.getParameterMap().put(UsersACLTask.ACTIONS, permissionActionNames[0][0]);
         request.getParameterMap().put(UsersACLTask.PERMISSION_TYPE,
               permissionNames[0]);
         request.getParameterMap().put(OBJECT_ID, objectId);
         request.getParameterMap().put(OBJECT, object);
         context.getTaskDispatcher().redirectToTask(UsersACLTask.ID, context,
               context.getPage());
      }

      // Container for every permission's buttons, captioned "Permissions".
      Group aclGroup = new Group(context);
      aclGroup.setName("ACLGroup");
      aclGroup.setCaption("Permissions");
      main.addWebBean(aclGroup);

      // One subgroup per permission, holding a whole-permission button followed by one button per
      // action.
      for (int i = 0; i < permissionNames.length; i++) {
         Group subGroup = new Group(context);
         subGroup.setName("PermissionGroup");
         aclGroup.addWebBean(subGroup);

         // Stays null for a permission with no actions, so the whole-permission button then sends
         // a null actions parameter.
         String allActionsString = null;
         if (permissionActionNames[i].length > 0) {
            // Comma-joins all actions. WSStatePermission gives "enable,disable,get,start,stop", so
            // the whole-permission button covers every action at once.
            StringBuffer allActions = new StringBuffer(permissionActionNames[i][0]);
            for (int j = 1; j < permissionActionNames[i].length; j++) {
               allActions.append("," + permissionActionNames[i][j]);
            }

            allActionsString = allActions.toString();
         }

         // Whole-permission button, labelled with the caption and sending the joined actions, the
         // permission's full class name, the object id and the object itself.
         Control control = new Control(context);
         control.setName("permissionName");
         control.setLabel(permissionCaptions[i]);
         control.setTargetTaskId(UsersACLTask.ID);
         control.addParameter(UsersACLTask.ACTIONS, allActionsString);
         control.addParameter(UsersACLTask.PERMISSION_TYPE,
               permissionNames[i]);
         control.addParameter(OBJECT_ID, objectId);
         control.addParameter(OBJECT, object);
         subGroup.addWebBean(control);

         // Per-action buttons send a single action name and reuse the same permission type and
         // object parameters, so the users ACL task gets the same inputs in both cases.
         for (int j = 0; j < permissionActionNames[i].length; j++) {
            control = new Control(context);
            control.setName("permissionActionAll");
            control.setLabel(permissionActionCaptions[i][j]);
            control.setTargetTaskId(UsersACLTask.ID);
            control.addParameter(UsersACLTask.ACTIONS, permissionActionNames[i][j]);
            control.addParameter(UsersACLTask.PERMISSION_TYPE,
                  permissionNames[i]);
            control.addParameter(OBJECT_ID, objectId);
            control.addParameter(OBJECT, object);
            subGroup.addWebBean(control);
         }
      }

      Control back = new Control(context);
      back.setLabel("GL_Back");
      // Targets one level above the current session-stack depth, returning to the page that opened
      // this one.
      back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
      main.addWebBean(back);

      // Initialized last, after every bean has been added to the main group.
      form.initialize(context, null);
   }

}

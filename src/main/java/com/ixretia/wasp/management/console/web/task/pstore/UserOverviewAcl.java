/*
 * Builds a console page listing the permissions granted directly to one user or one role, and
 * removes a single permission when the request asks for it. processPage first resolves the user
 * and role names from the request, falls back to the local session, and writes them back so later
 * requests such as the delete action can omit them. It then applies any requested removal and
 * reads the remaining permissions from the policy management API. It builds a sorted list whose
 * pattern beans render each permission's type, name and actions, with edit and delete controls.
 * Finally the form is initialized with the permission elements as list rows.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.wasp.management.console.web.webbean.datatype.TypeDescriptorConvert;
import com.ixretia.wasp.management.console.web.webbean.datatype.TypePermisionAction;
import com.ixretia.wasp.management.console.web.webbean.datatype.TypePermisionType;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.security.Permission;
import java.security.PermissionCollection;

import org.idoox.security.WASPPrincipal;
import org.ixretia.wasp.admin.PolicyManagement;

/**
 * Shows all permissions granted directly to a user or a role. If user name is specified then
 * all grants granted directly to user are shown, otherwise those of the role.
 */
public class UserOverviewAcl extends SecureDomainConsoleTask {

    protected static Category cat = Category.getCategory(UserOverviewAcl.class.getName());
    public final static String USER_NAME = "USER_NAME";
    public final static String ROLE_NAME = "ROLE_NAME";
    /**
     * Task identifier
     */
    public final static String ID = "pstore.UserOverviewAcl";

    /**
     * Action name set on the delete control and compared with the request's action parameter, so
     * both uses must keep the same value.
     */
    private String ACTION_REMOVE_PERMISSION = "ACTION_REMOVE_PERMISSION";

    /**
     * @see com.ixretia.wasp.management.console.web.task.ConsoleTask#processPage()
     */
    public void processPage() throws WebException {
        Security.initializeLeftMenu(context, container.getLeftGroup());
        // Set the user name to the localsession
        String userName = request.getParameter(USER_NAME);
        // A missing parameter falls back to the session value; if neither exists the name stays
        // null and null is written back to the session.
        if (userName == null) { // nothing set, try to lookup it in local session
            userName = (String) localSession.getValue(USER_NAME);
        }
        localSession.putValue(USER_NAME, userName);
        // Set the role name to the localsession
        String roleName = request.getParameter(ROLE_NAME);
        if (roleName == null) { // nothing set, try to lookup it in local session
            roleName = (String) localSession.getValue(ROLE_NAME);
        }
        localSession.putValue(ROLE_NAME, roleName);

        // Policy API of the currently selected server; every revocation and read below goes
        // through it.
        PolicyManagement secureService = (PolicyManagement) dm.getCurrentServer().getApi(PolicyManagement.class);

        // obtain action from request
        String action = request.getParameter("action");
        // revoke permission if applicable
        Permission perm = (Permission) request.getParameterAsObject("PERMISSION_OBJECT");

        // Removal runs before the permissions are read, so the page rendered afterwards already
        // omits the revoked permission; when both names are known the permission is removed from
        // the role and from the user.
        if (ACTION_REMOVE_PERMISSION.equals(action) && perm != null) { // remove special permission
            if (roleName != null) {
                secureService.removePermissionFromRole(roleName, perm);
            }
            if (userName != null) {
                secureService.removePermission(null, new WASPPrincipal(userName), perm);
            }
        }
        PermissionCollection perms = null;
        // The user takes precedence over the role: with USER_NAME=u1 and ROLE_NAME=r1 only u1's
        // permissions are listed, and with neither name the page call is rejected.
        if (userName != null) {
            perms = secureService.getPrincipalPermissions(null, new WASPPrincipal(userName));
        } else if (roleName != null) {
            perms = secureService.getRolePermissions(roleName);
        } else {
            // no user or role selected. Throw error
            throw new WebException("Illegal page call!");
        }
        Group main = container.getMainGroup();

        if (userName != null) {
            WebBeanValue nameBean = new WebBeanValue(context);
            nameBean.setCaption("User Name");
            nameBean.setName("userName");
            nameBean.setValue(userName);
            main.addWebBean(nameBean);
        } else if (roleName != null) {
            WebBeanValue nameBean = new WebBeanValue(context);
            nameBean.setCaption("Role");
            nameBean.setName("role");
            nameBean.setValue(roleName);
            main.addWebBean(nameBean);
        }
        // The pattern beans added to this list are repeated for each permission in perms, and rows
        // are sorted by default on the same "class.name" path used by the type column.
        SortedGroupList permissionGroupList = new SortedGroupList(context);
        permissionGroupList.setName("permissionGroupList");
        permissionGroupList.setCaption("ACL_User_Permission_Overview");
        permissionGroupList.setDefaultSortingField("class.name");
        main.addWebBean(permissionGroupList);
        // webbeans for presentation permissions
        WebBeanValue permissionType = new WebBeanValue(context);
        permissionType.setCaption("ACL_PermissionType");
        permissionType.setName("type");
        permissionType.setPropertyName("class.name");
        // data type
        permissionType.setDataType(new TypePermisionType());
        permissionType.setValue(userName);
        permissionGroupList.addPaternWebBean(permissionType);
        // add permission name
        WebBeanValue permissionName = new WebBeanValue(context);
        permissionName.setCaption("ACL_PermissionName");
        permissionName.setName("name");
        permissionName.setPropertyName("name");
        permissionName.setDataType(new TypeDescriptorConvert());
        permissionName.setValue(userName);
        permissionGroupList.addPaternWebBean(permissionName);
        // add permission actions
        WebBeanValue actions = new WebBeanValue(context);
        actions.setCaption("ACL_actions");
        actions.setName("actions");
        // "." binds the whole row object, the permission itself, so the action data type receives
        // the permission rather than one of its properties.
        actions.setPropertyName(".");
        actions.setDataType(new TypePermisionAction());
        actions.setValue(userName);
        permissionGroupList.addPaternWebBean(actions);
        // edit permission action
        Control editPermission = new Control(context);
        editPermission.setName("editPermissionControl");
        // Puts the row's permission under PERMISSION_OBJECT, the key processPage reads back with
        // getParameterAsObject, so the edit task and the delete action both get the permission of
        // the clicked row.
        editPermission.addPropertyParameter("PERMISSION_OBJECT", ".");
        if (roleName != null) {
            editPermission.addParameter(ROLE_NAME, roleName);
        }
        if (userName != null) {
            editPermission.addParameter(USER_NAME, userName);
        }
        editPermission.setLabel("ITM_Edit");
        editPermission.setTargetTaskId(EditPermission.ID);
        permissionGroupList.addPaternWebBean(editPermission);
        // remove permission action
        Control removePermission = new Control(context);
        removePermission.setName("removePermissionControl");
        // The delete control carries no user or role parameter; on the next request those names
        // come from the local session stored at the top of this method.
        removePermission.setActionName(ACTION_REMOVE_PERMISSION);
        removePermission.addPropertyParameter("PERMISSION_OBJECT", ".");
        removePermission.setLabel("ITM_Delete");
        permissionGroupList.addPaternWebBean(removePermission);
        Control control = new Control(context);
        control.setLabel("GL_Back");
        // go one page back (use head of the session stack)
        control.setTargetDepth((context.getSessionStack().getCurrentDepth() - 1));
        control.setName("back");
        main.addWebBean(control);
        // Opens the same EditPermission task as the row edit control, but without a
        // PERMISSION_OBJECT parameter.
        Control addPermission = new Control(context);
        addPermission.setName("addPermissionControl");
        if (roleName != null) {
            addPermission.addParameter(ROLE_NAME, roleName);
        }
        if (userName != null) {
            addPermission.addParameter(USER_NAME, userName);
        }
        addPermission.setLabel("ACL_Add_Custom_Permission");
        addPermission.setTargetTaskId(EditPermission.ID);
        main.addWebBean(addPermission);

        // form is simple one, since it has only one group.
        // this group list perms.elements()
        form.initialize(context, perms == null ? null : perms.elements());
    }

}

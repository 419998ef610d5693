/*
 * Shows and handles a console form for adding, changing or removing one permission granted to a
 * role or to a user through the server's PolicyManagement API. Each request rebuilds its state
 * from request parameters, falling back to values kept in the local session, so a redisplayed page
 * keeps the same role, user and permission. The permission is wrapped in PermissionData, which the
 * form beans edit by property name. When the page is submitted with the save or remove action, the
 * chosen type is checked, the policy store is updated, and the task returns. Any failure is shown
 * in an ErrorBean on the same page.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.data.PermissionData;
import com.ixretia.wasp.management.console.web.data.WrappedPermission;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.SelectOne;
import com.ixretia.web.webbean.WebBeanValue;

import java.security.Permission;

import org.idoox.security.WASPPrincipal;
import org.ixretia.wasp.admin.PolicyManagement;

public class EditPermission extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(EditPermission.class.getName());

    public final static String ACTION_SAVE = "ACTION_SAVE";

    public final static String ACTION_REMOVE = "ACTION_REMOVE";

    public final static String ROLE_NAME = "ROLE_NAME";

    public final static String USER_NAME = "USER_NAME";

    public final static String PERMISSION_OBJECT = "PERMISSION_OBJECT";

    public final static String OLD_WRAPPED_PERMISSION = "OLD_WRAPPED_PERMISSION";

    public static String ID = "pstore.EditPermission";

    /**
     * Entry 0 is a placeholder meaning "type typed by hand". The check in processPage compares
     * against permissionTypes[0] to tell a custom type from a listed class name, so that entry
     * must stay first.
     */
    public final static String[] permissionTypes = new String[]{
        /* 0 */"custom permission",
        /* 1 */"java.security.AllPermission",
        /* 2 */"org.ixretia.security.perm.ACLPermission",
        /* 3 */"org.ixretia.security.perm.AllWSManagePermission",
        /* 4 */"org.ixretia.security.perm.DelegatePackagePermission",
        /* 5 */"org.ixretia.security.perm.DelegatePermission",
        /* 6 */"org.ixretia.security.perm.DelegateServiceEndpointPermission",
        /* 7 */"org.ixretia.security.perm.DelegateServiceInstancePermission",
        /* 8 */"org.ixretia.security.perm.PStorePermission",
        /* 9 */"org.ixretia.security.perm.WASPDeployPermission",
        /* 10 */"org.ixretia.security.perm.WASPGetPermission",
        /* 11 */"org.ixretia.security.perm.WASPPermissions",
        /* 12 */"org.ixretia.security.perm.WASPRole",
        /* 13 */"org.ixretia.security.perm.WASPUndeployPermission",
        /* 14 */"org.ixretia.security.perm.WSBManagePermission",
        /* 15 */"org.ixretia.security.perm.WSConfigPermission",
        /* 16 */"org.ixretia.security.perm.WSInvokePermission",
        /* 17 */"org.ixretia.security.perm.WSManageACLPermission",
        /* 18 */"org.ixretia.security.perm.WSManagePermission",
        /* 19 */"org.ixretia.security.perm.WSMonitoringPermission",
        /* 20 */"org.ixretia.security.perm.WSSecurityMechsPermission",
        /* 21 */"org.ixretia.security.perm.WSStatePermission", };

    public void processPage() throws WebException {
        Security.initializeLeftMenu(context, container.getLeftGroup());

        PolicyManagement policyManagement = (PolicyManagement) dm.getCurrentServer().getApi(PolicyManagement.class);

        String action = request.getParameter("action");

        // Role and user names arrive on the first request and are stored in the session, so later
        // form posts that omit them still know the target. Either, both or neither may be set, and
        // each non-null one is updated independently.
        String roleName = request.getParameter(ROLE_NAME);
        if (roleName == null) {
            roleName = (String) localSession.getValue(ROLE_NAME);
        } else {
            localSession.putValue(ROLE_NAME, roleName);
        }

        String userName = request.getParameter(USER_NAME);
        if (userName == null) {
            userName = (String) localSession.getValue(USER_NAME);
        } else {
            localSession.putValue(USER_NAME, userName);
        }

        // The permission object is only passed on entry to edit an existing grant; it is kept
        // under a separate "_REQ" key so reposts can rebuild the same original permission.
        Permission perm = (Permission) request.getParameterAsObject(PERMISSION_OBJECT);
        if (perm != null) {
            localSession.putValue(PERMISSION_OBJECT + "_REQ", perm);
        } else {
            perm = (Permission) localSession.getValue(PERMISSION_OBJECT + "_REQ");
        }

        WrappedPermission tempWrappedPermission = null;
        if (perm != null) {
            tempWrappedPermission = new WrappedPermission(perm);
        }

        PermissionData wrappedPermission = null;
        if (tempWrappedPermission != null) {
            wrappedPermission = new PermissionData(tempWrappedPermission);
        }

        // A separate copy built from type, name and actions records the grant as it was before
        // editing, since the form later writes into wrappedPermission. A construction failure is
        // only logged and leaves the copy null, which makes the page behave as an add.
        WrappedPermission oldWrappedPermission = null;
        try {
            if (wrappedPermission != null) {
                oldWrappedPermission = new WrappedPermission(wrappedPermission.getType(), wrappedPermission.getName(),
                        wrappedPermission.getActions());
            }
        } catch (Exception e) {
            cat.error(e.getMessage(), e);
        }
        // The value is stored and read straight back. With no incoming or saved permission, null
        // is stored here, so the page is in add mode.
        localSession.putValue(OLD_WRAPPED_PERMISSION, oldWrappedPermission);

        oldWrappedPermission = (WrappedPermission) localSession.getValue(OLD_WRAPPED_PERMISSION);

        if (wrappedPermission == null) {
            wrappedPermission = (PermissionData) localSession.getValue(PERMISSION_OBJECT);

        } else {
            localSession.putValue(PERMISSION_OBJECT, wrappedPermission);
        }
        // With nothing from the request or session, an empty PermissionData is used, and the page
        // adds a new permission.
        if (wrappedPermission == null) {
            wrappedPermission = new PermissionData();
        }

        Group main = container.getMainGroup();

        // A non-null original permission selects edit mode. That decides the description group
        // here and whether a remove button is offered further down.
        if (oldWrappedPermission != null) {
            Group editDescGroup = new Group(context);
            editDescGroup.setName("editDescGroup");
            main.addWebBean(editDescGroup);
        } else {
            Group addDescGroup = new Group(context);
            addDescGroup.setName("addDescGroup");
            main.addWebBean(addDescGroup);
        }

        if (roleName != null) {
            WebBeanValue roleNameBean = new WebBeanValue(context);
            roleNameBean.setName("roleName");
            roleNameBean.setCaption("ACL_Role");
            roleNameBean.setValue(roleName);
            main.addWebBean(roleNameBean);
        }

        if (userName != null) {
            WebBeanValue userNameVal = new WebBeanValue(context);
            userNameVal.setName("userName");
            userNameVal.setCaption("User Name");
            userNameVal.setValue(userName);
            main.addWebBean(userNameVal);
        }

        // create group for params acl
        Group editPermissionGroup = new Group(context);
        editPermissionGroup.setName("editPermissionGroup");
        editPermissionGroup.setCaption("ACL_Edit_Permission_Group");

        main.addWebBean(editPermissionGroup);

        SelectOne permissionList = new SelectOne(context);
        permissionList.setName("permissionList");
        // Labels and values are the same strings, so the selected value is the full class name or
        // the custom placeholder. It is bound to the "type" property of the edited object.
        permissionList.setLabels(permissionTypes);
        permissionList.setValues(permissionTypes);
        permissionList.setPropertyName("type");
        permissionList.setCaption("ACL_PermissionType");

        editPermissionGroup.addWebBean(permissionList);

        // Finds the index of the current type in the list. For example,
        // "org.ixretia.security.perm.WSInvokePermission" stops at i = 16. A class name not in the
        // array runs i to 22, the array length.
        int i;
        for (i = 0; i < permissionTypes.length; i++) {
            String permissionType = permissionTypes[i];
            if (permissionType.equals(wrappedPermission.getType())) {
                break;
            }
        }
        // in case it is not in list
        if (i >= permissionTypes.length) {
            wrappedPermission.newType = wrappedPermission.getType();
            permissionList.setDefaultValue(permissionTypes[0]);
        }

        Input permissionInput = new Input(context);
        permissionInput.setName("permisiionInput");
        permissionInput.setCaption("ACL_CustomPermissionType");
        // Bound to newType, the free-text type that is used only when the list shows the custom
        // placeholder.
        permissionInput.setPropertyName("newType");

        editPermissionGroup.addWebBean(permissionInput);

        Input objectIdInput = new Input(context);
        objectIdInput.setName("objectIdInput");
        objectIdInput.setCaption("ACL_ObjectID");
        objectIdInput.setPropertyName("name");

        editPermissionGroup.addWebBean(objectIdInput);

        Input actions = new Input(context);
        actions.setName("actionsInput");
        actions.setPropertyName("actions");
        actions.setCaption("ACL_Actions");

        editPermissionGroup.addWebBean(actions);

        Control control = new Control(context);
        control.setLabel("GL_Back");
        // Back targets one level below the current session stack depth, leaving this task without
        // saving.
        control.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        control.setName("back");
        main.addWebBean(control);

        Control savePermission = new Control(context);
        savePermission.setName("savePermission");
        savePermission.setLabel("GL_Save");
        savePermission.setActionName(ACTION_SAVE);
        main.addWebBean(savePermission);

        if (oldWrappedPermission != null) {
            Control removePermission = new Control(context);
            removePermission.setName("removePermission");
            removePermission.setLabel("ACL_Remove_Permission");
            removePermission.setActionName(ACTION_REMOVE);
            main.addWebBean(removePermission);
        }

        // Binding the form to wrappedPermission before parse lets parse copy the submitted values
        // into it.
        form.initialize(context, wrappedPermission);

        try {
            form.parse(context);
            // Type rules for save and remove. The custom placeholder with no typed name is
            // rejected. A typed name together with a listed class is rejected as ambiguous. A
            // typed name with the placeholder becomes the real type.
            if (ACTION_SAVE.equals(action) || ACTION_REMOVE.equals(action)) {
                if (wrappedPermission.newType == null && permissionTypes[0].equals(wrappedPermission.getType())) {
                    ErrorBean errorBean = new ErrorBean(context);
                    errorBean.setErrorMessage("Permission type can't be null.");
                    errorBean.setDisableBackButton(true);
                    container.getMainGroup().addWebBean(errorBean);

                    // The form is rebound so the page shows the user's entries again with the
                    // error, and no policy change is made.
                    form.initialize(context, wrappedPermission);
                    return;
                }

                if (wrappedPermission.newType != null && !permissionTypes[0].equals(wrappedPermission.getType())) {
                    ErrorBean errorBean = new ErrorBean(context);
                    errorBean.setErrorMessage("Set only one permission type.");
                    errorBean.setDisableBackButton(true);
                    container.getMainGroup().addWebBean(errorBean);

                    form.initialize(context, wrappedPermission);
                    return;
                }
                if (wrappedPermission.newType != null && permissionTypes[0].equals(wrappedPermission.getType())) {
                    wrappedPermission.setType(wrappedPermission.newType);
                }
            }

            if (ACTION_SAVE.equals(action)) {
                // Converting once before any policy call means that if the conversion throws, the
                // catch reports it while the role and user grants are still unchanged.
                wrappedPermission.toPermission();
                // the new permission is added again after removing the old one, in case both are equal
                if (roleName != null) {
                    policyManagement.addPermissionToRole(roleName, wrappedPermission.toPermission());
                    if (oldWrappedPermission != null) {
                        policyManagement.removePermissionFromRole(roleName, oldWrappedPermission.toPermission());
                    }

                    policyManagement.addPermissionToRole(roleName, wrappedPermission.toPermission());

                }
                if (userName != null) {
                    // The user branch follows the same add, remove old, add again order as the
                    // role branch, with the user name wrapped as a WASPPrincipal.
                    policyManagement.addPermission(null, new WASPPrincipal(userName),
                            wrappedPermission.toPermission());
                    if (oldWrappedPermission != null) {
                        policyManagement.removePermission(null, new WASPPrincipal(userName),
                                oldWrappedPermission.toPermission());

                    }
                    policyManagement.addPermission(null, new WASPPrincipal(userName),
                            wrappedPermission.toPermission());

                }

                // Leaving the task is reached only after every policy call succeeds. An exception
                // skips it and lands in the catch, so the page stays open.
                context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
            }

            if (ACTION_REMOVE.equals(action)) {
                // Removal needs the original permission. In add mode it is null, so nothing is
                // removed, and the task still returns.
                if (roleName != null && oldWrappedPermission != null) {
                    policyManagement.removePermissionFromRole(roleName, oldWrappedPermission.toPermission());
                }
                if (userName != null && oldWrappedPermission != null) {
                    policyManagement.removePermission(null, new WASPPrincipal(userName),
                            oldWrappedPermission.toPermission());
                }

                context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
            }

        } catch (Exception e) {
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            errorBean.setDisableBackButton(true);
            container.getMainGroup().addWebBean(errorBean);

            form.initialize(context, wrappedPermission);
            return;
        }
    }
}

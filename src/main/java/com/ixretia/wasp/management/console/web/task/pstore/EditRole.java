/*
 * Shows a form with one role name input and creates a role on the server when the add button is
 * pressed. The name is checked as required in the browser by the button's JavaScript checker and
 * again on the server before PolicyManagement is called. After a successful add the task returns;
 * an empty name raises a WebException instead.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Input;

import org.ixretia.wasp.admin.PolicyManagement;

public class EditRole extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(RemoveRole.class.getName());

    public static String ID = "pstore.EditRole";
    public final static String ACTION_SAVE_ROLE = "ACTION_SAVE_ROLE";
    public final static String ACTION_ADD_ROLE = "ACTION_ADD_ROLE";
    public final static String ACTION_ADD_PERMISSION_ROLE = "ACTION_PERMISSION_ROLE";

    public void processPage() throws WebException {
        Security.initializeLeftMenu(context, container.getLeftGroup());

        String action = request.getParameter("action");

        Group main = container.getMainGroup();

        Group addRoleGroup = new Group(context);
        addRoleGroup.setName("addRoleGroup");
        addRoleGroup.setCaption("ACL_Add_Role");
        main.addWebBean(addRoleGroup);

        Input roleNameInput = new Input(context);
        roleNameInput.setName("inputRoleName");
        roleNameInput.setCaption("ACL_Role_Name");

        addRoleGroup.addWebBean(roleNameInput);

        Control control = new Control(context);
        control.setName("back");
        control.setLabel("GL_Back");
        control.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        addRoleGroup.addWebBean(control);

        Control addRoleControl = new Control(context);
        addRoleControl.setName("addRoleControl");
        addRoleControl.setLabel("ACL_Add_Role");
        addRoleControl.setActionName(ACTION_SAVE_ROLE);
        addRoleControl.addJavaScriptChecker(roleNameInput, "required");
        addRoleGroup.addWebBean(addRoleControl);

        // No data object is bound, so the role name is not copied into a bean. It is read straight
        // from the request using the input's id.
        form.initialize(context, null);

        if (ACTION_SAVE_ROLE.equals(action)) {
            String newRoleName = request.getParameter(roleNameInput.getId());
            // Both a missing and an empty parameter count as no name, covering requests that
            // bypass the JavaScript required check.
            if (newRoleName != null && newRoleName.length() > 0) {
                PolicyManagement pm = (PolicyManagement) dm.getCurrentServer().getApi(PolicyManagement.class);
                // The role is registered by adding a null permission to the new role name.
                pm.addPermissionToRole(newRoleName, null);

            } else {
                // The exception leaves processPage without returning from the task. It is not
                // turned into an ErrorBean on this page.
                throw new WebException("Role name can not be null!");
            }

            context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
        }
    }

}

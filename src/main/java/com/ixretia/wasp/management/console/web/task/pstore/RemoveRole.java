/*
 * Shows a confirmation page for removing a role and, when its remove button posts back, calls
 * removePermissionFromRole for that role and returns from the task. The role name comes from the
 * request or, if the request lacks it, from the local session, so a later postback that carries
 * only the action still knows which role to act on. Policy data is read through the current
 * server's PolicyManagement API.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Iterator;

import org.ixretia.wasp.admin.PolicyManagement;

/**
 * Admistration console Task for removing role
 *
 */
public class RemoveRole extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(RemoveRole.class.getName());

    /**
     * Roles targets this task by ID and passes the selected role under ROLE_NAME.
     */
    public static String ID = "pstore.RemoveRole";
    public static final String ACTION_REMOVE_ROLE = "ACTION_REMOVE_ROLE";
    public static final String ACTION_ADD_ROLE = "ACTION_ADD_ROLE";
    public static String ROLE_NAME = "ROLE_NAME";

    public void processPage() throws WebException {

        Security.initializeLeftMenu(context, container.getLeftGroup());

        String roleName = request.getParameter(ROLE_NAME);
        // When the request has no role name, the value saved by an earlier request to this task is
        // used, and a supplied name overwrites that saved value.
        if (roleName == null) {
            roleName = (String) localSession.getValue(ROLE_NAME);
        }
        else {
            localSession.putValue(ROLE_NAME, roleName);
        }

        PolicyManagement pm = (PolicyManagement)dm.getCurrentServer().getApi(PolicyManagement.class);
        Iterator roleNameList = pm.getRoleNames();

        Group main = container.getMainGroup();

        Group removeRoleGroup = new Group(context);
        removeRoleGroup.setName("removeRoleGroup");
        removeRoleGroup.setCaption("ACL_Remove_Role");
        main.addWebBean(removeRoleGroup);

        WebBeanValue roleNameBean = new WebBeanValue(context);
        roleNameBean.setName("roleName");
        roleNameBean.setCaption("ACL_Role");
        roleNameBean.setValue(roleName);
        removeRoleGroup.addWebBean(roleNameBean);

        Control back = new Control(context);
        back.setName("back");
        back.setLabel("GL_Back");
        // Points the back button one level up the session stack from the current depth.
        back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        removeRoleGroup.addWebBean(back);

        Control control = new Control(context);
        control.setCaption("ACL_Remove_Role");
        control.setName("removeRole");
        control.setLabel("ACL_Remove_Role");
        control.setActionName(ACTION_REMOVE_ROLE);
        removeRoleGroup.addWebBean(control);

        String action = request.getParameter("action");
        if (ACTION_REMOVE_ROLE.equals(action)) {
            // The removal runs before form.initialize below, so the form is still initialized on
            // the same request.
            pm.removePermissionFromRole(roleName, null);
            context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);

        }

        form.initialize(context, roleNameList);
    }
}

/*
 * Lists every role name from PolicyManagement in a sortable table. Each row shows the name with
 * buttons that open the permissions, ACL overview and role-removal tasks for that role, and one
 * button below the table opens EditRole to add a role. Each row button passes the row's role name
 * to its target task under that task's ROLE_NAME key. If reading the role names throws, only an
 * error bean is shown.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Iterator;

import org.ixretia.wasp.admin.PolicyManagement;

/**
 * Admistration console Task for role list handling
 *
 */
public class Roles  extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(Roles.class.getName());

    public static String ID = "pstore.Roles";
    public static final String ACTION_REMOVE_ROLE = "ACTION_REMOVE_ROLE";
    public static final String ACTION_ADD_ROLE = "ACTION_ADD_ROLE";

    public void processPage() throws WebException {

        Security.initializeLeftMenu(context, container.getLeftGroup());

        PolicyManagement pm = (PolicyManagement)dm.getCurrentServer().getApi(PolicyManagement.class);
        Iterator roleNameList = null;

        try {
            // Any exception from the policy API ends the page here with an error bean and a form
            // initialized without data, so none of the list beans are built.
            roleNameList = pm.getRoleNames();
        } catch (Exception e) {
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            container.getMainGroup().addWebBean(errorBean);
            form.initialize(context, null);
            return;
        }

        Group main = container.getMainGroup();

        SortedGroupList roleList = new SortedGroupList(context);
        // The property name "." is used for sorting, for the displayed value and for every row
        // parameter, so each of them refers to the row's role name itself.
        roleList.setDefaultSortingField(".");
        roleList.setName("roleList");
        main.addWebBean(roleList);

        WebBeanValue value = new WebBeanValue(context);
        value.setName("role");
        value.setCaption("ACL_Role");
        value.setPropertyName(".");
        roleList.addPaternWebBean(value);

        Control roleACL = new Control(context);
        roleACL.addPropertyParameter(UserAcl.ROLE_NAME, ".");
        roleACL.setLabel("ACL_Permissions");
        roleACL.setName("roleACL");
        roleACL.setTargetTaskId(UserAcl.ID);
        roleList.addPaternWebBean(roleACL);

        Control aclOverviewControl = new Control(context);
        aclOverviewControl.setName("userAclOverview");
        aclOverviewControl.setLabel("ITM_ACL_overview");
        aclOverviewControl.setTargetTaskId(UserOverviewAcl.ID);
        aclOverviewControl.addPropertyParameter(UserOverviewAcl.ROLE_NAME, ".");
        // The ACL overview button stays in each row but is disabled whenever the current server is
        // not secure.
        aclOverviewControl.setDisabled(!dm.getCurrentServer().isSecure());
        roleList.addPaternWebBean(aclOverviewControl);

        Control del = new Control(context);
        del.addPropertyParameter(RemoveRole.ROLE_NAME, ".");
        del.setName("delRoleControl");
        del.setLabel("ITM_Delete");
        del.setTargetTaskId(RemoveRole.ID);
        roleList.addPaternWebBean(del);

        Control addRole = new Control(context);
        addRole.setActionName(ACTION_ADD_ROLE);
        addRole.setName("addRole");
        addRole.setTargetTaskId(EditRole.ID);
        addRole.setLabel("ACL_Add_Role");
        main.addWebBean(addRole);

        // The role-name iterator is the data source that fills the pattern beans once per row.
        form.initialize(context, roleNameList);
    }
}

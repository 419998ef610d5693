/*
 * Builds a console page that lists every role known to the policy store and lets a single user be
 * granted or revoked each role. processPage resolves the user name from the request or the local
 * session and applies any requested grant or revoke. It then reads the user's permissions and
 * checks, for each role name, whether those permissions imply that role. The resulting RoleEntry
 * rows feed a sorted list whose conditional bean shows a revoke control for granted roles and a
 * grant control otherwise. Both controls carry their action name and the row's role name. A
 * failure while granting or revoking replaces the list with an error bean.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.ConditionalWebBean;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.Iterator;

import org.idoox.security.WASPPrincipal;
import org.ixretia.security.perm.WASPRole;
import org.ixretia.wasp.admin.PolicyManagement;

/**
 * Displays roles granted to user.
 */
public class UserRoles extends SecureDomainConsoleTask {
    /**
     * Task identifier
     */
    public final static String ID = "pstore.UserRoles";
    public final static String USER_NAME = "USER_NAME";

    public final static String ACTION_ADD = "ACTION_ADD";
    public final static String PERMISSION_NAME = "PERMISSION_NAME";
    public final static String ACTION_REMOVE = "ACTION_REMOVE";
    /**
     * Request parameter carrying the role of a grant or revoke row; the controls fill it from the
     * row's roleName property.
     */
    public final static String ROLE_PARAM = "ROLE_PARAM";
    public final static String ROLE_NAME = "ROLE_NAME";

    protected static Category cat = Category.getCategory(UserRoles.class.getName());

    /**
     * Data for role granted to user list.
     */
    public class RoleEntry {

        /**
         * Shown in the list, used as its sort field and as the ROLE_PARAM value of the row's
         * controls.
         */
        String roleName;
        /**
         * True when the user's permissions imply this role; the conditional bean uses it to choose
         * revoke over grant.
         */
        boolean granted;

        public RoleEntry(String roleName, boolean granted) {
            this.roleName = roleName;
            this.granted = granted;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public boolean isGranted() {
            return granted;
        }

        public void setGranted(boolean granted) {

            this.granted = granted;
        }

    }

    /**
     * @see com.ixretia.wasp.management.console.web.task.ConsoleTask#processPage()
     */
    public void processPage() throws WebException {
        Security.initializeLeftMenu(context, container.getLeftGroup());
        // Set the user name to the localsession
        String userName = request.getParameter(USER_NAME);
        if (userName == null) { // nothing set, try to lookup it in local session
            userName = (String) localSession.getValue(USER_NAME);
        }
        localSession.putValue(USER_NAME, userName);

        // Read only from the request, never from the session, so a grant or revoke applies only to
        // the role posted with it.
        String actionRole = request.getParameter(ROLE_PARAM);

        // The second argument passes whether the current server is secure along with the requested
        // API type.
        PolicyManagement policyManagement = (PolicyManagement) dm.getCurrentServer().getApi(PolicyManagement.class,
                dm.getCurrentServer().isSecure());

        String action = context.getParams().getParameter("action");
        try {
            // Each change needs both a role and a user; a request missing either skips the change
            // and the page is simply rendered.
            if (ACTION_ADD.equals(action) && actionRole != null && userName != null) { // grant role
                policyManagement.addPermission(null, new WASPPrincipal(userName), new WASPRole(actionRole));
            }
            if (ACTION_REMOVE.equals(action) && actionRole != null && userName != null) {
                policyManagement.removePermission(null, new WASPPrincipal(userName), new WASPRole(actionRole));
            }

        } catch (Exception ex) {
            // On any failure the error is logged and shown, and the form is initialized with no
            // rows, so the role list is not rendered for this request.
            cat.error("Unable to grant/revoke role: ", ex);
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(ex);
            container.getMainGroup().addWebBean(errorBean);
            form.initialize(context, null);
            return;
        }
        PermissionCollection permissionCollection = null;
        // Without a user name from the request or the session the page cannot be built, so the
        // call is rejected.
        if (userName != null) {
            permissionCollection = policyManagement.getPrincipalPermissions(null, new WASPPrincipal(userName));
        } else {
            // no user selected. Throw error
            throw new WebException("Illegal page call!");
        }
        Group main = container.getMainGroup();
        // all possible roles
        Iterator roleNameList = policyManagement.getRoleNames();
        ArrayList roleEntries = new ArrayList();
        while (roleNameList.hasNext()) {
            String name = (String) roleNameList.next();
            boolean granted = false;
            // A null collection leaves every role ungranted; implies is used, so a role reads as
            // granted whenever the collection implies it, not only when it was added directly.
            if (permissionCollection != null) {
                granted = permissionCollection.implies(new WASPRole(name));
            }
            roleEntries.add(new RoleEntry(name, granted));
        }
        if (userName != null) {
            WebBeanValue nameBean = new WebBeanValue(context);
            nameBean.setCaption("User Name");
            nameBean.setName("name");
            nameBean.setValue(userName);
            main.addWebBean(nameBean);
            SortedGroupList usersList = new SortedGroupList(context);
            usersList.setName("usersGroupList");
            usersList.setCaption("Users");
            // Rows are RoleEntry objects, so "roleName" resolves through getRoleName and the list
            // is sorted by role name.
            usersList.setDefaultSortingField("roleName");
            main.addWebBean(usersList);
            WebBeanValue roleNameVal = new WebBeanValue(context);
            roleNameVal.setPropertyName("roleName");
            roleNameVal.setCaption("ACL_Role");
            usersList.addPaternWebBean(roleNameVal);

            // webbeans for grant/revoke actions
            Control addPerm = new Control(context);
            addPerm.setName("addPerm");
            addPerm.setCaption("Grant");
            addPerm.setLabel("ACL_grant");
            addPerm.setActionName(ACTION_ADD);
            // Fills ROLE_PARAM from the row's roleName, which processPage reads back as actionRole
            // on the next request.
            addPerm.addPropertyParameter(ROLE_PARAM, "roleName");
            // revoke action
            Control removePerm = new Control(context);
            removePerm.setName("removePerm");
            removePerm.setCaption("Revoke");
            removePerm.setLabel("ACL_revoke");
            removePerm.setActionName(ACTION_REMOVE);
            removePerm.addPropertyParameter(ROLE_PARAM, "roleName");
            // Chosen per row on the granted flag: a granted role shows the revoke control and any
            // other role shows the grant control, so each row offers only one of the two actions.
            ConditionalWebBean cond = new ConditionalWebBean(context);
            cond.setConditionProperty("granted");
            cond.setFalseWebBean(addPerm);
            cond.setTrueWebBean(removePerm);
            usersList.addPaternWebBean(cond);
            // back button
            Control back = new Control(context);
            back.setLabel("GL_Back");
            // go one page back
            back.setTargetDepth((context.getSessionStack().getCurrentDepth() - 1));
            main.addWebBean(back);
            // form is simple one, since it has only one group.
            // this group list roleEntries
            form.initialize(context, roleEntries);
        } else {
            throw new WebException("Illegal page call!");
        }
    }
}

/*
 * Shows which of a fixed set of nine permissions a user or role holds and lets the operator grant
 * or revoke each one. processPage takes the user or role name from the request or the session and
 * fetches a PolicyManagement API from the current server. It then applies any pending add or
 * remove action and reads that principal's or role's permission collection. Each entry of
 * PERMISSIONS is tested against the collection by implies and by element equality, and that choice
 * yields a disabled label, a grant button or a revoke button. A failure in any server call shows
 * an error bean and ends the page early.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.wasp.management.console.web.util.Server;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.WebBeanValue;

import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.idoox.security.WASPPrincipal;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.security.perm.WASPDeployPermission;
import org.ixretia.security.perm.WASPGetPermission;
import org.ixretia.security.perm.WSBManagePermission;
import org.ixretia.security.perm.WSConfigPermission;
import org.ixretia.security.perm.WSMonitoringPermission;
import org.ixretia.security.perm.WSStatePermission;
import org.ixretia.wasp.admin.PolicyManagement;

/**
 * This task displays all supported Permissions and all granted
 * Permisions for specified user or role. It also enables granting/revoking permisions
 * 
 * @see UserDetail
 * 
 */
public class UserAcl extends SecureDomainConsoleTask {
	protected static Category cat = Category.getCategory(UserAcl.class.getName());

	public static String ID = "pstore.UserAcl";
	/**
	 * User name param
	 */
	public static final String USER_NAME = "USER_NAME";

	/**
	 * Action to add permission
	 */
	public static final String ACTION_ADD = "ACTION_ADD";

	/**
	 * Action to remove permission
	 */
	public static final String ACTION_REMOVE = "ACTION_REMOVE";

	/**
	 * name of permission parameter
	 */
	public static final String PERMISSION_NAME = "PERMISSION_NAME";

	/**
	 * all supported permissions
	 */
	private final static Permission[] PERMISSIONS = {
			new WASPDeployPermission(),
			new WASPGetPermission("*"),
			new WSConfigPermission("*", 1),
			new WSConfigPermission("*", 3),
			new WSStatePermission("*", 31),
			new WSMonitoringPermission("*", 15),
			new WSBManagePermission("*", 3),
			new ACLPermission("all", 3),
			new PStorePermission("all", 3) };

	/**
	 * names assigned to permission classes
	 */
	private final static String[] PERMISSION_NAMES = { "deploy", "getPackage",
			"getService", "manageServiceProperties", "serviceStateManagement",
			"monitorEndpoint", "manageEndpoint", "acl", "pstore" };

	/**
	 * map of names and permission classes
	 */
	public static final Map names2permissions = new HashMap();

	static {
		// PERMISSION_NAMES, PERMISSIONS and PERMISSION_CAPTIONS are parallel arrays where index i
		// of each describes one permission, so their order must match; if PERMISSIONS were shorter
		// than PERMISSION_NAMES this static initializer would throw.
		for (int i = 0; i < PERMISSION_NAMES.length; i++) {
			// Keys are the names the grant and revoke buttons send back as PERMISSION_NAME; a name
			// not in the map makes get return null.
			names2permissions.put(PERMISSION_NAMES[i], PERMISSIONS[i]);
		}
	}

	/**
	 * captions of permission classes
	 */
	private final static String[] PERMISSION_CAPTIONS = { "Deploy",
			"Get Packages", "Get Services Instance Info",
			"Manage Service Instances Properties",
			"Service Instances State Management", "Monitor Service Enpoints",
			"Manage Service Enpoints", "Manage ACLs", "Manage PStore" };

	/**
	 * This is an instance field filled in by processPage; it is cleared before each call marks it.
	 */
	private boolean[] TRUE_PERMISSIONS = { false, false, false, false, false,
			false, false, false, false };

	/**
	 * Role name param
	 */
	public static String ROLE_NAME = "ROLE_NAME";

	/**
	 * The pending action runs before the permission lookup, so the rows rendered on this request
	 * already reflect a grant or revoke made by the same request.
	 */
	public void processPage() throws WebException {
		Security.initializeLeftMenu(context, container.getLeftGroup());

		// get User Name param or session attribute
		String userName = request.getParameter(USER_NAME);
		// A request parameter takes precedence; otherwise the value stored by an earlier request
		// is reused, so follow-up requests that omit the name still address the same user.
		if (userName == null) {
			userName = (String) localSession.getValue(USER_NAME);
		}
		// Written back unconditionally, including a null, so the session always holds the name
		// this request resolved.
		localSession.putValue(USER_NAME, userName);

		// get Role Name param or session attribute
		String roleName = request.getParameter(ROLE_NAME);
		if (roleName == null) {
			roleName = (String) localSession.getValue(ROLE_NAME);
		}
		localSession.putValue(ROLE_NAME, roleName);

		// get policy management reference
		PolicyManagement policyManagement = null;
		try {
			Server server = dm.getCurrentServer();
			policyManagement = (PolicyManagement) server.getApi(PolicyManagement.class, dm.getCurrentServer().isSecure());
		} catch (Exception e) {
			// Each failure branch logs, shows the exception in an ErrorBean, resets the id
			// generator before adding it, initializes the form with no data and returns, so
			// nothing below it runs.
			cat.error("Unable to get secure service", e);
			ErrorBean errorBean = new ErrorBean(context);
			errorBean.setException(e);
			context.resetIdGenerator();
			container.getMainGroup().addWebBean(errorBean);
			form.initialize(context, null);
			return;
		}

		// invoke pending action
		String action = context.getParams().getParameter("action");
		// The action comes from the context parameters, not the raw request; any other value,
		// including null, skips straight to the permission lookup.
		try {
			if (ACTION_ADD.equals(action)) {
				String permission = request.getParameter(PERMISSION_NAME);
				// grant permission to user or role
				if (userName != null) {
					// When both names are set, the permission is granted to the user and then also
					// to the role.
					policyManagement.addPermission(null, new WASPPrincipal(userName), (Permission) names2permissions
							.get(permission));
				}
				if (roleName != null) {
					policyManagement.addPermissionToRole(roleName, (Permission) names2permissions.get(permission));
				}
			} else if (ACTION_REMOVE.equals(action)) {
				String permission = request.getParameter(PERMISSION_NAME);
				// revoke permission from user or role
				if (userName != null) {
					policyManagement.removePermission(null, new WASPPrincipal(userName), (Permission) names2permissions
							.get(permission));
				}
				if (roleName != null) {
					policyManagement.removePermissionFromRole(roleName, (Permission) names2permissions.get(permission));
				}
			}
		} catch (Exception e) {
			cat.error("Unable to grant/revoke permission", e);
			ErrorBean errorBean = new ErrorBean(context);
			errorBean.setException(e);
			context.resetIdGenerator();
			container.getMainGroup().addWebBean(errorBean);
			form.initialize(context, null);
			return;
		}

		// get permission collection
		PermissionCollection permissionCollection = null;
		try {
			if (userName != null) {
				permissionCollection = policyManagement.getPrincipalPermissions(null, new WASPPrincipal(userName));
			}
			// The role lookup runs second, so when both names are present the role's collection
			// replaces the user's.
			if (roleName != null) {
				permissionCollection = policyManagement.getRolePermissions(roleName);
			}
		} catch (Exception e) {
			cat.error("Unable to get permisssions:", e);
			ErrorBean errorBean = new ErrorBean(context);
			errorBean.setException(e);
			context.resetIdGenerator();
			container.getMainGroup().addWebBean(errorBean);
			form.initialize(context, null);
			return;
		}

		Group main = container.getMainGroup();

		//add caption & name
		if (userName != null) {
			// The user caption is checked first, so it is the one shown when both names are set.
			WebBeanValue nameBean = new WebBeanValue(context);
			nameBean.setCaption("User Name");
			nameBean.setName("name");
			nameBean.setValue(userName);
			main.addWebBean(nameBean);
		} else if (roleName != null) {
			WebBeanValue nameBean = new WebBeanValue(context);
			nameBean.setCaption("Role Name");
			nameBean.setName("role");
			nameBean.setValue(roleName);
			main.addWebBean(nameBean);
		} else {
			// Reached only when neither the request nor the session supplied a name; by then no
			// action or lookup has run, because every guard above was false.
			throw new WebException("Illegal page call!");
		}

		// mark permissions implied by the collection; no collection means no permissions
		Arrays.fill(TRUE_PERMISSIONS, false);
		// An empty Permissions keeps secCol non-null, so the element loop below finds nothing when
		// no collection was returned and every row gets a grant button.
		PermissionCollection secCol = new Permissions();
		if (permissionCollection != null) {
			secCol = permissionCollection;

			for (int i = 0; i < PERMISSIONS.length; i++) {
				// implies also counts permissions covered by a broader grant, not just exact
				// entries.
				if (secCol.implies(PERMISSIONS[i])) {
					TRUE_PERMISSIONS[i] = true;
				}
			}
		}

		// create web beans for each permission and check if it is granted
		Group permGroup = new Group(context);
		permGroup.setName("permissionGroup");
		permGroup.setCaption("Permissions");
		main.addWebBean(permGroup);
		for (int i = 0; i < PERMISSION_NAMES.length; i++) {
			Group permissionGroup = new Group(context);
			permissionGroup.setName("permission");
			permGroup.addWebBean(permissionGroup);

			WebBeanValue value = new WebBeanValue(context);
			value.setName("permissionName");
			value.setValue(PERMISSION_CAPTIONS[i]);
			permissionGroup.addWebBean(value);

			// hasPermission is true only when an element of the collection equals this permission
			// exactly, in contrast to TRUE_PERMISSIONS, which also counts implied ones.
			boolean hasPermission = false;
			// "manual" permissions
			for (Enumeration permEnum = secCol.elements(); permEnum.hasMoreElements();) {
				Permission perm = (Permission) permEnum.nextElement();
				if (PERMISSIONS[i].equals(perm)) {
					hasPermission = true;
					break;
				}
			}

			//permission is not directly granted but is implies by another, 
			// add label
			Control control;
			// An entry held only through a broader grant has TRUE_PERMISSIONS true and
			// hasPermission false, so it gets a disabled ACL_implied label and cannot be revoked
			// here. An entry with no implying grant gets ACL_revoked with ACTION_ADD. An entry
			// that is implied and also directly present gets ACL_granted with ACTION_REMOVE.
			if (!hasPermission && TRUE_PERMISSIONS[i]) {
				control = new Control(context);
				control.setName(PERMISSION_NAMES[i]);
				control.setLabel("ACL_implied");
				control.setDisabled(true);
				permissionGroup.addWebBean(control);
			} else {
				// add grant or revoke button as appropriate
				control = new Control(context);
				control.setName(PERMISSION_NAMES[i]);
				control.addParameter(USER_NAME, userName);
				// This is the map key that names2permissions resolves back into a Permission when
				// the action returns to this page.
				control.addParameter(PERMISSION_NAME, PERMISSION_NAMES[i]);
				if (!TRUE_PERMISSIONS[i]) {
					control.setLabel("ACL_revoked");
					control.setActionName(ACTION_ADD);
				} else {
					control.setLabel("ACL_granted");
					control.setActionName(ACTION_REMOVE);
				}
				permissionGroup.addWebBean(control);
			}
		}

		Control back = new Control(context);
		// Targeting one level below the current session stack depth returns to the task that
		// opened this page.
		back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
		back.setLabel("GL_Back");
		main.addWebBean(back);

		// add control to group/acl overview
		Control permissionOverviewControl = new Control(context);
		// Each name is forwarded only when present, so the overview task opens on the same user or
		// role.
		permissionOverviewControl.setName("permissionOverviewControl");
		if (roleName != null) {
			permissionOverviewControl.addParameter(ROLE_NAME, roleName);
		}
		if (userName != null) {
			permissionOverviewControl.addParameter(USER_NAME, userName);
		}
		permissionOverviewControl.setLabel("ITM_ACL_overview");
		permissionOverviewControl.setTargetTaskId(UserOverviewAcl.ID);
		main.addWebBean(permissionOverviewControl);

		// The form gets no data object because every value was set directly on the beans above.
		form.initialize(context, null);
	}
}

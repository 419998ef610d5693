/*
 * Lists and edits, in the management console, who holds one permission, given by class name,
 * object name and actions. processPage takes these three values from the request or, when absent,
 * from the local session, builds the permission by reflection in createPermission, and asks
 * PolicyManagement which principals hold it. Each user from the user store, and each role when the
 * server implies ACL_ROLE_PERMISSION, becomes a row marked granted or not. The rows reach the form
 * through a Wrapper whose getters match the list property names. After the form is built, a grant
 * or revoke request changes the policy once per comma-separated action and redirects back to this
 * same task.
 */
package com.ixretia.wasp.management.console.web.task.applications;

import com.ixretia.wasp.dd.DescriptorConverter;
import com.ixretia.wasp.management.console.web.data.UserACLWrapper;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.ConditionalWebBean;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.lang.reflect.Constructor;
import java.security.AccessControlException;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.idoox.security.WASPPrincipal;
import org.idoox.util.RuntimeWrappedException;
import org.ixretia.security.perm.ACLPermission;
import org.ixretia.security.policy.PrincipalEntries;
import org.ixretia.wasp.admin.PolicyManagement;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

/**
 * Task used for controlling permission assigned to roles and users
 */
public class UsersACLTask extends ApplicationsTask
{
    /**
     * Task id that grant and revoke redirect to, so the page is rebuilt by this same class.
     */
    public static String ID = "applications.UsersACLTask";

    /**
     * PERMISSION_TYPE and ACTIONS are read as request parameters and also used as local session
     * keys; OBJECT and OBJECT_ID are only session keys, because the request is read with "Object"
     * and "ObjectID".
     */
    public static final String PERMISSION_TYPE = "PERMISSION_TYPE";
    public static final String OBJECT_ID = "OBJECT_ID";
    public static final String OBJECT = "OBJECT";
    public static final String ACTIONS = "ACTION";
    public static final String ACTION_GRANT = "ACTION_GRANT";
    public static final String ACTION_REVOKE = "ACTION_REVOKE";
    public static final String ROLE_NAME = "ROLE_NAME";
    /**
     * Checked twice against the current server: once before loading role rows and once before
     * adding the roles list, so roles are shown only when both checks pass.
     */
    public final Permission ACL_ROLE_PERMISSION = new ACLPermission("role", 2);

    public void processPage() throws WebException
    {
        try
        {
            // If the parent page setup fails, only an error bean is shown and the form gets a null
            // bean; nothing below runs.
            super.processPage();
        }
        catch (WebException e)
        {
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            context.resetIdGenerator();
            container.getMainGroup().addWebBean(errorBean);
            form.initialize(context, null);
            return;
        }

        String action = request.getParameter("action");


        // Both server APIs are requested in the same secure or plain mode as the current server.
        PolicyManagement policyManagement = (PolicyManagement) dm.getCurrentServer().getApi(PolicyManagement.class, dm.getCurrentServer().isSecure());

        PStoreService pstore = (PStoreService) dm.getCurrentServer().getApi(PStoreService.class, dm.getCurrentServer().isSecure());

        UserStoreProxy userStoreProxy = new UserStoreProxy(pstore);

        Object object = request.getParameterAsObject("Object");
        String objectId = request.getParameter("ObjectID");
        String permissionType = request.getParameter(PERMISSION_TYPE);
        String actions = request.getParameter(ACTIONS);

        // A value in the request wins and is stored in the session; a request that omits it reuses
        // the stored one, so later requests keep pointing at the same permission.
        if (object == null)
        {
            object = localSession.getValue(OBJECT);
        }
        else
        {
            localSession.putValue(OBJECT, object);
        }

        if (objectId == null)
        {
            objectId = (String) localSession.getValue(OBJECT_ID);
        }
        else
        {
            localSession.putValue(OBJECT_ID, objectId);
        }
        if (permissionType == null)
        {
            permissionType = (String) localSession.getValue(PERMISSION_TYPE);
        }
        else
        {
            localSession.putValue(PERMISSION_TYPE, permissionType);
        }
        if (actions == null)
        {
            actions = (String) localSession.getValue(ACTIONS);
        }
        else
        {
            localSession.putValue(ACTIONS, actions);
        }

        // Only the object id is required here; the permission type and actions may stay null and
        // are passed on as null.
        if (objectId == null)
        {
            throw new WebException("Error in page call: objectId is NULL!");
        }
        Group main = container.getMainGroup();
        // put/display the current object
        Group objectInfoGroup = new Group(context);
        objectInfoGroup.setName("objectInfoGroup");
        objectInfoGroup.setCaption("ACL_Permission_Detail");
        main.addWebBean(objectInfoGroup);

        WebBeanValue objectIdValue = new WebBeanValue(context);
        objectIdValue.setName("objectIdValue");
        objectIdValue.setCaption("ACL_PermissionName");
        objectIdValue.setValue(objectId);
        objectInfoGroup.addWebBean(objectIdValue);

        WebBeanValue permissionTypeVal = new WebBeanValue(context);
        permissionTypeVal.setName("permissionTypeVal");
        permissionTypeVal.setCaption("ACL_PermissionType");
        permissionTypeVal.setValue(permissionType);
        objectInfoGroup.addWebBean(permissionTypeVal);

        // Each comma-separated action is decoded by DescriptorConverter only for display; the raw
        // tokens in actionsArray are what grant and revoke use later.
        String[] actionsArray = null;
        if (actions != null)
        {
            actionsArray = getActions(actions);
            DescriptorConverter.NameHolder nameHolder = new DescriptorConverter.NameHolder();
            for (int i = 0; i < actionsArray.length; i++)
            {
                DescriptorConverter.decodeName(actionsArray[i], nameHolder);
                WebBeanValue actionVal = new WebBeanValue(context);
                actionVal.setName("actionVal");
                actionVal.setCaption("ACL_PermissionAction");
                actionVal.setValue(nameHolder.name);
                objectInfoGroup.addWebBean(actionVal);
            }
        }
        else
        {
            // action is null
            actionsArray = new String[1];
            // A single null entry lets the grant and revoke loops still run once; createPermission
            // then builds the permission from the name alone.
            actionsArray[0] = null;
        }
        HashSet grantedUserNames = new HashSet();
        Wrapper wrapper = null;
        try
        {
            // create the wrapped user, role list
            ArrayList wrappedUserList = new ArrayList();
            ArrayList wrappedRolesList = new ArrayList();
            wrapper = new Wrapper(wrappedUserList, wrappedRolesList);

            // Built from the whole actions string, so "read, write" is one constructor argument
            // here, while grant and revoke build one permission per token.
            Permission permission = createPermission(permissionType, objectId, actions);
            // Granted principals are compared by name to decide whether a user holds the
            // permission; owning principals, compared as WASPPrincipal objects, decide whether
            // that grant is the user's own rather than inherited.
            PrincipalEntries grantedUsers = policyManagement.getPrincipalEntries(permission);
            PrincipalEntries owningUsers = policyManagement.getPrincipalsOwningPermission(permission);
            HashSet permUsers = new HashSet();
            if (owningUsers != null)
            {
                while (owningUsers.hasNext())
                {
                    permUsers.add(owningUsers.next());
                }
            }

            while (grantedUsers.hasNext())
            {
                Principal princ = (Principal) grantedUsers.next();
                grantedUserNames.add(princ.getName());
            }
            String[] userIds = userStoreProxy.getUserIds();

            // Example: a uid found both by name among granted principals and in permUsers gives
            // (granted, not inherited); a uid found only among granted names gives (granted,
            // inherited); any other uid gives (not granted, not inherited).
            for (int i = 0; i < userIds.length; i++)
            {
                String uid = userIds[i];
                boolean roleInherited = true;
                if (permUsers.contains(new WASPPrincipal(uid)))
                {
                    roleInherited = false;
                }
                boolean contains = grantedUserNames.contains(uid);
                if (grantedUsers != null && contains)
                {
                    wrappedUserList.add(new UserACLWrapper(context, uid, true, roleInherited));
                }
                else
                {
                    wrappedUserList.add(new UserACLWrapper(context, uid, false, false));
                }
            }
            // Role rows are loaded only when the server implies the role ACL permission; otherwise
            // wrappedRolesList stays empty.
            if (dm.getCurrentServer().implies(ACL_ROLE_PERMISSION))
            {
                dm.getCurrentServer().clearCache(context);
                for (Iterator roleIter = policyManagement.getRoleNames(); roleIter.hasNext();)
                {
                    String role = (String) roleIter.next();
                    // A role counts as granted when its collection implies the permission. It
                    // counts as not inherited only when some element equals the permission
                    // exactly. So a role holding a broader permission that implies this one shows
                    // as granted but inherited.
                    PermissionCollection wrappedPermissionCollection = policyManagement.getRolePermissions(role);
                    Permission myPerm = createPermission(permissionType, objectId, actions);
                    boolean granted = false;
                    if (wrappedPermissionCollection != null)
                    {
                        granted = wrappedPermissionCollection.implies(myPerm);
                    }
                    boolean inherited = true;

                    if (wrappedPermissionCollection != null)
                    {
                        Enumeration enumeration = wrappedPermissionCollection.elements();
                        while (enumeration.hasMoreElements())
                        {
                            Permission perm = (Permission) enumeration.nextElement();
                            if (perm.equals(permission))
                            {
                                inherited = false;
                            }
                        }
                    }
                    wrappedRolesList.add(new UserACLWrapper(context, role, granted, inherited));
                }
            }
        }
        catch (AccessControlException e)
        {
            // An access failure while reading the policy stops the page: the error is shown and
            // the form is initialized with no bean, so no lists are filled.
            ErrorBean err = new ErrorBean(context);
            err.setName("error");
            err.setCaption("Error");
            err.setException(e);
            main.addWebBean(err);
            form.initialize(context, null);
            return;
        }
        // wrapper created

        SortedGroupList usersList = new SortedGroupList(context);
        // The list reads the wrappedUserList property of the Wrapper given to form.initialize; the
        // pattern beans read name and label from each row.
        usersList.setName("usersGroupList");
        usersList.setPropertyName("wrappedUserList");
        usersList.setCaption("Users");
        usersList.setDefaultSortingField("name");
        main.addWebBean(usersList);

        WebBeanValue userName = new WebBeanValue(context);
        userName.setPropertyName("name");
        userName.setCaption("User");
        usersList.addPaternWebBean(userName);

        WebBeanValue permissionState = new WebBeanValue(context);
        permissionState.setPropertyName("label");
        permissionState.setName("permissionState");
        permissionState.setCaption("ACL_State");
        usersList.addPaternWebBean(permissionState);


        // The user's name is sent as the "name" request parameter, which processPage reads back as
        // userId.
        Control addPerm = new Control(context);
        addPerm.setName("addPerm");
        addPerm.setCaption("Grant");
        addPerm.setLabel("ACL_grant");
        addPerm.setActionName(ACTION_GRANT);
        addPerm.addPropertyParameter("name", "name");
        // this control is associated if the rights are not granted to
        // the user
        Control removePerm = new Control(context);
        removePerm.setName("removePerm");
        removePerm.setCaption("Revoke");
        removePerm.setLabel("ACL_revoke");
        removePerm.setActionName(ACTION_REVOKE);
        removePerm.addPropertyParameter("name", "name");
        // this control is associated if the rights are  granted to the user

        ConditionalWebBean cond = new ConditionalWebBean(context);
        // The row's "set" property picks the control: revoke when true, grant when false.
        cond.setConditionProperty("set");
        cond.setTrueWebBean(removePerm);
        cond.setFalseWebBean(addPerm);
        usersList.addPaternWebBean(cond);

        if (dm.getCurrentServer().implies(ACL_ROLE_PERMISSION))
        {
            Group roleListDescriptionGroup = new Group(context);
            roleListDescriptionGroup.setName("roleListDescriptionGroup");
            main.addWebBean(roleListDescriptionGroup);

            SortedGroupList rolesGroupList = new SortedGroupList(context);
            rolesGroupList.setName("rolesGroupList");
            rolesGroupList.setPropertyName("wrappedRolesList");
            rolesGroupList.setCaption("Roles");
            rolesGroupList.setDefaultSortingField("name");
            main.addWebBean(rolesGroupList);

            WebBeanValue roleNameVal = new WebBeanValue(context);
            roleNameVal.setPropertyName("name");
            roleNameVal.setCaption("Role");
            rolesGroupList.addPaternWebBean(roleNameVal);

            WebBeanValue permissionRoleState = new WebBeanValue(context);
            permissionRoleState.setPropertyName("label");
            permissionRoleState.setName("permissionRoleState");
            permissionRoleState.setCaption("ACL_State");
            rolesGroupList.addPaternWebBean(permissionRoleState);

            Control addRolePerm = new Control(context);
            addRolePerm.setName("addRolePerm");
            addRolePerm.setCaption("Grant");
            addRolePerm.setLabel("ACL_grant");
            addRolePerm.setActionName(ACTION_GRANT);
            // Role controls send the row name as ROLE_NAME instead of "name". This sends the
            // request down the role branch, since userId is checked first.
            addRolePerm.addPropertyParameter(ROLE_NAME, "name");
            // this control is associated if the rights are not granted to
            // the user
            Control removeRolePerm = new Control(context);
            removeRolePerm.setName("removeRolePerm");
            removeRolePerm.setCaption("Revoke");
            removeRolePerm.setLabel("ACL_revoke");
            removeRolePerm.setActionName(ACTION_REVOKE);
            removeRolePerm.addPropertyParameter(ROLE_NAME, "name");

            // this control is associated if the rights are  granted to the user

            ConditionalWebBean roleCond = new ConditionalWebBean(context);
            roleCond.setConditionProperty("set");
            roleCond.setFalseWebBean(addRolePerm);
            roleCond.setTrueWebBean(removeRolePerm);
            rolesGroupList.addPaternWebBean(roleCond);
        }

        Control back = new Control(context);
        back.setLabel("GL_Back");
        // The back control targets the session stack level one below the current one.
        back.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        main.addWebBean(back);

        // The form is initialized before any grant or revoke, so the lists built above show the
        // state before the change; the redirect that follows rebuilds them.
        form.initialize(context, wrapper);

        // When both parameters are present, userId takes precedence; when neither is, grant and
        // revoke change nothing but still redirect.
        String userId = request.getParameter("name");
        String roleName = request.getParameter(ROLE_NAME);
        try
        {

            if (ACTION_GRANT.equals(action))
            {
                // One permission is added per action token. For example, actions "read,write" add
                // one permission with "read" and one with "write" for the same object id.
                for (int i = 0; i < actionsArray.length; i++)
                {
                    if (userId != null)
                    {
                        policyManagement.addPermission(null, new WASPPrincipal(userId), createPermission(permissionType, objectId, actionsArray[i]));
                    }
                    else if (roleName != null)
                    {
                        policyManagement.addPermissionToRole(roleName, createPermission(permissionType, objectId, actionsArray[i]));
                    }
                }
                // need to unset the parameter Action to avoid another set action after the first
                // so we remove this parameter - is there any better way?
                context.getParams().getParameterMap().remove("action");
                // redirect to this task to get rid of the parameter
                context.getTaskDispatcher().redirectToTask(UsersACLTask.ID, context, context.getPage());
            }
            if (ACTION_REVOKE.equals(action))
            {
                // Revoke mirrors grant: one permission removed per action token, from the user
                // when userId is present, otherwise from the role.
                for (int i = 0; i < actionsArray.length; i++)
                {
                    if (userId != null)
                    {
                        policyManagement.removePermission(null, new WASPPrincipal(userId), createPermission(permissionType, objectId, actionsArray[i]));
                    }
                    else if (roleName != null)
                    {
                        policyManagement.removePermissionFromRole(roleName, createPermission(permissionType, objectId, actionsArray[i]));

                    }
                }
                // need to unset the parameter Action to avoid another set action after the first
                // so we remove this parameter - is there any better way?
                context.getParams().getParameterMap().remove("action");
                // redirect to this task to get rid of the parameter
                context.getTaskDispatcher().redirectToTask(UsersACLTask.ID, context, context.getPage());
            }

        }
        catch (Exception e)
        {
            // Any failure in grant, revoke or redirect adds an error bean and initializes the form
            // again with the same wrapper, so the lists still show next to the error.
            ErrorBean err = new ErrorBean(context);
            err.setName("error");
            err.setCaption("Error");
            err.setException(e);
            main.addWebBean(err);
            form.initialize(context, wrapper);
        }
    }

    /**
     * Bean handed to the form. Its getters supply the properties named "wrappedUserList" and
     * "wrappedRolesList" in the sorted group lists. It holds the same list objects processPage
     * fills, so rows added after construction are visible.
     */
    public class Wrapper
    {

        public Wrapper(List wrappedUserList, List wrappedRolesList)
        {
            this.wrappedUserList = wrappedUserList;
            this.wrappedRolesList = wrappedRolesList;
        }

        List wrappedUserList;
        List wrappedRolesList;

        public List getWrappedUserList()
        {
            return wrappedUserList;
        }

        public void setWrappedUserList(List wrappedUserList)
        {
            this.wrappedUserList = wrappedUserList;
        }

        public List getWrappedRolesList()
        {
            return wrappedRolesList;
        }

        public void setWrappedRolesList(List wrappedRolesList)
        {
            this.wrappedRolesList = wrappedRolesList;
        }

    }

    /**
     * Splits on commas and trims each token; StringTokenizer skips empty tokens between
     * delimiters, so "read,,write" gives ["read","write"], while "a, ,b" gives ["a","","b"],
     * because a token of spaces trims to an empty string.
     */
    private String[] getActions(String actionsString)
    {
        StringTokenizer stringTokenizer = new StringTokenizer(actionsString, ",");
        ArrayList actions = new ArrayList();
        while (stringTokenizer.hasMoreTokens())
        {
            actions.add(stringTokenizer.nextToken().trim());
        }
        return (String[]) actions.toArray(new String[0]);
    }

    /**
     * Loads the class by name without initializing it, using this class's loader, and calls a
     * public constructor chosen by how many of name and actions are non-null. Every failure,
     * including a class that is not a Permission, is logged and rethrown as a
     * RuntimeWrappedException carrying the type, name and actions.
     */
    private Permission createPermission(String type, String name, String actions)
    {
        Permission permission = null;
        try
        {
            Class permClass = Class.forName(type, false, UsersACLTask.class.getClassLoader());
            if (!Permission.class.isAssignableFrom(permClass))
            {
                // Thrown inside the try, so the catch below logs it and wraps it again with the
                // full parameters.
                throw new RuntimeWrappedException("Unable to construct wrapped permission: " + type + " is not a permission class!");
            }
            // Example: name "x" and actions null give what = 1, so the constructor (String) is
            // called with "x"; a null name with actions "read" also gives one argument, and "read"
            // is passed as that single argument.
            int what = 0;
            if (name != null)
                what++;
            if (actions != null)
                what++;


            Object[] params = new Object[what];
            what = 0;
            if (name != null)
                params[what++] = name;
            if (actions != null)
                params[what++] = actions;

            // The signature comes from the runtime classes of the arguments, which are all
            // Strings, so the constructor looked up is (), (String) or (String, String).
            Class[] signature = new Class[what];
            for (int i = 0; i < what; i++)
            {
                signature[i] = params[i].getClass();
            }
            Constructor constr = permClass.getConstructor(signature);
            if (constr == null)
            {
                throw new RuntimeWrappedException("Unable to construct wrapped permission: No suitable constructor " + what + " parameters!");
            }

            permission = (Permission) constr.newInstance(params);
            return permission;
        }
        catch (Exception e)
        {
            cat.error("Unable to create(transform) permission", e);
            throw new RuntimeWrappedException("Unable to construct permission with specified parameters: " +
                    "type=" + type + " name=" + name + " actions=" + actions, e);
        }
    }
}

/*
 * Builds the user administration page for the security store of the server currently selected in
 * the console, and offers static helpers for error display and for checking the store password.
 * processPage first handles a pending delete. It then lays out a username search box, a paged list
 * of users with per-row action buttons and an add-user button. Finally it fills the list from the
 * store, filtered by a search string kept in the local session. An error while deleting or listing
 * users adds an error bean and ends the page early, and the static helpers pass error text through
 * a parameter map and the local session.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.data.UserListData;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.preferences.Security;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.Context;
import com.ixretia.web.Session;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.idoox.security.pstore.PStore;
import org.idoox.security.pstore.UserIterator;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

public class Users extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(Users.class.getName());

    public static String ID = "pstore.Users";

    /**
     * Action names compared against the request's action parameter; only the delete action is
     * handled here, while the detail action is sent together with a target task.
     */
    public static final String ACTION_DELETEUSER = "ActionUsersDeleteUser";

    public static final String ACTION_DETAILUSER = "ActionUsersDetailUser";

    public static final String ACTION_PASSWORDUSER = "ActionUsersPasswordUser";

    /**
     * Search action name; processPage compares it to the request's action parameter to decide
     * whether to take a new filter from the request.
     */
    private static String ACTION_SEARCH = "ACTION_SEARCH";

    public static final String PARAM_USERID = "userID";

    public static final String PARAM_ERRORTEXT = "errorText";

    /**
     * Local session key for the current search filter; it is read on every request, so any later
     * request keeps the same filtered list until a search changes it.
     */
    public static final String USERS_SEARCH_FILTER = "USERS_SEARCH_FILTER";

    /**
     * Order of work: delete, page layout, filter resolution, data loading, then the Enter-key
     * wiring for the search box.
     */
    public void processPage() throws WebException {
        final String action = request.getParameter("action");
        addPStoreMenu(context, container.getLeftGroup());

        // Store service of the currently selected server; every store operation on this page goes
        // through the proxy wrapped around it.
        PStoreService sservice = (PStoreService) dm.getCurrentServer()
                .getApi(PStoreService.class);
        UserStoreProxy userStore = new UserStoreProxy(sservice);

        // Deletion runs before the list is loaded, so a successful delete is already reflected in
        // the listing below. On failure only the error bean is added to the main group, and the
        // form is initialized without data before returning.
        if (ACTION_DELETEUSER.equals(action)) {
            try {
                userStore.deleteUser(request.getParameter(PARAM_USERID));
            } catch (Exception e) {
                final ErrorBean errorBean = new ErrorBean(context);
                errorBean.setException(e);
                errorBean.setErrorMessage("ERR_User_CannotDelete");
                container.getMainGroup()
                        .addWebBean(errorBean);
                form.initialize(context, null);
                return;
            }
        }

        final Group mainGroup = container.getMainGroup();
        final Input userName = new Input(context);
        userName.setName("userName");
        userName.setCaption("Username");
        userName.setPropertyName("searchFilter");
        mainGroup.addWebBean(userName);

        Control searchControl = new Control(context);
        searchControl.setName("searchButton");
        searchControl.setLabel("Search");
        searchControl.setActionName(ACTION_SEARCH);
        mainGroup.addWebBean(searchControl);

        SortedGroupList userGroupList = new SortedGroupList(context);
        // Twenty users per page across several pages; with 45 users that gives pages of 20, 20 and
        // 5.
        userGroupList.setPageSize(20);
        userGroupList.setMultipage(true);
        userGroupList.setName("userGroupList");
        userGroupList.setCaption("ITM_Users");
        userGroupList.setPropertyName("users");
        // Each row is one user ID string, so the path '.' addresses the row value itself for
        // sorting, for display and for the row parameters below.
        userGroupList.setDefaultSortingField(".");
        mainGroup.addWebBean(userGroupList);

        WebBeanValue value = new WebBeanValue(context);
        value.setName("userNameTitle");
        value.setCaption("ITM_UserID");
        value.setPropertyName(".");
        userGroupList.addPaternWebBean(value);

        Control control = new Control(context);
        control.setName("detailUser");
        control.setLabel("ITM_Properties");
        control.setActionName(Users.ACTION_DETAILUSER);
        control.setTargetTaskId(UserDetail.ID);
        control.addPropertyParameter(Users.PARAM_USERID, ".");
        userGroupList.addPaternWebBean(control);

        control = new Control(context);
        control.setName("userAcl");
        control.setLabel("ACL_Permissions");
        control.setTargetTaskId(UserAcl.ID);
        control.addPropertyParameter(UserAcl.USER_NAME, ".");
        // The ACL, roles and ACL overview buttons are disabled whenever the current server is not
        // secure; the detail and delete buttons stay enabled.
        control.setDisabled(!dm.getCurrentServer().isSecure());
        userGroupList.addPaternWebBean(control);

        control = new Control(context);
        control.setName("userRoles");
        control.setLabel("Roles");
        control.setTargetTaskId(UserRoles.ID);
        control.addPropertyParameter(UserRoles.USER_NAME, ".");
        control.setDisabled(!dm.getCurrentServer().isSecure());
        userGroupList.addPaternWebBean(control);

        control = new Control(context);
        control.setName("userAclOverview");
        control.setLabel("ITM_ACL_overview");
        control.setTargetTaskId(UserOverviewAcl.ID);
        control.addPropertyParameter(UserOverviewAcl.USER_NAME, ".");
        control.setDisabled(!dm.getCurrentServer().isSecure());
        userGroupList.addPaternWebBean(control);

        control = new Control(context);
        control.setName("deleteUser");
        control.setLabel("ITM_Delete");
        control.setActionName(Users.ACTION_DELETEUSER);
        control.addPropertyParameter(Users.PARAM_USERID, ".");
        // A client-side confirmation must pass before the delete action is posted with the row's
        // user ID.
        control.addJavaScriptChecker(null, "confirmAction", "Delete user?");
        userGroupList.addPaternWebBean(control);

        control = new Control(context);
        control.setName("addUser");
        control.setLabel("ITM_UserAdd");
        control.setTargetTaskId(AddUser.ID);
        mainGroup.addWebBean(control);

        // Start from the filter saved in the session. A search action overrides it with the value
        // typed into the username input, storing a non-empty value and removing the key for an
        // empty or absent one.
        String searchFilter = (String) localSession
                .getValue(USERS_SEARCH_FILTER);
        if (Users.ACTION_SEARCH.equals(action)) {
            form.initialize(context, null);
            searchFilter = request.getParameter(userName.getId());
            if ((searchFilter != null) && (searchFilter.length() > 0)) {
                localSession.putValue(USERS_SEARCH_FILTER, searchFilter);
            } else {
                localSession.removeValue(USERS_SEARCH_FILTER);
            }
        }

        UserListData data = new UserListData();
        UserIterator userIterator = null;
        try {
            // A non-empty filter is passed to the store under the FILTER_STRING key; otherwise all
            // users are requested. Any exception here shows an error bean and stops the page.
            if ((searchFilter != null) && (searchFilter.length() > 0)) {
                Map m = new HashMap();
                m
                        .put("FILTER_STRING",
                                searchFilter);
                userIterator = userStore.getUsers(m);
            } else {
                userIterator = userStore.getUsers();
            }
        } catch (Exception e) {
            final ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            container.getMainGroup()
                    .addWebBean(errorBean);
            form.initialize(context, null);
            return;
        }
        // Only user IDs are kept; they become the String array behind the list's users property,
        // and the filter is stored alongside so the search input shows it.
        ArrayList uids = new ArrayList();
        while (userIterator.hasNext()) {
            uids.add(userIterator.next().getUserId());
        }
        String[] userNames = (String[]) uids.toArray(new String[] {});
        data.setUsers(userNames);
        data.searchFilter = searchFilter;
        form.initialize(context, data);

        // Builds the same script the search button runs, from its action, parameters, target and
        // context, and binds it to Enter in the username input so that pressing Enter performs a
        // search.
        String enterJS = Control
                .createActionScript(searchControl.getActionId(), searchControl
                        .getParameters(), searchControl.getTargetTaskId(),
                        searchControl.getTargetDepth(), searchControl
                                .getTargetURL(), searchControl
                                .getContext());
        userName.addEvent("onenter", enterJS);
    }

    /**
     * Returns true when PStore.getInstance accepts the given password without throwing, and false
     * on any exception; the returned store is not kept.
     */
    public static boolean setPStorePassword(String passwd) {
        try {
            PStore.getInstance(passwd);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Adds the security menu to the given group; any exception while building it is ignored and
     * the caller carries on.
     */
    public static void addPStoreMenu(Context context, Group rootGroup) {
        try {
            Security.initializeLeftMenu(context, rootGroup);
        } catch (Exception exception) {
        }
    }

    /**
     * Passes the current page and a one-entry map holding the error text under PARAM_ERRORTEXT to
     * the task dispatcher's returnFromTask.
     */
    public static void callError(String errorText, Context context)
            throws WebException {
        HashMap params = new HashMap(1);
        params.put(PARAM_ERRORTEXT, errorText);
        context.getTaskDispatcher().returnFromTask(
                0, context, context.getPage(),
                params);
    }

    /**
     * Reads the pending error text from the local session under PARAM_ERRORTEXT and shows it
     * through the overload below.
     */
    public static boolean displayError(Context context, Group group,
            Session localSession) {
        String errorText = (String) localSession.getValue(PARAM_ERRORTEXT);
        return displayError(errorText, context, group, localSession);
    }

    /**
     * For non-empty text, adds an error bean and removes PARAM_ERRORTEXT from the session so the
     * same message is not shown again on a later request, then returns true. Null or empty text
     * adds nothing, leaves the session untouched and returns false.
     */
    public static boolean displayError(String errorText, Context context,
            Group group, Session localSession) {
        if ((errorText != null) && (errorText.length() != 0)) {
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setErrorMessage(errorText);
            group.addWebBean(errorBean);
            localSession.removeValue(Users.PARAM_ERRORTEXT);
            return true;
        }
        return false;
    }

}

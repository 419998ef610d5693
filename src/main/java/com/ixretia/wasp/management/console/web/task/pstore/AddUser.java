/*
 * Builds a console page with one required user-ID field and Cancel and Add buttons, and on a
 * submitted add action creates that user through a UserStoreProxy wrapping the PStore service.
 * processPage first fetches the service from the current server, then builds the form, and only
 * then reads the request's action, because the submitted name is looked up by the input bean's
 * generated ID. A cancel or a successful add returns one level up the task stack, while failures
 * stay on the page as an ErrorBean.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Input;

import java.util.HashMap;
import java.util.Map;

import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

/**
 * Task which adds new user into a UserStore. New user is added with the
 * specified id.
 *
 */
public class AddUser extends SecureDomainConsoleTask {
    /**
     * Logging category.
     */
    protected static Category cat = Category.getCategory(AddUser.class.getName());

    /**
     * Task public identificator.
     */
    public static String ID = "pstore.AddUser";

    /** Action to add user. */
    private static final String ACTION_ADDUSER = "ActionAddUser";

    /** Cancel action. */
    private static final String ACTION_CANCEL = "ActionAddUserCancel";

    /**
     * Processes the page.
     */
    public void processPage() throws WebException {
        boolean goBack = false;

        Group mainGroup = container.getMainGroup();

        Group userGroup = new Group(context);

        // prepares console tabbed menu
        Users.addPStoreMenu(context, container.getLeftGroup());

        // gets the PStore service
        PStoreService sservice = null;

        try {
            // The secure flag passed to getApi follows the current server's own isSecure setting;
            // any exception from the lookup ends processing with only an error bean on the page.
            sservice = (PStoreService) dm.getCurrentServer().getApi(PStoreService.class,
                    dm.getCurrentServer().isSecure());
        } catch(Exception ex) {
            ErrorBean error = new ErrorBean(context);

            error.setException(ex);

            context.resetIdGenerator();

            container.getMainGroup().addWebBean(error);

            form.initialize(context, null);

            return;
        }

        UserStoreProxy userStore = new UserStoreProxy(sservice);

        // A lookup that returns null without throwing hands control to the PStorePassword task
        // instead of building the form.
        if(sservice == null) {
            context.getTaskDispatcher().callNewTask(PStorePassword.ID, context, context.getPage(), null);

            return;
        }

        userGroup.setName("userGroup");
        userGroup.setCaption("ITM_User");

        mainGroup.addWebBean(userGroup);

        //User name
        Input userName = new Input(context);

        userName.setName("userName");
        userName.setCaption("ITM_UserID");
        userName.setRequired(true);

        userGroup.addWebBean(userName);

        //Buttons
        Control cancel = new Control(context);

        cancel.setName("cancel");
        cancel.setLabel("ITM_Cancel");
        cancel.setActionName(ACTION_CANCEL);

        mainGroup.addWebBean(cancel);

        Control addUserControl = new Control(context);

        addUserControl.setName("addUser");
        addUserControl.setLabel("ITM_UserAdd");
        addUserControl.setActionName(ACTION_ADDUSER);
        // The client-side "required" check stops an empty ID from being submitted, and the
        // server-side test below repeats it for requests that skip the script.
        addUserControl.addJavaScriptChecker(userName, "required");

        mainGroup.addWebBean(addUserControl);

        // informs about error
        boolean isError = Users.displayError(context, mainGroup, localSession);

        form.initialize(context, null);

        // get the action
        String action = request.getParameter("action");

        // Cancel is checked first, and the add runs only when Users.displayError reported no
        // pending error.
        if(ACTION_CANCEL.equals(action)) {
            // return to previous task
            goBack = true;
        } else if(ACTION_ADDUSER.equals(action) && !isError) {
            String name;

            // A missing or empty name, for example "", raises ERR_User_IDNull through
            // Users.callError rather than creating a user.
            if(((name = request.getParameter(userName.getId())) != null) && (name.length() > 0)) {
                try {
                    // The new user is created with an empty property map; only its ID is stored.
                    Map props = new HashMap();

                    userStore.setUserProperties(name, props);

                    goBack = true;
                } catch(Exception ex) {
                    ErrorBean error = new ErrorBean(context);

                    error.setException(ex);

                    container.getMainGroup().addWebBean(error);

                    form.initialize(context, null);
                }
            } else {
                // user ID is missing
                Users.callError("ERR_User_IDNull", context);
            }
        }

        // The first argument, 1, makes the dispatcher return exactly one task level.
        if(goBack) {
            // return to previous task
            context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
        }

        // Binding the Add button's action script to the input's onenter event makes pressing Enter
        // in the field submit the same action as clicking the button.
        String addActionJS = Control.createActionScript(addUserControl.getActionId(),
                addUserControl.getParameters(), addUserControl.getTargetTaskId(),
                addUserControl.getTargetDepth(), addUserControl.getTargetURL(), context);

        userName.addEvent("onenter", addActionJS);
    }
}

/*
 * Provides the entry task for the security preferences area and static helpers that other console
 * tasks use to build its pages. processPage looks up the active security submenu entry, kept in
 * the global session and set to "UserStore" when absent. It maps that entry to a task ID through
 * SecuritySubMenu.mapping and dispatches a new task with the request parameters plus the entry.
 * The helpers add the security submenu to a left group, and add Apply, confirm, Back and Ok
 * controls or a message value to a main group, using the constants declared in the class.
 */
package com.ixretia.wasp.management.console.web.task.preferences;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.task.pstore.Users;
import com.ixretia.wasp.management.console.web.util.Container;
import com.ixretia.wasp.management.console.web.webbean.SecuritySubMenu;
import com.ixretia.web.Context;
import com.ixretia.web.Session;
import com.ixretia.web.WebException;
import com.ixretia.web.parser.ParseException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.Map;

/**
 * Security preferences task: forwards to the task of the active security
 * submenu entry and provides shared menu and button helpers.
 */
public class Security extends SecureDomainConsoleTask {    
    public static String ID = "preferences.Security";

    protected static Category cat = Category.getCategory(Security.class.getName());

    /**
     * Control names used by the button helpers. The caption and action constants below pair with
     * them in the same order.
     */
    public static final String nAPPLY = "general-apply";
    public static final String nBACK = "general-back";
    public static final String nDUMM = "general-dumm";

    public static final String nCONFIRM_APPLY = "general-confirm-apply";
    public static final String nCONFIRM_BACK = "general-confirm-back";

    /**
     * Used as both caption and label of the matching control; the Back control shows "Main".
     */
    public static final String cAPPLY = "Apply";
    public static final String cBACK = "Main";
    public static final String cDUMM = "Ok";
    public static final String cCONFIRM_APPLY = "Apply";
    public static final String cCONFIRM_BACK = "Back";

    public static final String acAPPLY = "Action-Apply";
    public static final String acBACK = "Action-Back";
    public static final String acDUMM = "Action-Dumm";
    public static final String acCONFIRM_APPLY = "Action-Confirm-Apply";
    public static final String acCONFIRM_BACK = "Action-Confirm-Back";

    public void processPage() throws WebException {
        form.initialize(context, null);
        form.parse(context);

        Session session = context.getGlobalSession();
        // Kept in the global session, so the last chosen submenu entry carries over between tasks.
        // On a first visit the entry is set to UserStore and stored.
        String active = (String) session.getValue("securitySubMenu.activeControl");
        if (active == null) {
            active = "UserStore";
            session.putValue("securitySubMenu.activeControl", active);
        }
        // An entry with no mapping falls back to the Users task, so dispatch always has a target.
        String taskId = (String) (SecuritySubMenu.mapping.get(active));
        if (taskId == null) {
            taskId = Users.ID;
        }
        Map params = context.getParams().getParameterMap();
        // The active entry is added to the forwarded parameters, so the target task receives it
        // along with the original request values.
        params.put("securitySubMenu.activeControl", active);

        context.getTaskDispatcher().callNewTask(taskId, context,
                context.getPage(), params);
    }



    /**
     * Convenience overload that adds the submenu to the container's left group.
     */
    public static void initializeLeftMenu(Context context, Container container)
            throws InitializationException, ParseException {
        initializeLeftMenu(context, container.getLeftGroup());
    }


    public static void initializeLeftMenu(Context context, Group left)
            throws InitializationException, ParseException {
        // The submenu is added to the group before it is initialized with no bound object.
        // PStoreInitParams calls the Group overload directly.
        SecuritySubMenu subMenu = new SecuritySubMenu(context);

        subMenu.setName("SecurityMenuBean");
        left.addWebBean(subMenu);
        subMenu.initialize(context, null);
    }

    /**
     * Apply targets the task with ID "ConfirmationTask" and passes the dialog caption and the two
     * button texts as parameters. Back is appended after it.
     */
    public static void initializeButtons(Context context, Group main)
            throws InitializationException, ParseException {

        // APPLY
        Control apply = new Control(context);
        apply.setName(nAPPLY);
        apply.setCaption(cAPPLY);
        apply.setLabel(cAPPLY);
        apply.setActionName(acAPPLY);
        apply.setTargetTaskId("ConfirmationTask");
        apply.addParameter("confTask.caption", "Confirmation");
        apply.addParameter("confTask.confButton", "Apply changes");
        apply.addParameter("confTask.cancelButton", "Cancel");
        main.addWebBean(apply);

        initializeMainButton(context, main);
    }

    /**
     * Unlike Apply, the confirm control sets no target task or parameters. Back follows it.
     */
    public static void initializeConfirmButtons(Context context, Group main)
            throws InitializationException, ParseException {

        // APPLY
        Control confirmApply = new Control(context);
        confirmApply.setName(nCONFIRM_APPLY);
        confirmApply.setCaption(cCONFIRM_APPLY);
        confirmApply.setLabel(cCONFIRM_APPLY);
        confirmApply.setActionName(acCONFIRM_APPLY);
        main.addWebBean(confirmApply);

        initializeMainButton(context, main);
    }

    public static void initializeMainButton(Context context, Group main)
            throws InitializationException, ParseException {

        // BACK
        Control back = new Control(context);
        back.setName(nBACK);
        back.setCaption(cBACK);
        back.setLabel(cBACK);
        back.setActionName(acBACK);
        // Targets depth 0 of the session stack, whereas the Ok control targets the current depth.
        back.setTargetDepth(0);
        main.addWebBean(back);
    }


    public static void initializeDummButton(Context context, Group main)
            throws InitializationException, ParseException {

        Control confirmDumm = new Control(context);
        confirmDumm.setName(nDUMM);
        confirmDumm.setCaption(cDUMM);
        confirmDumm.setLabel(cDUMM);
        confirmDumm.setActionName(acDUMM);
        // Uses the session stack's current depth at the time the button is built, not depth 0 as
        // Back does.
        confirmDumm.setTargetDepth(context.getSessionStack().getCurrentDepth());
        main.addWebBean(confirmDumm);
    }


    /**
     * Shows msg without a caption and adds the left menu, but no buttons.
     */
    public static void resolvError(Context context, Container container, String msg)
            throws InitializationException, ParseException {
        Group main = container.getMainGroup();
        WebBeanValue value = new WebBeanValue(context);
        value.setValue(msg);
        main.addWebBean(value);
        initializeLeftMenu(context, container);
    }


    /**
     * Shows msg with the caption Success, followed by the Back and Ok controls, without adding the
     * left menu.
     */
    public static void handleSuccess(Context context, Container container, String msg)
            throws InitializationException, ParseException {
        Group main = container.getMainGroup();
        WebBeanValue value = new WebBeanValue(context);
        value.setValue(msg);
        value.setCaption("Success");
        main.addWebBean(value);
        initializeMainButton(context, main);
        initializeDummButton(context, main);
    }    
}

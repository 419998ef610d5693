/*
 * Builds a page with one required secret field and a button that posts the set-password action,
 * then on that postback hands the submitted value to Users.setPStorePassword. A true result
 * returns from the task, while false raises the incorrect-password error.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Secret;

public class PStorePassword extends SecureDomainConsoleTask {

    public static String ID = "pstore.PStorePassword";
    private static final String ACTION_SETPASSWORD = "ActionPStorePasswordSetPassword";

    public void processPage() throws WebException {
        String action = request.getParameter("action");
        Group mainGroup = container.getMainGroup();
        Group passwordGroup = new Group(context);
        Secret secret = new Secret(context);

        //init leftmenu
        Users.addPStoreMenu(context, container.getLeftGroup());

        passwordGroup.setName("passwordPStore");
        passwordGroup.setCaption("ITM_PStorePassword");
        mainGroup.addWebBean(passwordGroup);

        secret.setName("pStorePassword");
        secret.setCaption("ITM_PStorePassword");
        secret.setRequired(true);
        passwordGroup.addWebBean(secret);

        Control control = new Control(context);
        control.setName("setPassword");
        control.setLabel("ITM_PStorePasswordSet");
        control.setActionName(ACTION_SETPASSWORD);
        mainGroup.addWebBean(control);

        // Showing a pending error both renders it and blocks the password update below on the same
        // request.
        boolean isError = Users.displayError(context, mainGroup, localSession);
        form.initialize(context, null);

        if (ACTION_SETPASSWORD.equals(action) && !isError) {
            // The submitted value is read by the secret bean's id, not by the name set above.
            String setPassword = request.getParameter(secret.getId());
            if (Users.setPStorePassword(setPassword)) {
                context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
            }
            else {
                // Reached when setPStorePassword returns false, so there is no return from the
                // task on this request.
                Users.callError("ERR_Password_PStoreIncorrect", context);
            }
        }

    }
}

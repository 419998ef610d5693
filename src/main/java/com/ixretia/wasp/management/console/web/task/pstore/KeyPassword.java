/*
 * Shows a password prompt for one store alias and, when the continue action is submitted, hands
 * the entered password to the KeyDetail task. The alias comes from the request or, when absent,
 * from the value kept in the local session, so it survives a redisplay. The page is fully built
 * and the form initialized before the action is checked, so the password is read by the id of the
 * Secret bean built in this pass.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Secret;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.HashMap;

public class KeyPassword extends SecureDomainConsoleTask{

  /**
   * Keys uses this id as the target of its per-row key button.
   */
  public static String ID = "pstore.KeyPassword";

  private static final String ACTION_KEY = "ActionKeyPasswordKey";
  /**
   * Key under which the entered password travels in the parameter map given to KeyDetail.
   */
  public static final String PARAM_PASSWORD = "KeyPassword";

  public void processPage()
    throws WebException
  {
    String action = request.getParameter("action");
    Group mainGroup = container.getMainGroup();
    Group passwordGroup = new Group(context);
    Secret passwordSecret = new Secret(context);

    Users.addPStoreMenu(context, container.getLeftGroup());

    String alias = request.getParameter("alias");
    // Without a request alias the stored one is used, which stays null if none was ever stored; a
    // supplied alias replaces the stored one.
    if (alias == null) {
      alias = (String)localSession.getValue("alias");
    }else {
        localSession.putValue("alias", alias);
    }

    passwordGroup.setName("passwordGroup");
    passwordGroup.setCaption("ITM_Password");
    mainGroup.addWebBean(passwordGroup);

    WebBeanValue aliasVal = new WebBeanValue(context);
    aliasVal.setName("alias");
    aliasVal.setCaption("alias");
    aliasVal.setValue(alias);
    passwordGroup.addWebBean(aliasVal);

    passwordSecret.setName("password");
    passwordSecret.setCaption("ITM_Password");
    passwordSecret.setRequired(true);
    passwordGroup.addWebBean(passwordSecret);

    Control cancelButton = new Control(context);
    cancelButton.setName("cancel");
    cancelButton.setLabel("ITM_Cancel");
    // Cancel targets the session-stack depth one below the current one rather than an action of
    // this task.
    cancelButton.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
    mainGroup.addWebBean(cancelButton);

    Control setPasswordButton = new Control(context);
    setPasswordButton.setName("setPassword");
    setPasswordButton.setLabel("ITM_Continue");
    setPasswordButton.setActionName(ACTION_KEY);
    // The continue button carries the alias, so the submitted request supplies it again and the
    // session value is refreshed.
    setPasswordButton.addParameter("alias", alias);
    mainGroup.addWebBean(setPasswordButton);

    form.initialize(context, null);

    // Only the continue action forwards; the password is passed on as read, with no check of its
    // own here.
    if (ACTION_KEY.equals(action)) {
      String password = request.getParameter(passwordSecret.getId());

      HashMap newParams = new HashMap(1);
      newParams.put(PARAM_PASSWORD, password);

      context.getTaskDispatcher().callNewTask(KeyDetail.ID, context, context.getPage(), newParams);

    }

  }

}

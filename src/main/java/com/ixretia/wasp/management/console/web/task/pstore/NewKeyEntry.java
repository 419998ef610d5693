/*
 * Builds a form for generating a new key pair under an alias, with an optional distinguished name
 * and a password entered twice, and stores the result in the server's protected store. A lookup
 * failure for the store service shows only an error, while a null service hands control to the
 * PStorePassword task. On a generate action the alias, password and confirmation are checked in
 * that order, and the first failing check records an error through Users.callError. An
 * IdentityGenerator produces the private key and certificate chain, which setKeyEntry stores under
 * the alias. The back action or a successful store returns from the task; every other outcome
 * redisplays the form.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.idoox.security.util.IdentityGenerator;
import com.idoox.security.x509.X500Name;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.Input;
import com.ixretia.web.webbean.Secret;

import org.ixretia.wasp.admin.security.PStoreService;

public class NewKeyEntry extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(NewKeyEntry.class.getName());
    public static String ID = "pstore.NewKeyEntry";

    private static final String ACTION_NEWKEYENTRY = "ActionNewKeyEntry";
    private static final String ACTION_CANCEL = "ActionNewKeyEntryCancel";

    public void processPage() throws WebException {
        // Set only by the back action or a successful store, and read once at the end so both
        // paths leave the task through the same call.
        boolean goBack = false;
        String action = request.getParameter("action");

        Group mainGroup = container.getMainGroup();
        Group keyEntryGroup = new Group(context);
        Input alias = new Input(context);

        Users.addPStoreMenu(context, container.getLeftGroup());

        PStoreService keyStore = null;

        try {
            keyStore = ((PStoreService) dm.getCurrentServer().getApi(PStoreService.class));
        } catch (Exception e) {
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            context.resetIdGenerator();
            container.getMainGroup().addWebBean(errorBean);

            form.initialize(context, null);
            return;
        }

        Secret password = new Secret(context);
        Secret confirmPassword = new Secret(context);

        // A lookup that throws shows an error, but one that returns null sends the user to
        // PStorePassword instead.
        if (keyStore == null) {
            context.getTaskDispatcher().callNewTask(PStorePassword.ID,
                                                           context,
                                                           context.getPage(),
                                                           null);

            // returns here.
            return;
        }

        keyEntryGroup.setName("keyEntry");
        keyEntryGroup.setCaption("ITM_KeyEntry");
        mainGroup.addWebBean(keyEntryGroup);

        alias.setName("alias");
        alias.setCaption("ITM_Alias");
        alias.setRequired(true);
        keyEntryGroup.addWebBean(alias);

        Input distinguishedName = new Input(context);
        distinguishedName.setName("distinguishedName");
        distinguishedName.setCaption("Distinguished Name");
        // Not required: an empty distinguished name makes the generator use only the alias.
        keyEntryGroup.addWebBean(distinguishedName);

        password.setName("password");
        password.setCaption("ITM_Password");
        password.setRequired(true);
        keyEntryGroup.addWebBean(password);

        confirmPassword.setName("confirmPassword");
        confirmPassword.setCaption("ITM_PasswordConfirm");
        confirmPassword.setRequired(true);
        keyEntryGroup.addWebBean(confirmPassword);

        Control cancelButton = new Control(context);
        cancelButton.setName("cancel");
        cancelButton.setLabel("GL_Back");
        // Back is an action of this task handled below, not a depth target, so it leaves through
        // the same returnFromTask call as a successful store.
        cancelButton.setActionName(ACTION_CANCEL);
        mainGroup.addWebBean(cancelButton);

        Control newKeyEntryButton = new Control(context);
        newKeyEntryButton.setName("newKeyEntry");
        newKeyEntryButton.setLabel("ITM_Generate");
        newKeyEntryButton.setActionName(ACTION_NEWKEYENTRY);
        mainGroup.addWebBean(newKeyEntryButton);

        // handling errors
        // Errors raised by Users.callError on an earlier pass are shown here; while any are
        // pending, a submitted generate is not processed.
        boolean hasErrors = Users.displayError(context, mainGroup, localSession);
        // The form is initialized before any submitted value is read through the beans' ids.
        form.initialize(context, null);

        if (ACTION_CANCEL.equals(action)) {
            goBack = true;
        } else if (ACTION_NEWKEYENTRY.equals(action)) {
            if (!hasErrors) {
                // Reached only when no earlier error is pending; otherwise goBack stays false and
                // the page is shown again.
                String dn = request.getParameter(distinguishedName.getId());
                String aliasStr;

                // Checks run alias, then password, then confirmation; an empty alias, for example,
                // reports ERR_Alias_Null without looking at either password.
                if ((aliasStr = request.getParameter(alias.getId())) != null && aliasStr.length() > 0) {
                    String passwordStr;
                    if ((passwordStr = request.getParameter(password.getId())) != null && passwordStr.length() > 0) {
                        // passwordStr is non-null here, so a missing confirmation never matches
                        // and reports the mismatch error.
                        if (passwordStr.equals(request.getParameter(confirmPassword.getId()))) {
                            IdentityGenerator identGen = null;
                            try {
                                // An empty DN counts as none: a submitted "" takes the alias-only
                                // constructor.
                                if (dn != null && dn.length() > 0) {
                                    X500Name x500Name = new X500Name(dn);
                                    identGen = new IdentityGenerator(aliasStr, x500Name);
                                } else {
                                    identGen = new IdentityGenerator(aliasStr);
                                }

                                identGen.generate();
                            } catch (Exception e) {
                                ErrorBean errorBean = new ErrorBean(context);
                                errorBean.setException(e);
                                errorBean.setDisableBackButton(true);

                                String error = null;
                                // Only null selects the generic message; a submitted empty DN that
                                // failed in the alias-only path still reports
                                // ERR_BAD_DISTINGUISHED_NAME_OR_ALIAS.
                                if (dn != null) {
                                    error = "ERR_BAD_DISTINGUISHED_NAME_OR_ALIAS";
                                } else {
                                    error = "UNABLE_TO_GENERATE_IDENTITY";
                                }
                                errorBean.setErrorMessage(error);

                                container.getMainGroup().addWebBean(errorBean);
                                form.initialize(context, null);

                                // The entered alias and DN are set back on their inputs; the
                                // password fields are left unfilled.
                                alias.setValue(aliasStr);
                                distinguishedName.setValue(dn);
                                return;
                            }

                            try {
                                // Stores the generated private key and certificate chain under the
                                // alias, protected by the entered password.
                                keyStore.setKeyEntry(aliasStr,
                                                     passwordStr,
                                                     identGen.getPrivateKey(),
                                                     identGen.getCertificateChain());

                                // Set only once the store accepted the entry; a failure below
                                // keeps the user on this page.
                                goBack = true;
                            } catch (Exception e) {
                                ErrorBean errorBean = new ErrorBean(context);
                                errorBean.setException(e);
                                container.getMainGroup().addWebBean(errorBean);
                                errorBean.setDisableBackButton(true);
                                form.initialize(context, null);

                                alias.setValue(aliasStr);
                                distinguishedName.setValue(dn);
                                return;
                            }

                        } else {
                            // The error is only recorded here; displayError shows it when the page
                            // is next displayed.
                            Users.callError("ERR_Password_ConfirmDiferrent", context);
                        }
                    } else {
                        Users.callError("ERR_Password_Null", context);
                    }
                } else {
                    Users.callError("ERR_Alias_Null", context);
                }
            }

        }

        if (goBack) {
            // Runs after the back action or a successful store; every error path has either
            // returned already or left goBack false.
            context.getTaskDispatcher().returnFromTask(1,
                                                              context,
                                                              context.getPage(),
                                                              null);
        }

    }
}

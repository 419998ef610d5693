package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.wasp.tools.security.userstoretool.CertificateHelper;
import com.ixretia.wasp.management.console.web.task.Message;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InputFile;
import com.ixretia.web.webbean.WebBeanValue;

import java.io.FileInputStream;
import java.security.cert.Certificate;

import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

/**
 * This task stores an uploaded certificate chain to a pstore entry.
 *
 */
public class ExportCertificate extends SecureDomainConsoleTask {

    public static String ID = "pstore.ExportCertificate";
    private static final String ACTION_EXPORT = "ActionExportCertificate";
    public static final String PARAM_CERTIFICATENAME = "CertificateName";

    public void processPage() throws WebException {
        // Catch an action
        String action = request.getParameter("action");
        // Get input parameter alias passed from KeyDetail task
        String alias = request.getParameter("alias");
        if (alias == null) {
            // A request parameter wins over the session copy and replaces it, so a later request
            // without the parameter (such as the upload post) still finds the alias.
            alias = (String)localSession.getValue("alias");

        } else {
            localSession.putValue("alias", alias);
        }

        if (alias == null) {
            throw new WebException("Alias can not be null!");
        }

        // Create new web groups
        Group mainGroup = container.getMainGroup();
        Group certificateGroup = new Group(context);

        // Add pstore menu
        Users.addPStoreMenu(context, container.getLeftGroup());

        // Set form enctype
        form.setEnctype("multipart/form-data");

        PStoreService pStoreService = null;

        try {
            pStoreService = (PStoreService)
                dm.getCurrentServer().getApi(PStoreService.class);
        } catch (Exception e) {
            // The server API could not be obtained, show the error and return.
            ErrorBean bean = new ErrorBean(context);
            bean.setException(e);
            // Ids are reset so the error page is built with fresh bean ids before the form is
            // initialized.
            context.resetIdGenerator();
            container.getMainGroup().addWebBean(bean);
            form.initialize(context, null);
            return;
        }

        // Create user store proxy for current Server
        UserStoreProxy us = new UserStoreProxy(pStoreService);

        // Without a PStore service the user is sent to the PStore password task.
        if (pStoreService == null) {
            //User store failed to load. Ask user for store password
            //Send user to set this password
            context.getTaskDispatcher().callNewTask(PStorePassword.ID, context, context.getPage(), null);
            return;
        }


        // Set caption "Export Certificate"
        certificateGroup.setName("exportCertificateGroup");
        certificateGroup.setCaption("ITM_CertificateExport");
        mainGroup.addWebBean(certificateGroup);

        // Add WebBeanValue with certificate alias as value
        WebBeanValue value = new WebBeanValue(context);
        value.setValue(alias);
        value.setCaption("alias");
        value.setName("aliasVal");
        certificateGroup.addWebBean(value);


        // File input field
        InputFile file = new InputFile(context);
        file.setName("exportFile");
        file.setCaption("ITM_FileExport");
        certificateGroup.addWebBean(file);


        // Control - Cancel
        Control control = new Control(context);
        control.setName("cancel");
        control.setLabel("ITM_Cancel");
        // Cancel goes back one level on the session stack and hands the alias back to the calling
        // task.
        control.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);
        control.addParameter("alias", alias);
        mainGroup.addWebBean(control);

        // Control - Export
        control = new Control(context);
        control.setName("exportCertificate");
        control.setLabel("Change Cerificate");
        control.setActionName(ACTION_EXPORT);
        control.addParameter("alias", alias);
        mainGroup.addWebBean(control);

        boolean error = Users.displayError(context, mainGroup, localSession);

        // Initialize form
        form.initialize(context, null);


        Certificate[] certificates = null;
        // The upload is handled only when the export action was posted and no earlier error is
        // pending; otherwise the page is just redisplayed.
        if (ACTION_EXPORT.equals(action) && !error) {
            try {
                // Parse data
                form.parse(context);

                // Parsing the multipart form fills the file bean; a request sent without a file
                // leaves it null and lands in the error bean below.
                if (file.getFile() == null) {
                    throw new WebException("Uploaded file can not be null!");
                }

                // Add X509CertificateChain property for new alias
                FileInputStream inputStream = new FileInputStream(file.getFile());
                // The uploaded chain is stored under the property "X509CertificateChain" of this
                // alias.
                certificates = CertificateHelper.deserializeCertificateChain(inputStream);
                us.setUserProperty(alias, "X509CertificateChain", certificates);

                // delete uploaded file
                file.deleteFile();

                localSession.putValue("message", "Certificate for identity '" + alias + "' was successfully stored on server.");
                // The message page returns one level up the session stack, to the task that called
                // this one.
                localSession.putValue("returnTargetDepth", context.getSessionStack().getCurrentDepth() - 1 + "");
                context.getTaskDispatcher().redirectToTask(Message.ID, context, context.getPage());

            } catch (Exception e) {
                // Storing the certificate failed, show the error.
                ErrorBean bean = new ErrorBean(context);
                bean.setException(e);
                container.getMainGroup().addWebBean(bean);
                form.initialize(context, null);
            }
        }

    }
}

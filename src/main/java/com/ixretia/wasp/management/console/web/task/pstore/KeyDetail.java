/*
 * Shows the private key stored in the server's pstore under an alias and lets the user download
 * certificates from its chain. processPage takes the alias and password from the request or the
 * local session, gets PStoreService from the current server and reads the key and chain through
 * its KeyStore view. It then builds the key group, a certificate list and controls. Later requests
 * return with an action parameter: ACTION_DOWNLOAD replaces the page with PEM text of one or all
 * certificates, and ACTION_CANCEL returns from the task.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.config.ConfigurationException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.Page;
import com.ixretia.web.webbean.WebBeanValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.idoox.security.pstore.KeyStore;
import org.idoox.util.Base64;
import org.ixretia.wasp.admin.security.PStoreService;

public class KeyDetail extends SecureDomainConsoleTask {

    public static String ID = "pstore.KeyDetail";

    /**
     * Logger for failures while building a certificate download; those failures are logged rather
     * than shown to the user.
     */
    protected static Category cat = Category.getCategory(KeyDetail.class.getName());

    private static final String ACTION_CANCEL = "ActionKeyCancel";
    public static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";

    public void processPage() throws WebException {
        String action = request.getParameter("action");
        //Check alias parameter. Alias parameter could be already in request or in
        //session bean.
        String alias = request.getParameter("alias");
        // A request alias is saved in the session so that later requests without it, such as a
        // download or cancel, still resolve the same entry; with neither source present the task
        // fails below.
        if (alias == null) {
            alias = (String)localSession.getValue("alias");

        } else {
            localSession.putValue("alias", alias);
        }

        if (alias == null) {
            throw new WebException("Alias can not be null!");
        }

        // Check password - it could be from request or from session
        String password = request.getParameter("KeyPassword");
        String error = null;
        Certificate[] certificates = null;
        Key key = null;
        Group mainGroup = container.getMainGroup();

        Users.addPStoreMenu(context, container.getLeftGroup());

        PStoreService pStoreService = null;

        try {
            // Only ConfigurationException is caught here, so any other failure from getApi
            // propagates out of processPage.
            pStoreService = (PStoreService)
                dm.getCurrentServer().getApi(PStoreService.class, dm.getCurrentServer().isSecure());
        } catch (ConfigurationException e) {

            // There was an configuration exception, set this bean, show it and return.
            ErrorBean bean = new ErrorBean(context);
            bean.setException(e);
            container.getMainGroup().addWebBean(bean);
            form.initialize(context, null);
            return;
        }

        // A null service is taken to mean the store is not loaded, so the user is forwarded to
        // PStorePassword and this page is not built.
        if (pStoreService == null) {
            //User store failed to load. Ask user for store password
            //Send user to set this password
            context.getTaskDispatcher().callNewTask(PStorePassword.ID, context, context.getPage(), null);
            return;
        }

        // An empty or missing request password falls back to the value held in the session.
        if (password == null || password.length() == 0) {
            password = (String)localSession.getValue("KeyPassword");
        }

        // Try to get Key
        try {
            // The service object is cast to KeyStore; any exception from the cast or getKey lands
            // in the outer catch and is reported as a wrong password.
            key = ((KeyStore)pStoreService).getKey(alias, password);
            if (key != null) {
                // Try to get certificate chain
                try {
                    // The chain is read only when a key exists, so certificates stays null when
                    // getKey returns null.
                    certificates = ((KeyStore)pStoreService).getCertificateChain(alias);
                } catch (Exception e) {
                    // The certificate chain could not be read, show the error and return.
                    ErrorBean bean = new ErrorBean(context);
                    bean.setException(e);
                    container.getMainGroup().addWebBean(bean);
                    form.initialize(context, null);
                    return;
                }
            }
        } catch (Exception e) {
            // The key could not be read, report an incorrect password and return.
            ErrorBean bean = new ErrorBean(context);
            bean.setErrorMessage("ERR_Password_Incorect");
            container.getMainGroup().addWebBean(bean);
            form.initialize(context, null);
            return;
        }

        // Key details and the certificate list are built only for a non-null key; otherwise the
        // page shows just the Back control.
        if (key != null) {
            Group keyGroup = new Group(context);
            keyGroup.setName("keyGroup");
            keyGroup.setCaption("ITM_Key");
            mainGroup.addWebBean(keyGroup);

            WebBeanValue valAlias = new WebBeanValue(context);
            valAlias.setName("alias");
            valAlias.setCaption("ITM_Alias");
            valAlias.setValue(alias);
            keyGroup.addWebBean(valAlias);


            valAlias = new WebBeanValue(context);
            valAlias.setName("serialVersionUID");
            valAlias.setCaption("ITM_SerialVersionUID");
            // This row shows a fixed literal, not a value read from the key.
            valAlias.setValue(String.valueOf(6603384152749567654L));

            keyGroup.addWebBean(valAlias);


            valAlias = new WebBeanValue(context);
            valAlias.setName("algorithm");
            valAlias.setCaption("ITM_Algorithm");
            valAlias.setValue(key.getAlgorithm());
            keyGroup.addWebBean(valAlias);


            valAlias = new WebBeanValue(context);
            valAlias.setName("format");
            valAlias.setCaption("ITM_Format");
            valAlias.setValue(key.getFormat());
            keyGroup.addWebBean(valAlias);

            // Create group for certificate details
            GroupList certificatesList = new GroupList(context);
            certificatesList.setName("certificates");
            certificatesList.setCaption("ITM_Certificates");
            // The pattern beans below read subjectDN.name, notBefore and notAfter, which are
            // X509Certificate getters, so each row is filled from one element of the certificates
            // array passed to form.initialize.
            certificatesList.setPropertyName(".");
            mainGroup.addWebBean(certificatesList);

            WebBeanValue valCertName = new WebBeanValue(context);
            valCertName.setName("certificateName");
            valCertName.setCaption("ITM_CertificateName");
            valCertName.setPropertyName("subjectDN.name");
            certificatesList.addPaternWebBean(valCertName);

            valCertName = new WebBeanValue(context);
            valCertName.setName("certificateNotBefore");
            valCertName.setCaption("ITM_CertificateNotBefore");
            valCertName.setPropertyName("notBefore");
            certificatesList.addPaternWebBean(valCertName);

            valCertName = new WebBeanValue(context);
            valCertName.setName("certificateNotAfter");
            valCertName.setCaption("ITM_CertificateNotAfter");
            valCertName.setPropertyName("notAfter");
            certificatesList.addPaternWebBean(valCertName);
            
            Control control = new Control(context);
            control.setName("downloadCertificate");
            control.setLabel("Download Certificate");
            control.addParameter("alias", alias);
            control.setActionName(ACTION_DOWNLOAD);
            // Each row's subject name is sent as the subjectDN.name request parameter, which the
            // download branch uses to pick that certificate.
            control.addPropertyParameter("subjectDN.name", "subjectDN.name");
            certificatesList.addPaternWebBean(control);

        }

        // Control - Cancel
        Control control = new Control(context);
        control.setName("cancel");
        control.setLabel("ITM_Back");
        control.setActionName(ACTION_CANCEL);
        control.addParameter("alias", alias);
        // The password travels with the control so the next request can read the key again without
        // a session value.
        control.addParameter("KeyPassword", password);
        mainGroup.addWebBean(control);
        
        if (key != null) {
            
            // Control - Export
            control = new Control(context);
            control.setName("exportCertificate");
            control.setLabel("Change Cerificate");
            control.addParameter("alias", alias);
            control.addParameter("KeyPassword", password);
            // ExportCertificate reads the alias from this request parameter and stores it in its
            // own session.
            control.setTargetTaskId(ExportCertificate.ID);
            mainGroup.addWebBean(control);

            control = new Control(context);
            control.setName("downloadCertificateAll");
            control.setLabel("Download Certificate Chain");
            control.addParameter("alias", alias);
            // The all parameter makes the download branch emit every certificate in the chain
            // instead of one.
            control.addParameter("all", "all");
            control.setActionName(ACTION_DOWNLOAD);
            mainGroup.addWebBean(control);
            
        }


        // Error message
        Users.displayError(error, context, mainGroup, localSession);


        // Initialize form
        form.initialize(context, certificates);

        X509Certificate certificate = null;
        // The form is built before this check, so if the download fails the exception is logged
        // and the normal page is rendered instead.
        if (ACTION_DOWNLOAD.equals(action)) {
            // Switch the output to raw download mode
            context.setLAF(1);
            try {

                // Create new download bean
                Page page = context.getPage();
                page.clear();
                Download download = new Download(context);
                page.addWebBean(download);
                String finalCertificate = new String();
                // Each certificate is Base64 encoded from its DER bytes and wrapped in BEGIN and
                // END CERTIFICATE lines, one block after another in chain order.
                if ("all".equals(request.getParameter("all"))) {
                    for (int i = 0; i < certificates.length; i++) {
                        certificate = (X509Certificate)certificates[i];
                        finalCertificate += "-----BEGIN CERTIFICATE-----\n";
                        finalCertificate += new String(Base64.encode(certificate.getEncoded()), "UTF-8");
                        finalCertificate += "-----END CERTIFICATE-----\n";
                    }                    
                } else {
                    // The loop stops at the first certificate whose subject name equals the
                    // parameter; if none matches, the last certificate in the chain stays
                    // selected.
                    String subjectName = request.getParameter("subjectDN.name");
                    for (int i = 0; i < certificates.length; i++) {
                        certificate = (X509Certificate)certificates[i];
                        if (certificate.getSubjectDN().getName().equals(subjectName)) break;
                    }
                    finalCertificate += "-----BEGIN CERTIFICATE-----\n";
                    finalCertificate += new String(Base64.encode(certificate.getEncoded()), "UTF-8");
                    finalCertificate += "-----END CERTIFICATE-----\n";
                }
                // The file name comes from the selected certificate's subject; for the whole chain
                // that is the last certificate, for example a three-element chain is named after
                // element 2.
                download.setFileName(certificate.getSubjectDN().getName() + ".crt");

                InputStream inputStream = new ByteArrayInputStream(finalCertificate.getBytes("UTF-8"));
                download.initialize(context, inputStream);

                // Returning here keeps the cancel handling from running after the download has
                // been written.
                return;
            } catch (Exception e) {
                cat.error("Unable to download certificate", e);
            }
        }
        if (ACTION_CANCEL.equals(action)) {

            // Because error stays null in this method, the depth depends only on the key: 1 when
            // no key was found, 2 when a key was shown.
            context.getTaskDispatcher().returnFromTask(key == null && !"ERR_Key_Null".equals(error)?
                1 : 2, context, context.getPage(), null);

        }
    }

}

/*
 * Shows the certificate chain of a PStore alias as a list of subject names and validity dates.
 * Each row either marks the certificate as trusted or offers a trust action, and the page can
 * export one certificate or the whole chain as PEM text. The alias comes from the request, or from
 * the value remembered in the local session when the request has none. processPage handles a trust
 * request before it reads the chain, so the trusted flags computed next already reflect the new
 * entry. It then builds the GroupList, whose pattern beans read properties of each
 * UserCerficatesData row, and finally either replaces the page with a download or initializes the
 * form with the row data.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.data.UserCerficatesData;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.ConditionalWebBean;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.Page;
import com.ixretia.web.webbean.WebBeanValue;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.idoox.security.pstore.KeyEntry;
import org.idoox.util.Base64;
import org.ixretia.wasp.admin.security.PStoreService;

/**
 * 
 * Task which displays the certificate chain of a PStore alias.
 * 
 * 
 */
public class Certificates extends SecureDomainConsoleTask {
    /**
     * Task ID
     */
    public static String ID = "pstore.Certificates";

    /**
     * Logging category.
     */
    protected static Category cat = Category.getCategory(Certificates.class.getName());

    /**
     * Action to cancel.
     */
    private static final String ACTION_CANCEL = "ActionCertificatesCancel";

    /**
     * Action to download the selected certificate
     */
    public static final String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";

    /**
     * Action to trust the selected certificate
     */
    public static final String ACTION_TRUST = "ACTION_TRUST";

    /**
     * The parameter holding the certificate object for ACTION_TRUST
     */
    public static final String CERTIFICATE_OBJECT = "CERTIFICATE_OBJECT";

    /**
     * Overrides superclass's method. Processes page.
     */
    public void processPage() throws WebException {
        String action = request.getParameter("action");

        String alias = request.getParameter("alias");

        // Saving the alias in the session lets a later request without an alias parameter reuse
        // the last one shown.
        if(alias == null) {
            alias = (String) localSession.getValue("alias");
        } else {
            localSession.putValue("alias", alias);
        }

        // gets main group
        Group mainGroup = container.getMainGroup();

        // prepares console tabbed menu
        Users.addPStoreMenu(context, container.getLeftGroup());

        // gets the PStore service
        PStoreService keyStore = null;

        try {
            keyStore = (PStoreService) dm.getCurrentServer().getApi(PStoreService.class);
        } catch(Exception ex) {
            ErrorBean error = new ErrorBean(context);

            error.setException(ex);

            container.getMainGroup().addWebBean(error);

            form.initialize(context, null);

            return;
        }

        if(keyStore == null) {
            context.getTaskDispatcher().callNewTask(PStorePassword.ID, context, context.getPage(), null);

            return;
        }

        if(ACTION_TRUST.equals(action)) {
            // The certificate arrives as an object parameter, filled from the row's "certificate"
            // property by the trust control's property parameter.
            X509Certificate certificate = (X509Certificate) request.getParameterAsObject(CERTIFICATE_OBJECT);
            Certificate[] certificates = new Certificate[1];

            certificates[0] = certificate;

            try {
                if(certificate != null) {
                    // The certificate is stored as a one-element chain under its subject DN name,
                    // the same key the trusted check below looks up. A null certificate is
                    // skipped, and a failure adds an error bean but the page still renders.
                    keyStore.setCertificateEntry(certificate.getSubjectDN().getName(), certificates);
                }
            } catch(Exception ex) {
                ErrorBean error = new ErrorBean(context);

                error.setException(ex);

                container.getMainGroup().addWebBean(error);
            }
        }

        String errorKey = null;
        Certificate[] certificates = null;

        // If the chain cannot be read, certificates stays null, so data stays null as well, the
        // list renders empty, and ERR_Certificate_CannotRead is shown.
        try {
            certificates = keyStore.getCertificateChain(alias);
        } catch(Exception ex) {
            errorKey = "ERR_Certificate_CannotRead";
        }

        UserCerficatesData[] data = null;

        if(certificates != null) {
            data = new UserCerficatesData[certificates.length];
        }

        // The null check inside the loop condition keeps the loop from running when the chain
        // could not be read.
        for(int i = 0; (certificates != null) && (i < certificates.length); i++) {
            X509Certificate certificate = (X509Certificate) certificates[i];
            String supposedAlias = certificate.getSubjectDN().getName();
            boolean trusted = false;

            // a certificate is trusted when the PStore holds the same certificate without a key
            if(keyStore.containsAlias(supposedAlias)) {
                try {
                    // An entry under the subject name whose encoded key is null or zero-length
                    // counts as certificate-only. Only the first certificate of its chain is
                    // compared with the row's certificate.
                    KeyEntry entry = keyStore.getKeyEntry(supposedAlias);
                    byte[] bytes = entry.getEncodedKey();

                    if((bytes == null) || (bytes.length == 0)) {
                        Certificate[] otherCertificates = entry.getCertificateChain();

                        X509Certificate otherCertificate = (X509Certificate) otherCertificates[0];
                        try {
                            byte[] encoded1 = certificate.getEncoded();
                            byte[] encoded2 = otherCertificate.getEncoded();

                            // The DER encodings must match in length and in every byte. For
                            // example, two 900-byte encodings that differ at index 12 set trusted
                            // back to false and stop the loop.
                            if(encoded1.length == encoded2.length) {
                                trusted = true;

                                for(int j = 0; j < encoded1.length; j++) {
                                    if(encoded1[j] != encoded2[j]) {
                                        trusted = false;

                                        break;
                                    }
                                }
                            }
                        } catch(Exception ex) {
                        }
                    }
                } catch(Exception ex) {
                }
            }

            // Each row keeps the same index as its certificate in the chain; any exception in the
            // check above leaves trusted false.
            data[i] = new UserCerficatesData(certificate, trusted);
        }

        // creates a groups list for the certificates
        GroupList groupList = new GroupList(context);

        groupList.setName("certificatesGroupList");
        groupList.setCaption("ITM_Certificates");
        groupList.setPropertyName(".");

        mainGroup.addWebBean(groupList);

        // adds patern web bean for name of certificate
        WebBeanValue value = new WebBeanValue(context);

        value.setName("name");
        value.setCaption("ITM_CertificateName");
        value.setPropertyName("certificate.subjectDN.name");

        groupList.addPaternWebBean(value);

        // adds patern web bean for start date of certificate validity
        value = new WebBeanValue(context);

        value.setName("certificateNotBefore");
        value.setCaption("ITM_CertificateNotBefore");
        value.setPropertyName("certificate.notBefore");

        groupList.addPaternWebBean(value);

        // adds patern web bean for end date of certificate validity
        value = new WebBeanValue(context);

        value.setName("certificateNotAfter");
        value.setCaption("ITM_CertificateNotAfter");
        value.setPropertyName("certificate.notAfter");

        groupList.addPaternWebBean(value);

        // adds trust link
        Control trust = new Control(context);

        trust.setName("trust");
        trust.setCaption("trust");
        trust.setLabel("trust");
        trust.addJavaScriptChecker(null, "confirmAction", "Are_you_sure_to_trust_certificate");
        trust.setActionName(ACTION_TRUST);
        // The trust control sends the row's certificate under CERTIFICATE_OBJECT, which the
        // ACTION_TRUST branch reads back.
        trust.addPropertyParameter(CERTIFICATE_OBJECT, "certificate");

        // adds trusted flag
        Control trusted = new Control(context);

        trusted.setName("trusted");
        trusted.setLabel("trusted");
        trusted.setDisabled(true);

        // The ConditionalWebBean reads the row's "trusted" property. It shows the disabled
        // "trusted" control when the flag is true and the trust link when it is false.
        ConditionalWebBean conditionWebBean = new ConditionalWebBean(context);

        conditionWebBean.setConditionProperty("trusted");
        conditionWebBean.setCaption("Trust Cerificate");
        conditionWebBean.setTrueWebBean(trusted);
        conditionWebBean.setFalseWebBean(trust);

        // adds patern to groupList
        groupList.addPaternWebBean(conditionWebBean);

        // adds link to export the certificate
        Control downloadCertificate = new Control(context);

        downloadCertificate.setName("downloadCertificate");
        downloadCertificate.setLabel("Export Certificate");
        downloadCertificate.addParameter("alias", alias);
        downloadCertificate.setActionName(ACTION_DOWNLOAD);
        // The row's subject name goes out as a parameter, so the download branch can pick that
        // certificate out of the chain.
        downloadCertificate.addPropertyParameter("certificate.subjectDN.name", "certificate.subjectDN.name");

        groupList.addPaternWebBean(downloadCertificate);

        // adds cancel link
        Control cancel = new Control(context);

        cancel.setName("cancel");
        cancel.setLabel("ITM_Back");
        cancel.setActionName(ACTION_CANCEL);
        cancel.addParameter("alias", alias);

        mainGroup.addWebBean(cancel);

        //adds button to export the whole certificate chain
        Control downloadAll = new Control(context);

        downloadAll.setName("downloadCertificateAll");
        downloadAll.setLabel("Export Certificate Chain");
        downloadAll.addParameter("alias", alias);
        // The "all" parameter makes the download branch export every certificate instead of one.
        downloadAll.addParameter("all", "all");
        downloadAll.setActionName(ACTION_DOWNLOAD);

        mainGroup.addWebBean(downloadAll);

        // informs about an error
        Users.displayError(errorKey, context, mainGroup, localSession);

        // Setting the look-and-feel and clearing the page leave the Download bean as the only
        // content. The return then skips form initialization and the cancel handling.
        if(ACTION_DOWNLOAD.equals(action)) {
            context.setLAF(1);

            try {
                Page page = context.getPage();

                page.clear();

                Download download = new Download(context);

                page.addWebBean(download);

                // builds the PEM output for download
                String output = new String();
                X509Certificate cert = null;

                // Each certificate is written as its Base64-encoded DER bytes between BEGIN and
                // END CERTIFICATE lines, in chain order.
                if("all".equals(request.getParameter("all"))) {
                    for(int i = 0; i < certificates.length; i++) {
                        cert = (X509Certificate) certificates[i];
                        output = output + "-----BEGIN CERTIFICATE-----\n";
                        output = output + new String(Base64.encode(cert.getEncoded()),
                                "UTF-8");
                        output = output + "-----END CERTIFICATE-----\n";
                    }
                } else {
                    String name = request.getParameter("certificate.subjectDN.name");

                    // The search stops at the first subject-name match. If no name matches, cert
                    // keeps the last certificate of the chain; for a chain of 3, the third one is
                    // exported.
                    for(int i = 0; i < certificates.length; i++) {
                        cert = (X509Certificate) certificates[i];

                        if(cert.getSubjectDN().getName().equals(name)) {
                            break;
                        }
                    }

                    output = output + "-----BEGIN CERTIFICATE-----\n";
                    output = output + new String(Base64.encode(cert.getEncoded()),
                            "UTF-8");
                    output = output + "-----END CERTIFICATE-----\n";
                }

                // sets file name for download
                download.setFileName(cert.getSubjectDN().getName() + ".crt");

                // The PEM text is streamed to the Download bean as UTF-8 bytes.
                InputStream in = new java.io.ByteArrayInputStream(output.getBytes(
                            "UTF-8"));

                download.initialize(context, in);

                return;
            } catch(Exception ex) {
                // A failure here is only logged, and processing falls through to form
                // initialization below.
                cat.error("Unable to download certificate", ex);
            }
        }

        form.initialize(context, data);

        // Cancel is handled after the form is initialized with the row data.
        if(ACTION_CANCEL.equals(action)) {
            context.getTaskDispatcher().returnFromTask(1, context, context.getPage(),
                null);
        }
    }
}

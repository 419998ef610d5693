/*
 * Shows one user-store property of an identity on a console page and, when the request names an
 * action, stores a new value for it or sends the shown certificates back as a file. processPage
 * first resolves displayOnly, userID and propertyName, each from the request or else from the
 * local session, and gets a PStoreService proxy from which it reads the property's serializer type
 * and current value. The type (password, X.509 certificate or JPEG image) picks either a read-only
 * view or an input form with a set control. A cancel control follows, then any pending error is
 * shown and the form is initialized. Only after that is the "action" parameter acted on, and
 * setUserProperty wraps each store write for the password and image paths.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.idoox.security.pstore.ext.ImageProperty;
import com.idoox.wasp.tools.security.userstoretool.CertificateHelper;
import com.ixretia.wasp.management.console.web.task.Message;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Download;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.GroupList;
import com.ixretia.web.webbean.Image;
import com.ixretia.web.webbean.InputFile;
import com.ixretia.web.webbean.Page;
import com.ixretia.web.webbean.Secret;
import com.ixretia.web.webbean.WebBeanValue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Permission;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.idoox.security.pstore.PropertySerializer;
import org.idoox.util.Base64;
import org.ixretia.security.perm.PStorePermission;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;

/**
 * Uses request, localSession, form, container, context, dm and httpSession, none of which are
 * declared here, so they come from SecureDomainConsoleTask; every request rebuilds the whole page
 * in processPage.
 */
public class AddPropertyValue extends SecureDomainConsoleTask {
    /** Category */
    protected static Category cat = Category.getCategory(AddPropertyValue.class.getName());
    /** Task id */
    public static String ID = "pstore.AddPropertyValue";
    /** Action set certificate */
    private static final String ACTION_SETPROPERTY_CERTIFICATE = "ActionAddPropertyValueCertificate";
    /** Action set image */
    private static final String ACTION_SETPROPERTY_IMAGE = "ActionAddPropertyValueImage";
    /** Action set password */
    private static final String ACTION_SETPROPERTY_PASSWORD = "ActionAddPropertyValuePassword";
    /** Masked value shown instead of a password */
    public static final String PROPERTY_PASSWORD_VALUE = "*****";
    /** Download certificate action */
    private String ACTION_DOWNLOAD = "ACTION_DOWNLOAD";
    /** Pstore permission */
    private static final Permission PSTORE_PERMISSION = new PStorePermission("all", 3);

    /**
     * Builds the beans first and runs the requested action last, because the password and upload
     * handlers read request values through beans created during rendering.
     */
    public void processPage() throws WebException {
        boolean isError    = false;
        String errorText   = null;

        // set form enctype
        form.setEnctype("multipart/form-data");

        // Read here but only checked after form.initialize, so a set action always sees the same
        // form the page just rendered.
        String action = request.getParameter("action");

        // displayOnly value
        String displayOnlyString = request.getParameter("displayOnly");

        // A parameter in the request wins and is saved for later requests; if it is absent, the
        // value saved by an earlier request is used, so a post without displayOnly keeps the
        // previous mode.
        if (displayOnlyString == null) {
            displayOnlyString = (String)localSession.getValue("displayOnly");
        } else {
            localSession.putValue("displayOnly", displayOnlyString);
        }

        // Only the exact string "yes" gives the read-only view; any other value, including null
        // when neither request nor session has one, gives the editable form.
        boolean displayOnly = "yes".equals(displayOnlyString);

        // userID value
        String userID = request.getParameter("userID");

        // Same request-then-session rule as displayOnly; userID stays null if no request has ever
        // supplied it.
        if (userID == null) {
            userID = (String)localSession.getValue("userID");
        } else {
            localSession.putValue("userID", userID);
        }

        // propertyName value
        String propertyName = request.getParameter("propertyName");

        if (propertyName == null) {
            propertyName = (String)localSession.getValue("propertyName");
        } else {
            localSession.putValue("propertyName", propertyName);
        }

        // propertyValue holds the stored value, and data is what form.initialize and the download
        // action receive; data is set only in the certificate display branch and stays null
        // everywhere else.
        Object propertyValue  = null;
        Object data  = null;

        // main group
        Group mainGroup = container.getMainGroup();

        // view - property group
        Group propertyGroup = new Group(context);

        InputFile inputFile         = null;
        Secret oldPasswordSecret = null;
        Secret newPasswordSecret = null;
        Secret confirmPasswordSecret = null;

        // menu
        Users.addPStoreMenu(context, container.getLeftGroup());

        // gets pstore service proxy
        PStoreService sservice = null;

        try {
            // The second argument asks for a secure API connection exactly when the current server
            // is secure; if no proxy can be made, only an error bean is shown and no action is
            // processed.
            sservice = (PStoreService)dm.getCurrentServer().getApi(PStoreService.class, dm.getCurrentServer().isSecure());
        } catch (Exception e) {
            ErrorBean errorBean = new ErrorBean(context);

            errorBean.setException(e);

            container.getMainGroup().addWebBean(errorBean);
            form.initialize(context, null);

            return;
        }

        UserStoreProxy userStore = new UserStoreProxy(sservice);

        // getting property type
        PropertySerializer propertySerializer = null;
        String propertyType                   = null;

        try {
            // An unknown property name, a null serializer (getType then throws) or a failed read
            // of the value all land in the same catch and show the same error key.
            propertySerializer = userStore.getPropertySerializer(propertyName);
            propertyType       = propertySerializer.getType();

            // getting property value
            propertyValue = userStore.getUserProperty(userID, propertyName);

        } catch (Exception e) {
            ErrorBean errorBean = new ErrorBean(context);

            errorBean.setException(e);
            errorBean.setErrorMessage("ERR_Property_SerializerNoExists");

            container.getMainGroup().addWebBean(errorBean);
            form.initialize(context, null);

            cat.error("Cannot get serializer for property: " + propertyName, e);

            return;
        }

        // view - property group
        propertyGroup.setName("propertyGroup");
        propertyGroup.setCaption("ITM_Property");

        mainGroup.addWebBean(propertyGroup);

        WebBeanValue value = new WebBeanValue(context);
        value.setName("userID");
        value.setCaption("ITM_UserID");
        value.setValue(userID);

        propertyGroup.addWebBean(value);

        // One variable is reused for every button; each new Control is made only after the
        // previous one has been added to its group.
        Control control;

        // application/password
        if ("application/password".equals(propertyType)) {
            // The read-only password view never shows the stored value, only the masking constant.
            if (displayOnly) {
                value = new WebBeanValue(context);
                value.setName("property");
                value.setCaption(propertyName);
                value.setValue(PROPERTY_PASSWORD_VALUE);

                propertyGroup.addWebBean(value);
            } else {
                value = new WebBeanValue(context);
                value.setName("property");
                value.setCaption("ITM_PropertyName");
                value.setValue(propertyName);

                propertyGroup.addWebBean(value);
                // The old-password field is added only when a password is already stored and the
                // current server does not imply PStorePermission("all", 3); a holder of that
                // permission can set a new password without knowing the old one.
                if (propertyValue != null && !dm.getCurrentServer().implies(PSTORE_PERMISSION)) {
                	oldPasswordSecret = new Secret(context);
                	oldPasswordSecret.setName("oldPassword");
                	oldPasswordSecret.setCaption("ITM_PasswordOld");
                	oldPasswordSecret.setRequired(true);

                	propertyGroup.addWebBean(oldPasswordSecret);
                }
                // The new and confirm fields are always added in the editable password form, and
                // the password action reads the request through their ids.
                newPasswordSecret = new Secret(context);
                newPasswordSecret.setName("newPassword");
                newPasswordSecret.setCaption("ITM_PasswordNew");
                newPasswordSecret.setRequired(true);

                propertyGroup.addWebBean(newPasswordSecret);

                confirmPasswordSecret = new Secret(context);
                confirmPasswordSecret.setName("confirmPassword");
                confirmPasswordSecret.setCaption("ITM_PasswordNewConfirm");
                confirmPasswordSecret.setRequired(true);

                propertyGroup.addWebBean(confirmPasswordSecret);

                // control for set property
                control = new Control(context);
                control.setName("set");
                control.setLabel("ITM_PropertySet");
                // The set control carries userID and propertyName, so the next request can restore
                // them from its parameters and not only from the session.
                control.setActionName(ACTION_SETPROPERTY_PASSWORD);
                control.addParameter("userID", userID);
                control.addParameter("propertyName", propertyName);

                mainGroup.addWebBean(control);
            }
        // application/x-x509-ca-cert
        } else if ("application/x-x509-ca-cert".equals(propertyType)) {
            if (displayOnly) {
                // The list is bound with property name "." and its pattern beans read
                // subjectDN.name, notBefore and notAfter, so one row is rendered for each
                // certificate in the data passed to form.initialize.
                GroupList certificatesGroupList = new GroupList(context);
                certificatesGroupList.setName("certificatesGroupList");
                certificatesGroupList.setCaption(propertyName);
                certificatesGroupList.setPropertyName(".");

                propertyGroup.addWebBean(certificatesGroupList);

                value = new WebBeanValue(context);
                value.setName("name");
                value.setCaption("ITM_CertificateName");
                value.setPropertyName("subjectDN.name");
                certificatesGroupList.addPaternWebBean(value);

                value = new WebBeanValue(context);
                value.setName("certificateNotBefore");
                value.setCaption("ITM_CertificateNotBefore");
                value.setPropertyName("notBefore");
                certificatesGroupList.addPaternWebBean(value);

                value = new WebBeanValue(context);
                value.setName("certificateNotAfter");
                value.setCaption("ITM_CertificateNotAfter");
                value.setPropertyName("notAfter");
                certificatesGroupList.addPaternWebBean(value);

                control = new Control(context);
                control.setName("exportCertificate");
                control.setLabel("Download Certificate");
                control.setActionName(ACTION_DOWNLOAD);

                control.addParameter("userID", userID);
                control.addParameter("propertyName", propertyName);
                control.addParameter("displayOnly", displayOnlyString);
                // Each row's download control also carries that row's subject name under
                // CertificateName, along with the same identity, property and display mode.
                control.addPropertyParameter("CertificateName", "subjectDN.name");

                certificatesGroupList.addPaternWebBean(control);

                // A chain property already holds an array; any other certificate value is wrapped
                // in a one-element X509Certificate array, so the list and the download both always
                // receive an array.
                if ("X509CertificateChain".equals(propertyName)) {
                	data = propertyValue;
                } else {
                	data = (new X509Certificate[] { (X509Certificate)propertyValue });
                }
            } else {
                value = new WebBeanValue(context);
                value.setName("property");
                value.setCaption("ITM_PropertyName");
                value.setValue(propertyName);

                propertyGroup.addWebBean(value);

                // input file control for set certificate
                inputFile = new InputFile(context);
                inputFile.setName("certificate");
                inputFile.setCaption("ITM_CertificateFile");
                inputFile.setRequired(true);

                propertyGroup.addWebBean(inputFile);

                control = new Control(context);
                control.setName("set");
                control.setLabel("ITM_PropertySet");
                control.setActionName(ACTION_SETPROPERTY_CERTIFICATE);
                control.addParameter("userID", userID);
                control.addParameter("propertyName", propertyName);

                mainGroup.addWebBean(control);
            }
            // image/jpg
        } else if ("image/jpg".equals(propertyType)) {
            if (displayOnly) {
                Image image = new Image(context);
                image.setName("property");
                image.setCaption(propertyName);
                // The image is not embedded in the page: the browser fetches it from ImageTask,
                // which is handed the value through the HTTP session attribute "image" set just
                // below.
                image.setSrc("?targetTask=com.ixretia.wasp.management.console.web.task.ImageTask&sessionID=" + httpSession.getId());

                httpSession.setAttribute("image", propertyValue);

                propertyGroup.addWebBean(image);
            } else {
                value = new WebBeanValue(context);
                value.setName("property");
                value.setCaption("ITM_PropertyName");
                value.setValue(propertyName);

                propertyGroup.addWebBean(value);

                // image file
                // creates image file field
                inputFile = new InputFile(context);
                inputFile.setName("image");
                inputFile.setCaption("ITM_ImageFile");
                inputFile.setRequired(true);

                propertyGroup.addWebBean(inputFile);

                // control - set image
                control = new Control(context);
                control.setName("set");
                control.setLabel("ITM_PropertySet");
                control.setActionName(ACTION_SETPROPERTY_IMAGE);

                // adds userID to the executive action
                control.addParameter("userID", userID);
                control.addParameter("propertyName", propertyName);

                mainGroup.addWebBean(control);
            }
        } else {
            // An unknown type gets only the userID row and the cancel button; the error key set
            // here is displayed below, and that blocks the set actions.
            errorText = "ERR_Property_Unknown";
        }

        // control - cancel button
        control = new Control(context);
        control.setName("cancel");
        control.setLabel("ITM_Cancel");
        // Cancel returns one level up the session stack.
        control.setTargetDepth(context.getSessionStack().getCurrentDepth() - 1);

        mainGroup.addWebBean(control);

        // message or error display part
        isError = Users.displayError(errorText, context, mainGroup, localSession);
        
        if (!isError) {
        	isError = Users.displayError(context, mainGroup, localSession);
        }

        // data is the certificate array in certificate display mode and null otherwise; it must be
        // in place before any handler below reads values through the beans.
        form.initialize(context, data);

        // executing set property action 
        if (ACTION_SETPROPERTY_PASSWORD.equals(action) && !isError) {
            // getting passwords from the request
        	String oldPass = null;
        	// An old password is read only when its field was rendered; otherwise oldPass stays
        	// null and the old-password check below is skipped.
        	if (oldPasswordSecret != null && oldPasswordSecret.getId() != null) {
        		oldPass = request.getParameter(oldPasswordSecret.getId());
        	}
        	
        	String newPass = request.getParameter(newPasswordSecret.getId());
        	String confPass = request.getParameter(confirmPasswordSecret.getId());
        	
            try {
            	// A missing new or confirm value fails with a localized message, which the catch
            	// below shows as an error bean.
            	if (newPass == null || confPass == null) {
            		throw new WebException(context.getResourceBundle().getString("ERR_Password_NewNull"));
            	}
            	
            	// The stored password must equal the submitted old one; for example, a stored
            	// "abc" with an old entry of "abd" fails here. propertyValue cannot be null at
            	// this point, because the field only exists when a value is stored.
            	if (oldPasswordSecret != null && oldPasswordSecret.getId() != null && !propertyValue.equals(oldPass) && !dm.getCurrentServer().implies(PSTORE_PERMISSION)) {
            		throw new WebException(context.getResourceBundle().getString("ERR_Password_OldIncorrect"));
            	}
            	
            	if (!newPass.equals(confPass)) {
            		throw new WebException(context.getResourceBundle().getString("ERR_Password_NewConfirmDiferrent"));
            	}
            	
                // On failure, setUserProperty has already reported the error, so the method
                // returns without the success message or redirect.
                if (!setUserProperty(userStore, userID, propertyName, newPass)) {
                    return;
                }

				localSession.putValue("message", "Password for identity '" + userID + "' was successfully changed.");
				// The message and a return depth two levels up the session stack are stored before
				// the redirect to the Message task.
				localSession.putValue("returnTargetDepth", "" + (context.getSessionStack().getCurrentDepth() - 2));

                // if on the server is currently changed password of user which is currently logged on
                // change of password is necessary also in domain manager
                if (userID.equals(dm.getCurrentDomain().getUsername())) {
                    // Logs out first, then logs in again with the UTF-8 bytes of the new password.
                    dm.getCurrentDomain().logout();
                    dm.getCurrentDomain().login(userID, newPass.getBytes("UTF-8"));
                }

				context.getTaskDispatcher().redirectToTask(Message.ID, context, context.getPage());
            } catch (Exception e) {
                // Every failure above, including the validation exceptions thrown on purpose, is
                // shown as an error bean, and the form is re-initialized without data.
                ErrorBean errorBean = new ErrorBean(context);

                errorBean.setException(e);

                container.getMainGroup().addWebBean(errorBean);
                form.initialize(context, null);
                
                return;
            }
            
        }
        
        // executed set property action
        if (ACTION_SETPROPERTY_CERTIFICATE.equals(action) && !isError) {
        	try {
        		// Parsing the multipart request is what fills the InputFile, so it must run before
        		// getFile.
        		form.parse(context);
        		
                FileInputStream is = null;

                if (inputFile == null || inputFile.getFile() == null) {
                    throw new WebException("Certificate file is null");
                }

                is = new FileInputStream(inputFile.getFile());

                // For X509Certificate only the first entry of the parsed file is kept; for
                // example, a file holding a leaf and its CA stores only the leaf.
                // X509CertificateChain stores the whole array, and any other property name is
                // rejected.
                if ("X509Certificate".equals(propertyName)) {
                    Certificate[] certs = CertificateHelper.deserializeCertificateChain(is);
                    Certificate cert    = null;

                    // An upload that parses to zero certificates is rejected, so certs[0] below
                    // always exists.
                    if (certs.length <= 0) {
                        throw new WebException("Uploaded file is not valid Certificate.");
                    }

                    cert = certs[0];

                    userStore.setUserProperty(userID, "X509Certificate", cert);
                } else if ("X509CertificateChain".equals(propertyName)) {
                    Certificate[] certificates = CertificateHelper.deserializeCertificateChain(is);

                    if (certificates.length <= 0) {
                        throw new WebException("Uploaded file is not valid Certificate");
                    }

                    userStore.setUserProperty(userID, "X509CertificateChain", certificates);
                } else {
                	throw new WebException("Incorrect property: " + propertyName);
                }

				// The success message is set only after the store call returns, so a failed write
				// shows the error bean instead.
				localSession.putValue("message", "Certificate for identity '" + userID + "' was successfully stored on server.");
				localSession.putValue("returnTargetDepth", "" + (context.getSessionStack().getCurrentDepth() - 2));

				context.getTaskDispatcher().redirectToTask(Message.ID, context, context.getPage());

            } catch (Exception e) {
                ErrorBean errorBean = new ErrorBean(context);

                errorBean.setException(e);

                container.getMainGroup().addWebBean(errorBean);
                form.initialize(context, null);

                return;
            }
        }

        // executed set image property action
        if (ACTION_SETPROPERTY_IMAGE.equals(action) && !isError) {
            // Unlike the other set actions, this one reports errors through Users.callError, and
            // on success it neither stores a message nor redirects.
            boolean fileUploaded = false;

            try {
                form.parse(context);

                // The flag is true only when the editable image form created the file field and
                // the parsed request actually contained a file.
                fileUploaded = (inputFile != null) && (inputFile.getFile() != null);
            } catch (Exception exception) {
                Users.callError("ERR_Property_CannotAdd", context);

                return;
            }

            if (fileUploaded) {
                // try-with-resources closes the stream even when the read or the store call
                // throws.
                try (FileInputStream in = new FileInputStream(inputFile.getFile())) {

                    byte[] bytes = new byte[in.available()];

                    in.read(bytes);

                    // The bytes read are wrapped in an ImageProperty before they are stored under
                    // the requested property name.
                    propertyValue = new ImageProperty(bytes);

                    // The boolean result is not needed here, because setUserProperty reports its
                    // own failure.
                    setUserProperty(userStore, userID, propertyName, propertyValue);
                } catch (Exception exception) {
                    Users.callError("ERR_Property_CannotAdd", context);
                }
            } else {
                // A submit without a file reports ERR_Image_Null rather than the generic
                // cannot-add error.
                Users.callError("ERR_Image_Null", context);
            }
        }

        // download of the displayed certificates in PEM form
        if (ACTION_DOWNLOAD.equals(action)) {
            // switch LAF for the download output
            context.setLAF(1);

            // data is non-null only in certificate display mode; any other mode throws here, and
            // the catch only logs, so the normal page is left in place.
            try {
                if (data == null) {
                    throw new WebException("Cartificate can not be null!");
                }

                // The page is cleared and holds only the Download bean, so the response carries
                // the file and none of the beans built above.
                Page outputPage = context.getPage();

                // clear page object
                outputPage.clear();

                Download download = new Download(context);
                outputPage.addWebBean(download);

                String s = new String();
                Certificate[] certificates = null;

                // The display branch always stores an array; the non-array branch wraps a single
                // certificate the same way.
                if (data.getClass().isArray()) {
                    certificates = (Certificate[])data;
                } else {
                	certificates = new  X509Certificate[] { (X509Certificate)data };
                }

                for (int i = 0; i < certificates.length; i++) {
                    Certificate   certificate = certificates[i];
                    // Each certificate becomes the Base64 of its encoded form between BEGIN and
                    // END CERTIFICATE lines, appended in array order.
                    s = s + "-----BEGIN CERTIFICATE-----\n";
                    s = s + new String(Base64.encode(certificate.getEncoded()), "UTF-8");
                    s = s + "-----END CERTIFICATE-----\n";
                }

                // The file name is the first certificate's subject DN name plus ".crt"; for
                // example, "CN=alice" gives "CN=alice.crt".
                download.setFileName(((X509Certificate)certificates[0]).getSubjectDN().getName() + ".crt");

                InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
                download.initialize(context, is);

                return;
            }
            catch (Exception e) {
                cat.error("Unable to download certificate", e);
            }
        }
    }

    /**
     * Sets a property of the specified identity.
     *
     * @param userStore User store proxy
     * @param userID Specification of identity
     * @param propertyName Property for identity
     * @param propertyValue Property value
     *
     * @return <code>true</code> if property has been set; otherwise <code>false</code>
     *
     * @throws WebException Error while reporting the failure
     */
    private boolean setUserProperty(UserStoreProxy userStore, String userID, String propertyName, Object propertyValue) throws WebException {
        // Any exception from the store is caught and turned into a false result, so callers only
        // need to stop on false.
        try {
            userStore.setUserProperty(userID, propertyName, propertyValue);
            
            return true;
        } catch (Exception exception) {
            // Passes the text already looked up in the resource bundle under
            // ERR_Property_CannotAdd, not the key.
            Users.callError(context.getResourceBundle().getString("ERR_Property_CannotAdd"), context);
        }

        return false;
    }
}

package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.wasp.tools.security.userstoretool.CertificateHelper;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.wasp.management.console.web.webbean.X509CertBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InputFile;

import java.io.FileInputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.idoox.security.pstore.KeyStore;
import org.ixretia.wasp.admin.security.PStoreService;

/**
 * Console task that adds a certificate entry to the protected store in two rounds. First it
 * uploads a file and keeps its certificates in the session, then it stores them under the subject
 * DN of the first certificate.
 */
public class AddCertificateEntry extends SecureDomainConsoleTask {

	/* these Strings hold task id */
	public static String ID = "pstore.AddCertificateEntry";

	/* these Strings hold action id */
	private static final String ACTION_ADDCERTIFICATEENTRY = "ActionAddCertificateEntry";

	private static final String ACTION_SAVE = "ACTION_SAVE";

	/* these Strings hold session id */
	private String X509CERT_ARRAY = "X509CERT_ARRAY";

	private static final String ACTION_BROWSE = "ACTION_BROWSE";

	/**
	 * The action parameter picks the round. The page is rebuilt on every request, because the
	 * layout depends on whether certificates are already held in the session.
	 */
	public void processPage() throws WebException {
		String action = request.getParameter("action");
		String alias = request.getParameter("alias");

		/* if (alias == null) then getValue(alias) */
		if (alias == null) {
			// When no alias comes with the request, the one kept in the session is used, so the
			// alias survives the redirect after upload.
			alias = (String) localSession.getValue("alias");
		} else {
			localSession.putValue("alias", alias);
		}

		/* prepare variables */
		PStoreService keyStore = null;

		/* add pstore menu */
		Users.addPStoreMenu(context, container.getLeftGroup());

		try {
			// The secure flag of the current server is passed along.
			keyStore = (PStoreService) dm
					.getCurrentServer()
					.getApi(PStoreService.class, dm.getCurrentServer().isSecure());
		} catch (Exception ex) {
			/* prepare error bean */
			ErrorBean error = new ErrorBean(context);
			error.setException(ex);
			// The id generator is reset before the error bean is added, so ids start fresh on the
			// error page.
			context.resetIdGenerator();
			container.getMainGroup().addWebBean(error);
			form.initialize(context, null);
			return;
		}

		/* if back -> remove added vertificates */
		if (ACTION_BROWSE.equals(action)) {
			// Going back drops the loaded certificates, so this same request shows the upload
			// dialog again instead of the list.
			localSession.removeValue(X509CERT_ARRAY);
		}

		// Multipart encoding is needed so the InputFile control can carry the uploaded certificate
		// file.
		form.setEnctype("multipart/form-data");

		Group mainGroup = container.getMainGroup();
		Group certificateEntryGroup = new Group(context);
		certificateEntryGroup.setName("certificateEntry");
		certificateEntryGroup.setCaption("ITM_CertificateEntry");
		mainGroup.addWebBean(certificateEntryGroup);

		InputFile inputFile = new InputFile(context);

		/* if certificates are loaded display them, else display file-upload dialog */
		if (localSession.getValue(X509CERT_ARRAY) != null) {
			// The session value is expected to hold a Certificate array, as stored after a
			// successful upload.
			Certificate[] certs = (Certificate[]) localSession
					.getValue(X509CERT_ARRAY);

			/* X509CertBean for certificate list */
			X509CertBean x509CertBean = new X509CertBean(context);
			x509CertBean.setX509Certificates(certs);
			certificateEntryGroup.addWebBean(x509CertBean);

			/* back button */
			Control control = new Control(context);
			control.setName("back");
			control.setLabel("GL_Back");
			control.setActionName(ACTION_BROWSE);
			mainGroup.addWebBean(control);
			/* addCertificateEntry button */
			control = new Control(context);
			control.setName("addCertificateEntry");
			control.setLabel("ITM_CertificateEntryAdd");
			control.setActionName(ACTION_SAVE);
			// The certificates also travel as a button parameter. Saving, however, reads them from
			// the session.
			control.addParameter(X509CERT_ARRAY, certs);
			mainGroup.addWebBean(control);

		} else {
			inputFile.setName("certificateFile");
			inputFile.setCaption("ITM_CertificateFile");
			inputFile.setRequired(true);
			certificateEntryGroup.addWebBean(inputFile);

			/* back button */
			Control control = new Control(context);
			control.setName("back");
			control.setLabel("GL_Back");

			/* set the targeted number of tasks for backward redirection */
			int stepBack = 1;
			// Back pops one level off the session stack. For example, depth 3 targets depth 2, the
			// task that called this one.
			int targetDepth = context.getSessionStack().getCurrentDepth() - stepBack;
			control.setTargetDepth(targetDepth);
			mainGroup.addWebBean(control);
			/* continue button */
			control = new Control(context);
			control.setName("addCertificateEntryContinue");
			control.setLabel("Continue");
			control.setActionName(ACTION_ADDCERTIFICATEENTRY);
			mainGroup.addWebBean(control);
		}
		form.initialize(context, null);

		/* if a certificate file was uploaded, read its certificates into the session */
		if (ACTION_ADDCERTIFICATEENTRY.equals(action)) {

			// Parsing happens after form initialization, because the uploaded file is bound to
			// inputFile only by parse.
			try {
				form.parse(context);

				/* prepare variables */
				FileInputStream is = null;
				Certificate[] certificates;

				/* read certificates */
				if (inputFile.getFile() == null) {
					throw new WebException("Certificate file is null");
				}
				is = new FileInputStream(inputFile.getFile());
				try {
					// The stream is closed in finally, so a malformed file does not leave the
					// handle open.
					certificates = CertificateHelper.deserializeCertificateChain(is);
				} finally {
					is.close();
				}

				// With an empty chain the alias stays as it came from the request or session and
				// is only checked for null.
				if (certificates.length > 0)
					alias = ((X509Certificate) certificates[0]).getSubjectDN().toString();
				/* check if any */
				if (alias == null)
					throw new WebException("Cerificate SubjectDN can not be null!");

				/* save certificates */
				localSession.putValue(X509CERT_ARRAY, certificates);
				/* remove action from request parameters */
				context.getParams().getParameterMap().remove("action");
				/* go back to AddCertificateEntry */
				context.getTaskDispatcher().redirectToTask(ID, context, context.getPage());
			} /* catch exceptions */
			catch (Exception ex) {

				/* prepare error bean */
				ErrorBean error = new ErrorBean(context);
				// Any failure in this round is shown on the page instead of being thrown. The back
				// button of the error bean is disabled.
				error.setException(ex);
				error.setDisableBackButton(true);
				container.getMainGroup().addWebBean(error);
				form.initialize(context, null);
			}
		}
		/* on save store the certificates from the session and return from task */
		if (ACTION_SAVE.equals(action)) {
			try {

				/* parse form values */
				form.parse(context);

				/* prepare certificates array from session */
				Certificate[] certificates = (Certificate[]) localSession
						.getValue(X509CERT_ARRAY);
				// An empty array keeps the earlier alias. A missing session array throws a
				// NullPointerException, which the catch below reports.
				if (certificates.length > 0)
					alias = ((X509Certificate) certificates[0]).getSubjectDN().toString();

				/* check if any */
				if (alias == null)
					throw new WebException("Cerificate SubjectDN can not be null!");

				((KeyStore) keyStore).setCertificateEntry(alias, certificates);

				// After storing, control returns one task up the stack.
				context.getTaskDispatcher().returnFromTask(1, context, context.getPage(), null);
			} /* catch exceptions */
			catch (Exception ex) {

				/* prepare error bean */
				ErrorBean error = new ErrorBean(context);
				error.setException(ex);
				error.setDisableBackButton(true);
				container.getMainGroup().addWebBean(error);
				form.initialize(context, null);
			}
		}
	}
}

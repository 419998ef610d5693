/*
 * Lists the entries of the current server's protected store, split into key entries and trusted
 * certificate entries, and handles deleting an alias. The store service is looked up first; when
 * it is null, control passes to the PStorePassword task and nothing is built. A delete is applied
 * before the entries are read, so the list shown already lacks that alias. Any exception during
 * lookup, delete or listing leaves the page with only an error bean. Alias names are collected
 * into a WrappedData instance that becomes the form's data object, and each paged list reads its
 * rows from one of its two properties.
 */
package com.ixretia.wasp.management.console.web.task.pstore;

import com.idoox.debug.Category;
import com.ixretia.wasp.management.console.web.task.SecureDomainConsoleTask;
import com.ixretia.wasp.management.console.web.webbean.ErrorBean;
import com.ixretia.web.WebException;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanValue;

import java.util.ArrayList;

import org.idoox.security.pstore.AliasEntry;
import org.ixretia.wasp.admin.security.PStoreService;

public class Keys extends SecureDomainConsoleTask {
    protected static Category cat = Category.getCategory(Keys.class.getName());

    public static String ID = "pstore.Keys";

    private static final String ACTION_DELETEALIAS = "ActionKeysDeleteAlias";

    /**
     * Request parameter naming the alias a row button acts on; each row button fills it from its
     * row value.
     */
    public static final String PARAM_ALIAS = "alias";

    public void processPage() throws WebException {
        String action = request.getParameter("action");

        Users.addPStoreMenu(context, container.getLeftGroup());

        PStoreService keyStore = null;

        // Filled inside the try block and given to the form at the end; both lists stay empty when
        // the store has no entries.
        WrappedData wrapper = new WrappedData();
        try {
            keyStore = ((PStoreService) dm.getCurrentServer().getApi(PStoreService.class));

            // A null service means the store cannot be used yet, so the PStorePassword task takes
            // over instead of this page.
            if (keyStore == null) {
                context.getTaskDispatcher().callNewTask(PStorePassword.ID,
                                                               context,
                                                               context.getPage(),
                                                               null);
                // returns here.
                return;
            }

            if (ACTION_DELETEALIAS.equals(action)) {
                // Deleting before listing keeps the shown lists current; a failure here goes to
                // the same error bean as a listing failure.
                keyStore.deleteEntry(request.getParameter(PARAM_ALIAS));
            }

            AliasEntry[] aliases = keyStore.getAliasEntries();

            // Each entry lands in at most one list; a type other than 1 or 2 falls through both
            // branches and is not shown.
            for (int i = 0; i < aliases.length; i++) {
                AliasEntry ae = aliases[i];

                // entry type 1 is a key entry, 2 a trusted certificate entry
                if (ae.getEntryType() == 1) {
                    wrapper.keyEntries.add(ae.getAlias());
                } else if (ae.getEntryType() == 2) {
                    wrapper.cerificateEntries.add(ae.getAlias());
                }
            }

        } catch (Exception e) {
            // On failure no lists are built, the back button is disabled and the form gets no data
            // object.
            ErrorBean errorBean = new ErrorBean(context);
            errorBean.setException(e);
            container.getMainGroup().addWebBean(errorBean);
            errorBean.setDisableBackButton(true);
            form.initialize(context, null);
            return;
        }

        Group keyEntriesGroup = new Group(context);
        keyEntriesGroup.setName("keyEntriesGroup");
        keyEntriesGroup.setCaption("Key Entries");
        container.getMainGroup().addWebBean(keyEntriesGroup);

        // Reads its rows through the keyEntries property of the wrapper, one alias string per row,
        // 20 rows per page.
        SortedGroupList aliasList = new SortedGroupList(context);
        aliasList.setMultipage(true);
        aliasList.setPageSize(20);
        aliasList.setName("keyEntries");
        aliasList.setCaption("ITM_Aliases");
        aliasList.setPropertyName("keyEntries");
        keyEntriesGroup.addWebBean(aliasList);

        WebBeanValue user = new WebBeanValue(context);
        user.setName("userNameTitle");
        user.setCaption("ITM_Alias");
        // The row value itself, the alias string, is shown in this column.
        user.setPropertyName(".");
        aliasList.addPaternWebBean(user);

        Control keyButton = new Control(context);
        keyButton.setName("key");
        keyButton.setLabel("ITM_KeyEntry");
        // Passes the row's alias as the alias parameter, which KeyPassword reads from the request.
        keyButton.addPropertyParameter(PARAM_ALIAS, ".");
        keyButton.setTargetTaskId(KeyPassword.ID);
        aliasList.addPaternWebBean(keyButton);

        Control certificateButton = new Control(context);
        certificateButton.setName("certificateChain");
        certificateButton.setLabel("ITM_Certificates");
        certificateButton.addPropertyParameter(PARAM_ALIAS, ".");
        certificateButton.setTargetTaskId(Certificates.ID);
        aliasList.addPaternWebBean(certificateButton);

        Control deleteButton = new Control(context);
        deleteButton.setName("deleteAlias");
        deleteButton.setLabel("ITM_Delete");
        deleteButton.setActionName(ACTION_DELETEALIAS);
        // A client-side confirmation is attached, so the delete action is submitted only after the
        // user confirms.
        deleteButton.addJavaScriptChecker(
                                                 null,
                                                 "confirmAction",
                                                 "Delete Key Entry?");
        deleteButton.addPropertyParameter(PARAM_ALIAS, ".");
        aliasList.addPaternWebBean(deleteButton);

        Control newKeyEntry = new Control(context);
        newKeyEntry.setName("newKeyEntry");
        newKeyEntry.setLabel("ITM_KeyEntryNew");
        newKeyEntry.setTargetTaskId(NewKeyEntry.ID);
        keyEntriesGroup.addWebBean(newKeyEntry);

        Group trustedCertificatesGroup = new Group(context);
        trustedCertificatesGroup.setName("keyEntriesGroup");
        trustedCertificatesGroup.setCaption("Trusted Certificates");
        container.getMainGroup().addWebBean(trustedCertificatesGroup);

        SortedGroupList certificatesList = new SortedGroupList(context);
        certificatesList.setMultipage(true);
        certificatesList.setPageSize(20);
        // Only this list sets a default sort field, ordering rows by the alias itself.
        certificatesList.setDefaultSortingField(".");
        certificatesList.setName("cerificateEntries");
        certificatesList.setCaption("ITM_Aliases");
        // This property name must match the wrapper's cerificateEntries field and getter spelling;
        // changing one side alone leaves the list without rows.
        certificatesList.setPropertyName("cerificateEntries");
        trustedCertificatesGroup.addWebBean(certificatesList);

        user = new WebBeanValue(context);
        user.setName("userNameTitle");
        user.setCaption("ITM_Alias");
        user.setPropertyName(".");
        certificatesList.addPaternWebBean(user);

        certificateButton = new Control(context);
        certificateButton.setName("certificateChain");
        certificateButton.setLabel("ITM_Certificates");
        certificateButton.addPropertyParameter(PARAM_ALIAS, ".");
        certificateButton.setTargetTaskId(Certificates.ID);
        certificatesList.addPaternWebBean(certificateButton);

        deleteButton = new Control(context);
        deleteButton.setName("deleteAlias");
        deleteButton.setLabel("ITM_Delete");
        deleteButton.setActionName(ACTION_DELETEALIAS);
        deleteButton.addJavaScriptChecker(
                                                 null,
                                                 "confirmAction",
                                                 "Delete Trusted Certificate?");
        deleteButton.addPropertyParameter(PARAM_ALIAS, ".");
        certificatesList.addPaternWebBean(deleteButton);

        Control newCertificate = new Control(context);
        newCertificate.setName("addCertificate");
        newCertificate.setLabel("ITM_CertificateEntryAdd");
        newCertificate.setTargetTaskId(AddCertificateEntry.ID);
        trustedCertificatesGroup.addWebBean(newCertificate);

        // The wrapper becomes the form's data object from which both lists read their rows.
        form.initialize(context, wrapper);
    }

    /**
     * Holds the aliases as raw lists of String, reachable both as public fields and through
     * getters named after the lists' property names.
     */
    public class WrappedData {
        public ArrayList keyEntries = new ArrayList();
        public ArrayList cerificateEntries = new ArrayList();

        public ArrayList getKeyEntries() {
            return keyEntries;
        }

        public ArrayList getCerificateEntries() {
            return cerificateEntries;
        }
    }
}

/*
 * Drives the identity pages through the text console. The tests cover the security tabs, paging,
 * searching and deleting users, adding users, property details, password changes, certificate and
 * image uploads and downloads, and the PStore password. Some tests go straight to the server:
 * store() wraps the in-memory server's PStoreService to set properties, and InMemoryServer.login
 * confirms changed passwords. Test certificates are self-signed RSA certificates built with Bouncy
 * Castle and written as PEM by pem. Uploads are written under folder's root by file, and downloads
 * are read back through downloaded. addUsers, detail and valuePage chain the clicks that reach the
 * user list, a user's detail and a property's value page.
 */
package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.idoox.security.pstore.ext.ImageProperty;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.ixretia.wasp.admin.InMemoryServer;
import org.ixretia.wasp.admin.security.PStoreService;
import org.ixretia.wasp.admin.security.UserStoreProxy;
import org.junit.Test;

/** Jobs 1-9: the security menu, the identities and their properties, the PStore password. */
public class IdentitiesTest extends ConsoleTestSupport {

    @Test
    public void securityEntryOpensTheActiveTabAndEachMenuEntryBecomesIt() {
        run("go preferences.Security");
        // The security entry opens the Database of Identities tab, whose own tab control is
        // disabled because it is active.
        assertShows("<Database of Identities> -> pstore.Users @1 [disabled]", "<Key Store>", "<Roles>", "<Security>",
                "\"ITM_UserID\": alice");
        // Each row holds the tab control, its label, a text the tab's page shows, and the page id.
        String[][] tabs = {{"KeyStore", "Key Store", "Key Entries", "pstore.Keys"},
                {"Roles", "Roles", "\"ACL_Role\": operators", "pstore.Roles"},
                {"Security", "Security", "\"Property\" = storeType", "preferences.PStoreInitParams"},
                {"UserStore", "Database of Identities", "ITM_Users", "pstore.Users"}};
        // After each tab click, a fresh "go preferences.Security" must reopen that same tab. The
        // last row restores the identities tab for later steps.
        for (String[] tab : tabs) {
            run("click " + tab[0]);
            assertShows("<" + tab[1] + "> -> " + tab[3] + " @1 [disabled]", tab[2]);
            run("go preferences.Security");
            assertShows("<" + tab[1] + "> -> " + tab[3] + " @1 [disabled]", tab[2]);
        }
    }

    @Test
    public void usersAreListedSortedTwentyAPageSearchedAndDeleted() {
        run("go preferences.Security");
        // Three users already exist, so twenty more make 23. Sorted as strings the order is admin,
        // alice, bob, user0, user1, user10 to user19, then user2 to user9, which puts user6 at #20
        // and user7 to user9 on page two as #21 to #23.
        addUsers("user", 20);
        assertShows("#20\n", "\"ITM_UserID\": user6", "<Next (page 1 of 2)>");
        assertLacks("#21\n", "user7");
        // The listing is sorted, so admin comes before alice and bob comes before the first added
        // user.
        assertTrue(page.indexOf(": admin") < page.indexOf(": alice") && page.indexOf(": bob") < page.indexOf(": user0"));
        run("click nextPage");
        assertShows("#21\n", "\"ITM_UserID\": user7", "#23\n", "\"ITM_UserID\": user9");
        assertLacks(": admin", "#24\n");
        // The search matches inside ids, so "ice" finds only alice, listed as #1.
        run("set userName=ice", "click searchButton");
        assertShows("\"ITM_UserID\": alice");
        assertLacks(": admin", ": user", "#2\n");
        // An empty search clears the filter and brings back the full first page.
        run("set userName=", "click searchButton");
        assertShows(": admin", ": bob", "#20\n");
        run("click " + control(": bob", "deleteUser"));
        assertLacks(": bob");
        assertShows(": alice", ": user0");
    }

    @Test
    public void addUserCreatesAnIdentityAndAnEmptyIdCreatesNothing() {
        run("go preferences.Security", "click addUser");
        // The first click opens the form. Submitting it empty is refused before the page runs, and
        // run returns that refusal text.
        assertEquals("Refused: userName is required\n", run("click addUser"));
        run("set userName=carol", "click addUser");
        assertShows("pstore.Users @1 [disabled]", "\"ITM_UserID\": carol");
        // Calling AddUser with an action but no id shows ERR_User_IDNull and adds nothing, so the
        // list keeps four entries: the three users plus carol.
        run("go pstore.AddUser action=ActionAddUser");
        assertShows("\"ERR_User_IDNull\": The identity's id is missing.");
        run("go pstore.Users");
        assertShows("#4");
        assertLacks("#5");
    }

    @Test
    public void userDetailShowsThePropertiesAndDeletesOne() throws Exception {
        // These properties are written through the store, not the console, so the detail page must
        // show values it did not create.
        store().setUserProperty("alice", "X509Certificate", certificate("CN=Alice,O=Test"));
        store().setUserProperty("alice", "image", new ImageProperty(new byte[] {1, 2, 3}));
        detail("alice");
        // A password shows as *****, a certificate by its subject DN, and an image as ITM_Image.
        // The password text itself never appears.
        assertShows("\"ITM_UserID\": alice", "\"ITM_PropertyValue\": *****", "\"ITM_PropertyValue\": CN=Alice, O=Test",
                "\"ITM_PropertyValue\": ITM_Image");
        assertLacks("alicepass");
        run("click " + control(": X509Certificate", "deleteProperty"));
        assertLacks("CN=Alice", "Error");
        assertShows(": *****", ": ITM_Image");
    }

    @Test
    public void addPropertyNameListsTheSupportedNamesAndSelectOpensTheValuePage() {
        detail("bob");
        run("click addProperty");
        // The add-property page lists the four supported property names.
        assertShows(": password", ": X509Certificate", ": X509CertificateChain", ": image");
        run("click " + control(": image", "addProperty"));
        assertShows("\"ITM_UserID\": bob", "\"ITM_PropertyName\": image", "InputFile image", "Control set");
    }

    @Test
    public void passwordIsSetAndChangedAndTheConsoleUsersOwnChangeLogsItInAgain() {
        run("go preferences.Security");
        addUsers("carol", 1);
        // The new identity has no password yet, so no old-password field is shown.
        valuePage("carol0", "password");
        assertLacks("oldPassword");
        run("set newPassword=c1", "set confirmPassword=c1", "click set");
        assertShows("Password for identity 'carol0' was successfully changed.");
        run("click back");
        assertShows("\"ITM_UserID\": carol0", "\"ITM_PropertyValue\": *****");
        // Logging in with the new password shows the change reached the server, not just the page.
        assertTrue(InMemoryServer.getInstance().login("carol0", "c1"));

        valuePage("alice", "password");
        // A confirmation that differs is refused.
        run("set oldPassword=alicepass", "set newPassword=a2", "set confirmPassword=a3", "click set");
        assertShows("The new password and its confirmation differ.");
        run("set oldPassword=alicepass", "set newPassword=a2", "set confirmPassword=a2", "click set");
        assertShows("Password for identity 'alice' was successfully changed.");
        assertTrue(InMemoryServer.getInstance().login("alice", "a2"));

        valuePage("admin", "password");
        // After admin's password is changed, back still renders admin's detail with no Error, and
        // admin logs in with the new password.
        run("set oldPassword=changeit", "set newPassword=admin2", "set confirmPassword=admin2", "click set");
        assertShows("Password for identity 'admin' was successfully changed.");
        run("click back");
        assertShows("\"ITM_UserID\": admin", "\"ITM_PropertyValue\": *****");
        assertLacks("Error");
        assertTrue(InMemoryServer.getInstance().login("admin", "admin2"));
    }

    @Test
    public void certificatesAreUploadedListedAndDownloadedAsPem() throws Exception {
        X509Certificate alice = certificate("CN=Alice,O=Test");
        X509Certificate root = certificate("CN=Root,O=Test");
        valuePage("alice", "X509Certificate");
        // The file command uploads the PEM file through the page's certificate input.
        run("file certificate=" + file("alice.pem", pem(alice)), "click set");
        assertShows("Certificate for identity 'alice' was successfully stored on server.");
        run("click back", "click addProperty");
        run("click " + control(": X509CertificateChain", "addProperty"),
                "file certificate=" + file("chain.pem", pem(alice, root)), "click set", "click back");
        // A single certificate shows its DN. A chain shows its first DN followed by "...".
        assertShows("\"ITM_PropertyValue\": CN=Alice, O=Test", "\"ITM_PropertyValue\": [CN=Alice, O=Test, ...]");
        run("click " + control(": X509CertificateChain", "detailProperty"));
        assertShows("\"ITM_CertificateName\": CN=Alice, O=Test", "\"ITM_CertificateName\": CN=Root, O=Test");
        // Exporting from the Root row downloads a file named after the chain's first subject.
        // readBack parses each certificate in it, so the whole chain comes back in order.
        assertTrue(run("click " + control("CN=Root", "exportCertificate")).startsWith("Downloaded CN=Alice, O=Test.crt"));
        assertArrayEquals(new Certificate[] {alice, root}, readBack("CN=Alice, O=Test.crt"));
    }

    @Test
    public void anImageIsUploadedShownAndOpenedAsImageJpg() throws Exception {
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 7, 0, 42, (byte) 0xD9};
        valuePage("bob", "image");
        // Two cancels after the upload lead back to the user detail, which lists the image.
        run("file image=" + file("face.jpg", bytes), "click set", "click cancel", "click cancel");
        assertShows("\"ITM_PropertyValue\": ITM_Image");
        run("click " + control(": image", "detailProperty"));
        assertShows("Image property \"image\" src=");
        // src is the text after "src=" up to the end of that line. Opening it downloads image.jpg
        // with the same seven bytes.
        String src = page.substring(page.indexOf("src=") + 4, page.indexOf('\n', page.indexOf("src=")));
        assertEquals("Downloaded image.jpg (7 bytes)\n", run("open " + src));
        assertArrayEquals(bytes, Files.readAllBytes(downloaded("image.jpg").toPath()));
    }

    @Test
    public void pstorePasswordRefusesAWrongPasswordAndAcceptsTheRightOne() {
        // A wrong password gives ERR_Password_PStoreIncorrect. The right one opens the page with
        // the secret field and no error.
        run("go pstore.PStorePassword", "set pStorePassword=wrong", "click setPassword");
        assertShows("\"ERR_Password_PStoreIncorrect\": The PStore password is incorrect.");
        run("set pStorePassword=pstorepass", "click setPassword");
        assertShows("== depth 0 ==", "Secret pStorePassword");
        assertLacks("ERR_Password_PStoreIncorrect", "Error");
    }

    @Test
    public void searchFilterMatchesInsideIdsAndStaysUntilCleared() {
        run("go preferences.Security");
        addUsers("li", 2);
        // "li" also matches inside alice, so three identities are listed.
        run("set userName=li", "click searchButton");
        assertShows(": alice", ": li0", ": li1");
        assertLacks(": admin", ": bob");
        // After a delete the filter is kept, and the Username field still holds "li".
        run("click " + control(": li0", "deleteUser"));
        assertShows(": alice", ": li1", "\"Username\" = li");
        assertLacks(": li0", ": bob");
        run("set userName=nobody", "click searchButton");
        // A search with no match lists no row at all.
        assertLacks("#1");
        run("set userName=", "click searchButton");
        assertShows(": admin", ": bob", ": li1");
    }

    @Test
    public void pagingKeepsThePageAndFallsBackWhenItEmpties() {
        run("go preferences.Security");
        // Twenty-two users sorted as strings put u8 and u9 at #21 and #22, which are the only rows
        // on page two.
        addUsers("u", 19);
        run("click nextPage");
        assertShows("#21\n", "#22\n", ": u8", ": u9", "<Previous>");
        assertLacks(": u7");
        run("click " + control(": u8", "deleteUser"));
        // With one row left, page two stays open and the next control is disabled.
        assertShows("#21\n", ": u9", "<Next (page 2 of 2)> [disabled]");
        assertLacks("#22\n", ": u8");
        // Deleting the last row of page two falls back to page one, which now holds all 20 users
        // and shows no paging controls.
        run("click " + control(": u9", "deleteUser"));
        assertShows("#20\n", ": admin", ": u7");
        assertLacks("#21\n", "nextPage", "previousPage");
    }

    @Test
    public void oldPasswordIsAskedOnlyWithoutFullPStorePermissionAndMustMatch() {
        valuePage("bob", "password");
        // A wrong old password is refused, and bob's old password still logs in.
        run("set oldPassword=wrong", "set newPassword=b2", "set confirmPassword=b2", "click set");
        assertShows("The old password is incorrect.");
        assertTrue(InMemoryServer.getInstance().login("bob", "bobpass"));
        // After the pstore control is clicked on admin's ACL page, the password page no longer
        // asks for an old password and sets one directly.
        run("go pstore.UserAcl USER_NAME=admin", "click pstore");
        valuePage("bob", "password");
        assertLacks("oldPassword");
        run("set newPassword=b3", "set confirmPassword=b3", "click set");
        assertShows("Password for identity 'bob' was successfully changed.");
        assertTrue(InMemoryServer.getInstance().login("bob", "b3"));
    }

    @Test
    public void certificateUploadsKeepTheFirstOfAFileOrAChainAndDownloadInPemForm() throws Exception {
        X509Certificate first = certificate("CN=First");
        X509Certificate second = certificate("CN=Second");
        valuePage("bob", "X509Certificate");
        // A file with two certificates uploaded to the single-certificate property keeps only the
        // first. The export returns that certificate alone in PEM form.
        run("file certificate=" + file("two.pem", pem(first, second)), "click set", "click back");
        assertShows("\"ITM_PropertyValue\": CN=First");
        run("click " + control(": X509Certificate", "detailProperty"));
        assertLacks("CN=Second");
        run("click exportCertificate");
        assertArrayEquals(pem(first), Files.readAllBytes(downloaded("CN=First.crt").toPath()));

        valuePage("bob", "X509CertificateChain");
        // A DER file holding one certificate is accepted as a chain, and its export comes back as
        // PEM.
        run("file certificate=" + file("chain.der", second.getEncoded()), "click set");
        assertShows("was successfully stored on server.");
        run("click back");
        run("click " + control(": X509CertificateChain", "detailProperty"), "click exportCertificate");
        assertArrayEquals(pem(second), Files.readAllBytes(downloaded("CN=Second.crt").toPath()));

        valuePage("bob", "X509Certificate");
        // Content that is not a certificate shows an ErrorBean and stores nothing.
        run("file certificate=" + file("junk.pem", "not a certificate".getBytes()), "click set");
        assertShows("ErrorBean");
        assertLacks("successfully");
    }

    /** On the identities page: adds prefix0 .. prefix(n-1). */
    private void addUsers(String prefix, int n) {
        for (int i = 0; i < n; i++) {
            // Each identity takes two clicks: one opens the form and one submits the id. With n of
            // 0 nothing is added.
            run("click addUser", "set userName=" + prefix + i, "click addUser");
        }
    }

    private void detail(String user) {
        // detailUser is clicked in the row showing ": user", so that user must be listed on the
        // page that opens.
        run("go preferences.Security");
        run("click " + control(": " + user, "detailUser"));
    }

    /** AddPropertyValue for the user's property, reached through UserDetail and AddPropertyName. */
    private void valuePage(String user, String property) {
        // Each step moves one page: the user's detail, the list of property names, then the value
        // page for the chosen name.
        detail(user);
        run("click addProperty");
        run("click " + control(": " + property, "addProperty"));
    }

    private static UserStoreProxy store() {
        // Each call builds a new proxy over the in-memory server's PStoreService.
        return new UserStoreProxy((PStoreService) InMemoryServer.getInstance().getApi(PStoreService.class));
    }

    private File file(String name, byte[] content) throws Exception {
        // Names the file "in-" plus name under the folder root and writes the content to it.
        File file = new File(folder.getRoot(), "in-" + name);
        Files.write(file.toPath(), content);
        return file;
    }

    private Certificate[] readBack(String name) throws Exception {
        try (FileInputStream in = new FileInputStream(downloaded(name))) {
            // Parses every certificate in the downloaded file, in file order.
            return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new Certificate[0]);
        }
    }

    private static byte[] pem(X509Certificate... certificates) throws Exception {
        StringBuilder pem = new StringBuilder();
        for (X509Certificate certificate : certificates) {
            // Each certificate's DER bytes are Base64-encoded in lines of 64 characters separated
            // by '\n' and wrapped in BEGIN and END lines. Several certificates are simply joined
            // one after another.
            pem.append("-----BEGIN CERTIFICATE-----\n")
                    .append(Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(certificate.getEncoded()))
                    .append("\n-----END CERTIFICATE-----\n");
        }
        return pem.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static X509Certificate certificate(String dn) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X500Principal name = new X500Principal(dn);
        Date now = new Date();
        // The certificate is self-signed: the same name is issuer and subject, and the pair's own
        // private key signs it. The serial is the current time in milliseconds, and the
        // certificate is valid for one day (86400000 ms) from now.
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }
}

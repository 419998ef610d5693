/*
 * Tests the key store pages through the text console. The tests cover how Keys separates key
 * entries from trusted certificates, key generation and its input errors, key detail behind a key
 * password, certificate downloads, exporting a chain onto the matching identity, adding a trusted
 * certificate from a file, and when a certificate counts as trusted. The store starts with a
 * "demo" key entry whose certificate subject is DEMO_DN. newKey and generate fill in NewKeyEntry,
 * keysSection splits the Keys page at the trusted-certificates heading, certificateFile downloads
 * an alias's certificate, and certificates parses a file with the X.509 CertificateFactory.
 */
package com.ixretia.wasp.management.console.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

/** Jobs 10-15: the key store pages, driven through the text console. */
public class KeyStoreTest extends ConsoleTestSupport {
    /**
     * This is the subject of demo's certificate. A trusted entry for it is listed under this text
     * as its alias.
     */
    private static final String DEMO_DN = "CN=Demo Server, O=Example";

    /** On Keys: generates a key entry through NewKeyEntry, which returns to Keys. */
    private void newKey(String alias, String dn, String password) {
        run("click newKeyEntry");
        generate(alias, dn, password, password);
    }

    /**
     * Expects NewKeyEntry to be open already. It submits even mismatched passwords so the error
     * pages can be checked.
     */
    private void generate(String alias, String dn, String password, String confirm) {
        run("set alias=" + alias, "set distinguishedName=" + dn, "set password=" + password,
                "set confirmPassword=" + confirm, "click newKeyEntry");
    }

    /** The part of the Keys page that lists key entries, or the one that lists trusted certificates. */
    private String keysSection(boolean trusted) {
        // The key entries run from the "Key Entries" heading up to the trusted heading, and the
        // trusted part runs to the end of the page. If a heading is absent, indexOf gives -1 and
        // substring throws.
        int split = page.indexOf("\"Trusted Certificates\"");
        return trusted ? page.substring(split) : page.substring(page.indexOf("\"Key Entries\""), split);
    }

    private static X509Certificate[] certificates(File file) throws IOException, CertificateException {
        try (InputStream in = new FileInputStream(file)) {
            return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
        }
    }

    /** Downloads the certificate of an alias that Keys lists, from its Certificates page, back on Keys. */
    private File certificateFile(String alias, String dn) {
        // Cancel returns to Keys so later clicks find their rows. The file is named after the DN
        // plus ".crt".
        run("click " + control(": " + alias, "certificateChain"), "click downloadCertificate", "click cancel");
        return downloaded(dn + ".crt");
    }

    @Test
    public void keysListsKeyEntriesAndTrustedCertificatesApartAndDeletesEach() {
        run("go pstore.Keys");
        // Trusting demo's certificate adds a trusted entry under its DN and leaves the key entry
        // listed unchanged.
        run("click " + control(": demo", "certificateChain"), "click trust", "click cancel");
        assertTrue(page, keysSection(false).contains("\"ITM_Alias\": demo\n"));
        assertTrue(page, !keysSection(false).contains(DEMO_DN));
        assertTrue(page, keysSection(true).contains("\"ITM_Alias\": " + DEMO_DN + "\n"));

        // Deleting the trusted entry leaves the key entry, and deleting that too leaves no alias
        // at all.
        run("click " + control(": " + DEMO_DN, "deleteAlias"));
        assertLacks(DEMO_DN);
        assertShows("\"ITM_Alias\": demo\n");
        run("click " + control(": demo", "deleteAlias"));
        assertLacks("\"ITM_Alias\"");
    }

    @Test
    public void newKeyEntryGeneratesKeysAndShowsEachInputError() {
        run("go pstore.Keys", "click newKeyEntry");
        // Each call triggers one error in turn: empty alias, empty password, differing
        // confirmation, then a malformed DN. Cancel afterwards shows that nothing was stored.
        generate("", "", "pw", "pw");
        assertShows("ERR_Alias_Null");
        generate("k", "", "", "");
        assertShows("ERR_Password_Null");
        generate("k", "", "pw", "other");
        assertShows("ERR_Password_ConfirmDiferrent");
        generate("k", "not a name", "pw", "pw");
        assertShows("ERR_BAD_DISTINGUISHED_NAME_OR_ALIAS");
        run("click cancel");
        assertLacks("\"ITM_Alias\": k\n");

        newKey("named", "CN=Named Key,O=Test", "pw");
        // With an empty DN the generated certificate gets the subject CN=<alias>, as the later
        // check shows for "plain".
        newKey("plain", "", "pw");
        run("click " + control(": named", "certificateChain"));
        assertShows("\"ITM_CertificateName\": CN=Named Key, O=Test\n");
        run("click cancel");
        run("click " + control(": plain", "certificateChain"));
        assertShows("\"ITM_CertificateName\": CN=plain\n");
    }

    @Test
    public void keyDetailNeedsTheKeyPasswordAndDownloadsPem() throws Exception {
        run("go pstore.Keys");
        // A wrong key password shows ERR_Password_Incorect and hides the key details.
        run("click " + control(": demo", "key"), "set password=wrong", "click setPassword");
        assertShows("ERR_Password_Incorect");
        assertLacks("ITM_Algorithm");

        // Back returns to the password form, where the right password opens the key detail.
        run("click back", "set password=demopass", "click setPassword");
        assertShows("\"ITM_Algorithm\": RSA\n", "\"ITM_Format\": PKCS#8\n", "\"ITM_CertificateName\": " + DEMO_DN + "\n");
        run("click downloadCertificate");
        X509Certificate[] one = certificates(downloaded(DEMO_DN + ".crt"));
        // demo's chain has one certificate, so the full download matches the single one. Both
        // downloads use the same file name.
        run("click downloadCertificateAll");
        X509Certificate[] chain = certificates(downloaded(DEMO_DN + ".crt"));
        assertEquals(1, one.length);
        assertEquals(DEMO_DN, one[0].getSubjectDN().getName());
        assertArrayEquals(one, chain);

        run("click cancel");
        assertShows("== depth 0 ==", "\"Key Entries\"");
    }

    @Test
    public void exportCertificateStoresTheChainOnTheIdentityOfTheAlias() throws Exception {
        run("go pstore.Keys");
        // An empty DN gives this key the subject CN=other.
        newKey("other", "", "otherkey");
        File chain = new File(folder.getRoot(), "chain.pem");
        // chain.pem joins demo's PEM download and other's PEM download into one file.
        Files.write(chain.toPath(), (Files.readString(certificateFile("demo", DEMO_DN).toPath())
                + Files.readString(certificateFile("other", "CN=other").toPath())).getBytes("UTF-8"));

        // The first exportCertificate opens the upload form, and the second stores the uploaded
        // chain on the identity named like the alias.
        run("click " + control(": demo", "key"), "set password=demopass", "click setPassword",
                "click exportCertificate", "file exportFile=" + chain, "click exportCertificate");
        assertShows("Certificate for identity 'demo' was successfully stored on server.");
        run("click back");
        assertShows("\"ITM_Alias\": demo\n", "\"ITM_Algorithm\": RSA\n");

        run("go pstore.Users");
        run("click " + control(": demo", "detailUser"));
        run("click " + control(": X509CertificateChain", "detailProperty"));
        // The demo identity's chain property now lists both certificates.
        assertShows("\"ITM_CertificateName\": CN=other\n", "\"ITM_CertificateName\": " + DEMO_DN + "\n");
    }

    @Test
    public void certificatesTrustsAndExportsTheChain() throws Exception {
        run("go pstore.Keys");
        run("click " + control(": demo", "certificateChain"));
        assertShows("\"ITM_CertificateName\": " + DEMO_DN + "\n", "<trust>");
        run("click trust");
        assertShows("<trusted> [disabled]");
        assertLacks("<trust>");

        run("click downloadCertificate");
        X509Certificate[] one = certificates(downloaded(DEMO_DN + ".crt"));
        run("click downloadCertificateAll");
        assertArrayEquals(one, certificates(downloaded(DEMO_DN + ".crt")));
        assertEquals(DEMO_DN, one[0].getSubjectDN().getName());

        run("click cancel");
        // After returning to Keys, the trusted entry is listed under the DN and still shows as
        // trusted when reopened.
        assertTrue(page, keysSection(true).contains("\"ITM_Alias\": " + DEMO_DN + "\n"));
        run("click " + control(": " + DEMO_DN, "certificateChain"));
        assertShows("<trusted> [disabled]");
    }

    @Test
    public void addCertificateEntryShowsTheUploadAndSavesItAsTrusted() throws Exception {
        run("go pstore.Keys");
        File certificate = certificateFile("demo", DEMO_DN);
        File junk = folder.newFile("junk.txt");
        Files.writeString(junk.toPath(), "no certificate here");

        // A file with no certificate stops at an ErrorBean, and no certificate bean is shown.
        run("click addCertificate", "file certificateFile=" + junk, "click addCertificateEntryContinue");
        assertShows("ErrorBean");
        assertLacks("X509CertBean");

        run("file certificateFile=" + certificate, "click addCertificateEntryContinue");
        // Continue shows the parsed subject. Back returns to the upload form without saving, and
        // the third pass saves the certificate as trusted.
        assertShows("\"Subject\": CN=Demo Server,O=Example\n");
        run("click back");
        assertShows("InputFile certificateFile");
        assertLacks("\"Subject\"");

        run("file certificateFile=" + certificate, "click addCertificateEntryContinue", "click addCertificateEntry");
        assertTrue(page, keysSection(true).contains("\"ITM_Alias\": " + DEMO_DN + "\n"));
    }

    @Test
    public void certificateIsTrustedOnlyByATrustedEntryOfTheSameBytes() throws Exception {
        run("go pstore.Keys");
        // The alias is the same as the certificate's subject DN.
        newKey("CN=Solo", "CN=Solo", "pw");
        newKey("twin", "CN=Twin", "pw");
        // the same certificate with one byte of its signature changed: same subject, same length
        byte[] forged = certificates(certificateFile("twin", "CN=Twin"))[0].getEncoded();
        forged[forged.length - 1] ^= 1;
        File forgedFile = folder.newFile("forged.der");
        Files.write(forgedFile.toPath(), forged);
        // The altered bytes are accepted and saved as a trusted entry under CN=Twin.
        run("click addCertificate", "file certificateFile=" + forgedFile, "click addCertificateEntryContinue",
                "click addCertificateEntry");
        assertTrue(page, keysSection(true).contains(": CN=Twin\n"));

        // a key entry stored under the certificate's subject DN is no trusted entry
        run("click " + control(": CN=Solo", "certificateChain"));
        assertShows("<trust>");
        // a trusted entry under the subject DN that holds other bytes does not trust it
        run("click cancel");
        run("click " + control(": twin", "certificateChain"));
        assertShows("<trust>");
        // Trusting the genuine certificate still works and marks it trusted.
        run("click trust");
        assertShows("<trusted> [disabled]");

        run("click cancel");
        // The key entry whose alias matches its DN stays among the key entries.
        assertTrue(page, keysSection(false).contains(": CN=Solo\n"));
    }
}

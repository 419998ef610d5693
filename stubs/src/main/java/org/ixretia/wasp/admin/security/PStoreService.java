// Stand-in for the managed server's PStore API: the key store (entry type 1 = key entry, 2 = trusted
// certificate). The object the server hands out also implements org.idoox.security.pstore.KeyStore.
package org.ixretia.wasp.admin.security;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import org.idoox.security.pstore.AliasEntry;
import org.idoox.security.pstore.KeyEntry;

public interface PStoreService {
    AliasEntry[] getAliasEntries();

    void deleteEntry(String alias) throws GeneralSecurityException;

    boolean containsAlias(String alias);

    KeyEntry getKeyEntry(String alias) throws GeneralSecurityException;

    Certificate[] getCertificateChain(String alias) throws GeneralSecurityException;

    void setCertificateEntry(String alias, Certificate[] chain) throws GeneralSecurityException;

    /** Stores a private key under its own password, with its certificate chain. */
    void setKeyEntry(String alias, String password, PrivateKey key, Certificate[] chain) throws GeneralSecurityException;
}

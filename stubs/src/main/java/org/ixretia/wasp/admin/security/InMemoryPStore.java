// Stand-in for the managed server's PStore: the in-memory server's key store (also a KeyStore) and,
// for UserStoreProxy, its identities. Keys are kept under their own password.
package org.ixretia.wasp.admin.security;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.TreeMap;

import org.idoox.security.pstore.AliasEntry;
import org.idoox.security.pstore.KeyEntry;
import org.idoox.security.pstore.KeyStore;

public class InMemoryPStore implements PStoreService, KeyStore {
    private static final int KEY_ENTRY = 1;
    private static final int TRUSTED_CERTIFICATE = 2;

    private final String storePassword;
    private final Map<String, Map<String, Object>> identities;
    private final Map<String, Entry> entries = new TreeMap<>();

    /** @param identities identity id -> property name -> value, shared with the server */
    public InMemoryPStore(String storePassword, Map<String, Map<String, Object>> identities) {
        this.storePassword = storePassword;
        this.identities = identities;
    }

    public boolean isStorePassword(String password) {
        return storePassword.equals(password);
    }

    Map<String, Map<String, Object>> identities() {
        return identities;
    }

    private static class Entry {
        final Key key;
        final String password;
        final Certificate[] chain;

        Entry(Key key, String password, Certificate[] chain) {
            this.key = key;
            this.password = password;
            this.chain = chain.clone();
        }
    }

    private Entry entry(String alias) throws KeyStoreException {
        Entry entry = entries.get(alias);
        if (entry == null) {
            throw new KeyStoreException("No entry under alias " + alias);
        }
        return entry;
    }

    public AliasEntry[] getAliasEntries() {
        return entries.entrySet().stream()
                .map(e -> new AliasEntry(e.getKey(), e.getValue().key != null ? KEY_ENTRY : TRUSTED_CERTIFICATE))
                .toArray(AliasEntry[]::new);
    }

    public void deleteEntry(String alias) throws KeyStoreException {
        entry(alias);
        entries.remove(alias);
    }

    public boolean containsAlias(String alias) {
        return entries.containsKey(alias);
    }

    public KeyEntry getKeyEntry(String alias) throws KeyStoreException {
        Entry entry = entry(alias);
        return new KeyEntry(entry.key != null ? entry.key.getEncoded() : new byte[0], entry.chain);
    }

    public Certificate[] getCertificateChain(String alias) throws KeyStoreException {
        return entry(alias).chain.clone();
    }

    public void setCertificateEntry(String alias, Certificate[] chain) {
        entries.put(alias, new Entry(null, null, chain));
    }

    public void setKeyEntry(String alias, String password, PrivateKey key, Certificate[] chain) {
        entries.put(alias, new Entry(key, password, chain));
    }

    public Key getKey(String alias, String password) throws GeneralSecurityException {
        Entry entry = entry(alias);
        if (entry.key == null) {
            throw new KeyStoreException(alias + " is a trusted certificate, not a key entry");
        }
        if (!entry.password.equals(password)) {
            throw new UnrecoverableKeyException("Wrong password for key " + alias);
        }
        return entry.key;
    }
}

// Stand-in for the managed server's PStore key store view.
package org.idoox.security.pstore;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.cert.Certificate;

public interface KeyStore {
    /** @throws java.security.UnrecoverableKeyException for a wrong password */
    Key getKey(String alias, String password) throws GeneralSecurityException;

    Certificate[] getCertificateChain(String alias) throws GeneralSecurityException;

    void setCertificateEntry(String alias, Certificate[] chain) throws GeneralSecurityException;
}

// Stand-in for the managed server's PStore key entry: the encoded key (empty for a trusted
// certificate) and the certificate chain.
package org.idoox.security.pstore;

import java.security.cert.Certificate;

public class KeyEntry {
    private final byte[] encodedKey;
    private final Certificate[] certificateChain;

    public KeyEntry(byte[] encodedKey, Certificate[] certificateChain) {
        this.encodedKey = encodedKey;
        this.certificateChain = certificateChain;
    }

    public byte[] getEncodedKey() {
        return encodedKey.clone();
    }

    public Certificate[] getCertificateChain() {
        return certificateChain.clone();
    }
}

// Stand-in for the managed server's certificate helper: reads X.509 certificates (PEM or DER, one or
// more) with the JDK's CertificateFactory.
package com.idoox.wasp.tools.security.userstoretool;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class CertificateHelper {
    private CertificateHelper() {
    }

    public static Certificate[] deserializeCertificateChain(InputStream in) throws CertificateException {
        Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(in);
        if (certificates.isEmpty()) {
            throw new CertificateException("The stream holds no certificate");
        }
        return certificates.toArray(new X509Certificate[0]);
    }
}

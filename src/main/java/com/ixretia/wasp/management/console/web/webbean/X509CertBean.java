/*
 * Displays certificates as one group each, holding subject, issuer, serial number and validity
 * period, rebuilt on each initialization from the array last set. Entries that are not X.509
 * certificates are skipped.
 */
package com.ixretia.wasp.management.console.web.webbean;

import com.ixretia.web.Context;
import com.ixretia.web.webbean.Group;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.WebBeanImpl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Shows certificates, one group each: subject, issuer, serial number and validity.
 */
public class X509CertBean extends WebBeanImpl {

    private Certificate[] certificates;

    public X509CertBean(Context context) {
        super(context);
    }

    public void setX509Certificates(Certificate[] certificates) {
        this.certificates = certificates;
    }

    protected void initializeBean(Context context, Object object) throws InitializationException {
        childList.clear();
        // A null array ends the loop at once, so no groups are shown.
        for (int i = 0; certificates != null && i < certificates.length; i++) {
            // Skipped entries still use up their number, so captions follow array positions: a
            // non-X.509 entry at index 0 leaves the next group captioned Certificate 2.
            if (!(certificates[i] instanceof X509Certificate)) {
                continue;
            }
            X509Certificate certificate = (X509Certificate) certificates[i];
            Group group = new Group(context);
            group.setName("certificate");
            group.setCaption("Certificate " + (i + 1));
            PackageBean.addValue(group, "subject", "Subject", certificate.getSubjectX500Principal().getName());
            PackageBean.addValue(group, "issuer", "Issuer", certificate.getIssuerX500Principal().getName());
            // BigInteger.toString() prints the serial in decimal.
            PackageBean.addValue(group, "serial", "Serial Number", certificate.getSerialNumber().toString());
            PackageBean.addValue(group, "validity", "Validity",
                    certificate.getNotBefore() + " - " + certificate.getNotAfter());
            addWebBean(group);
        }
        super.initializeBean(context, object);
    }
}

// Stand-in for the managed server's identity generator: an RSA 2048 key pair and a self-signed
// X.509 certificate (made with BouncyCastle) for the given DN, or "CN=<alias>".
package com.idoox.security.util;

import com.idoox.security.x509.X500Name;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class IdentityGenerator {
    private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

    private final X500Principal subject;
    private PrivateKey privateKey;
    private X509Certificate[] chain;

    public IdentityGenerator(String alias) {
        this(alias, null);
    }

    public IdentityGenerator(String alias, X500Name name) {
        subject = name != null ? name.getPrincipal() : new X500Principal("CN=" + alias);
    }

    public void generate() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Date now = new Date();
        try {
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(subject, new BigInteger(64, new SecureRandom()), now,
                            new Date(now.getTime() + VALIDITY_MILLIS), subject, pair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
            privateKey = pair.getPrivate();
            chain = new X509Certificate[] {certificate};
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException("Unable to sign the certificate", e);
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificateChain() {
        return chain == null ? null : chain.clone();
    }
}

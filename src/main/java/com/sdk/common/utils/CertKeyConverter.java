/*
 * Converts Bouncy Castle ASN.1 structures into JCA objects. An X.509 certificate structure becomes
 * a java.security Certificate, and a PKCS#1 RSA private key becomes a PrivateKey. On failure both
 * methods print the exception and return null, so callers must check for null.
 */
package com.sdk.common.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class CertKeyConverter {

    public static Certificate toCertificate(org.bouncycastle.asn1.x509.Certificate certificateStructure) {
        Certificate s = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Re-parses the structure's DER encoding with the standard X.509 factory.
            InputStream is = new ByteArrayInputStream(certificateStructure.getEncoded());
            s = certificateFactory.generateCertificate(is);
        } catch (CertificateException | IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static PrivateKey toPrivateKey(RSAPrivateKey rsaPrivateKey) {
        PrivateKey s = null;
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // Wraps the PKCS#1 key in a PKCS#8 PrivateKeyInfo with the rsaEncryption identifier
            // and NULL parameters, which is the form the RSA KeyFactory accepts.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(new PrivateKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    rsaPrivateKey).getEncoded());
            s = kf.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException | IOException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return s;
    }
}

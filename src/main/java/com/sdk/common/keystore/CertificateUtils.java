/*
 * Converts BouncyCastle ASN.1 certificates to and from PEM text, computes SHA-1 fingerprints to
 * compare with hex strings, and checks whether one certificate's signature verifies under
 * another's RSA public key. All methods are static and keep no state.
 */
package com.sdk.common.keystore;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import app.util.codec.ByteUtils2;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

public class CertificateUtils {

    /**
     * Writes the DER encoding under a CERTIFICATE PEM label. An IOException is swallowed, so the
     * result can be empty or partial instead of raising an error.
     */
    public static String toPem(Certificate certificate) {
        StringWriter writer = new StringWriter();

        try (PemWriter pemWriter = new PemWriter(writer)) {
            pemWriter.writeObject(new PemObject("CERTIFICATE", certificate.getEncoded()));
            pemWriter.flush();
        } catch (IOException ignored) {
        }

        return writer.toString();
    }

    /**
     * Reads only the first PEM object and closes the reader on both success and failure. The PEM
     * label is not checked, so the content of any block is parsed as a certificate, and content
     * that does not parse makes Certificate.getInstance throw.
     */
    public static Certificate readCertificate(Reader reader) throws IOException {
        PemReader pemReader = new PemReader(reader);
        PemObject pemObject;
        try {
            pemObject = pemReader.readPemObject();
        } finally {
            // a failed close is only reported
            try {
                pemReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Input with no PEM block, such as an empty reader, produces an IOException rather than a
        // null certificate.
        if (pemObject == null) {
            throw new IOException("No PEM object found");
        }
        return Certificate.getInstance(pemObject.getContent());
    }

    /**
     * Takes the 20-byte SHA-1 of the DER encoding, turns it into hex and compares it by exact
     * string equality. The expected value must therefore use the same letter case as
     * ByteUtils2.toHex and contain no separators. Null inputs or an encoding failure give false.
     */
    public static boolean matchesFingerprint(Certificate certificate, String fingerPrintHex) {
        if (certificate == null || fingerPrintHex == null) {
            return false;
        } else {
            byte[] sha1Digest = new byte[20];

            try {
                SHA1Digest sha1 = new SHA1Digest();
                byte[] encoded = certificate.getEncoded();
                sha1.update(encoded, 0, encoded.length);
                sha1.doFinal(sha1Digest, 0);
            } catch (IOException e) {
                return false;
            }

            return fingerPrintHex.equals(ByteUtils2.toHex(sha1Digest));
        }
    }

    /**
     * Builds an RSA verifier from the parent's public key and checks the child's signature with
     * it. Only the signature is checked, not names, dates or extensions. Exceptions from building
     * the verifier or from the check propagate.
     */
    public static boolean isSignedBy(Certificate child, Certificate parent) throws OperatorCreationException, CertException {
        X509CertificateHolder forChecking = new X509CertificateHolder(child);
        X509CertificateHolder signer = new X509CertificateHolder(parent);
        DefaultDigestAlgorithmIdentifierFinder digestFinder = new DefaultDigestAlgorithmIdentifierFinder();

        ContentVerifierProvider verifierProvider = new BcRSAContentVerifierProviderBuilder(digestFinder)
                .build(signer);
        boolean valid = forChecking.isSignatureValid(verifierProvider);

        return valid;
    }

}

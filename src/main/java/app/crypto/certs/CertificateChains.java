package app.crypto.certs;

import app.util.codec.ByteUtils2;
import androidx.annotation.NonNull;

import app.crypto.errors.CertificateException2;
import app.crypto.errors.EmptyCertificateException;
import app.crypto.errors.UntrustedCertificateException;

import com.torrovik.asap.utils.Base64Codec;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Certificate checking module.
 * All certificates must be presented in the chain root included.
 * Certificate chain arrangement (from server's x509 cert to the topmost CA's cert): array element[0] MUST be your final SSL Certificate,
 * with each certificate in the array authenticating the one preceding it.
 * <p/>
 * <p/>
 * Cert1 -> Cert2 -> Cert 3 -> ... -> Cert N (root CA, part of the whitelist)
 */
public class CertificateChains {

    // SHA-1 fingerprint of the whitelisted root certificate
    private static final String TRUSTED_ROOT_SHA1 = "9778BDE289549DD6558A3DC90CE069090954D11A";

    /**
     * Shared by all callers and read by isExpired on every check; 0 means a start date in the
     * future is not accepted.
     */
    private static int toleranceHours = 0;

    /**
     * Tolerance is clamped between 0 and 24 hours.
     *
     * @param h hours
     */
    public static void setToleranceHours(final int h) {

        // Example: 30 becomes 24, -5 becomes 0, 6 stays 6.
        if (h > 24) {
            toleranceHours = 24;
        } else if (h < 0) {
            toleranceHours = 0;
        } else {
            toleranceHours = h;
        }
    }

    /**
     * Verifies the chain up to the whitelisted root.
     *
     * @param certs certificate chain
     * @throws UntrustedCertificateException
     * @throws EmptyCertificateException
     */
    public static void verifyChain(@NonNull final List<Certificate> certs)
            throws CertificateException2 {

        if (certs.isEmpty()) {
            throw new EmptyCertificateException("Certificate chain is empty");
        }

        // A lone certificate is rejected too: each step needs a signer and a subject.
        if (1 == certs.size()) {
            throw new EmptyCertificateException("Certificate chain is empty");
        }

        // The last 'root' cert MUST be trusted (server whitelist)
        if (!isTrustedRoot(certs.get(certs.size() - 1))) {
            throw new UntrustedCertificateException("Root certificate not whitelisted");
        }

        // Walks from the root down: certs[i] signs certs[i-1], so index 0 is verified last. The
        // root is matched only by fingerprint; its own signature is not checked.
        for (int i = certs.size() - 1; i >= 1; i--) {

            // Null entries are reported as EmptyCertificateException before any holder is built
            // from them.
            if (null == certs.get(i - 1) || null == certs.get(i)) {
                throw new EmptyCertificateException("Empty or invalid certificate in chain");
            }

            // Each certificate must be signed by the next one and both
            // must be within their validity period
            final X509CertificateHolder signer = new X509CertificateHolder(certs.get(i));
            final X509CertificateHolder subject = new X509CertificateHolder(certs.get(i - 1));

            // Middle certificates are checked twice, once as subject and once as signer; any one
            // outside its period fails the whole chain.
            if (isExpired(signer) || isExpired(subject)) {
                throw new CertificateException2("Certificate expired");
            }

            final ContentVerifierProvider verifier;
            try {
                // Signers below the whitelisted root must be CA certificates allowed to sign certificates.
                if (i < certs.size() - 1 && !isCaCertificate(signer)) {
                    throw new UntrustedCertificateException("Incorrect certificate chain (signer is not a CA)");
                }
                // Only RSA signer keys can build a verifier; other key types fail here and are
                // reported as untrusted.
                verifier = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(signer);

                if (!subject.isSignatureValid(verifier)) {
                    throw new UntrustedCertificateException("Incorrect certificate chain (cannot verify signature)");
                }
            } catch (final Exception e) {
                throw new UntrustedCertificateException("Incorrect certificate chain (cannot verify signature)");
            }
        }
    }

    /**
     * Parse PEM chain to Array.
     * Not verified.
     *
     * @param pemCertChain PEM string
     * @return array of certs
     * @throws CertificateException2
     */
    @NonNull
    public static List<Certificate> parsePemChain(@NonNull final String pemCertChain)
            throws CertificateException2 {

        // Whitespace-only text passes this check and fails later in readPemObjects as an empty
        // object list.
        if (pemCertChain.isEmpty()) {
            throw new EmptyCertificateException("Certificate chain (PEM string) is empty");
        }

        final List<Certificate> certList = new ArrayList<>();

        final List<PemObject> pemObjects = readPemObjects(pemCertChain);

        // Order follows the PEM text, so the leaf must come first for verifyChain. Any object
        // whose content is not a certificate fails the whole parse.
        try {
            for (final PemObject pemObject : pemObjects) {
                // Keep all -> wrong certs will throw exception
                certList.add(Certificate.getInstance(pemObject.getContent()));
            }
        } catch (final Exception e) {
            throw new CertificateException2("Incorrect certificate chain (cannot read PEM)");
        }
        return certList;
    }

    /**
     * To PEM representation of certificate chain.
     * Not verified.
     *
     * @param certs certificate chain
     * @return PEM chain string
     * @throws CertificateException2
     */
    @NonNull
    public static String toPem(@NonNull final List<Certificate> certs)
            throws CertificateException2 {

        // A null entry aborts the conversion; no partial string is returned.
        if (certs.isEmpty()) {
            throw new EmptyCertificateException("Certificate chain is empty");
        }

        final StringBuilder stringBuilder = new StringBuilder();

        for (final Certificate cert : certs) {
            if (null != cert) {
                stringBuilder.append(toPemCertificate(cert));
            } else {
                throw new EmptyCertificateException("Empty or invalid certificate in chain");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * PEM round-trip convert.
     *
     * @param certs certificate chain
     * @return converted certificate chain
     * @throws CertificateException2
     */
    public static List<Certificate> roundTripChain(@NonNull final List<Certificate> certs)
            throws CertificateException2 {

        // Re-encodes and re-parses, yielding new Certificate objects; a failure in either step is
        // thrown as is.
        return parsePemChain(toPem(certs));
    }

    /**
     * Single certificate to PEM.
     *
     * @param cert certificate
     * @return PEM representation
     */
    @NonNull
    private static String toPemCertificate(@NonNull final Certificate cert) {

        final StringWriter stringWriter = new StringWriter();

        try (final PemWriter writer = new PemWriter(stringWriter)) {
            // getEncoded gives DER; PemWriter Base64-encodes it between CERTIFICATE header lines.
            final PemObject obj = new PemObject("CERTIFICATE", cert.getEncoded());
            writer.writeObject(obj);
            writer.flush();
        } catch (final IOException e) {
            // Write errors are ignored; whatever was written is returned
        }
        return stringWriter.toString();
    }

    /**
     * PEM object list.
     *
     * @param str PEM string (one or many objects)
     * @return list of PEM objects
     * @throws CertificateException2
     */
    @NonNull
    private static List<PemObject> readPemObjects(@NonNull final String str)
            throws CertificateException2 {
        final StringReader stringReader = new StringReader(str);

        // Text outside BEGIN/END blocks is skipped; only the blocks become objects.
        final PemReader reader = new PemReader(stringReader);

        PemObject pemObj;
        final List<PemObject> objects = new ArrayList<>();

        try {
            while ((pemObj = reader.readPemObject()) != null) {
                objects.add(pemObj);
            }
        } catch (final IOException e) {
            throw new CertificateException2("Cannot read PemObject from PEM string");
        } finally {
            // Closing runs on both paths so the readers are released even when parsing throws.
            try {
                reader.close();
            } catch (final IOException e) {
                // Ignored
            }
            stringReader.close();
        }

        // Never returns an empty list, so callers always get at least one object.
        if (!objects.isEmpty()) {
            return objects;
        } else {
            throw new EmptyCertificateException("Incorrect or empty PEM string (PemObject list empty)");
        }
    }

    /**
     * Checks basic constraints (CA) and, when present, key usage (keyCertSign).
     *
     * @param cert certificate to check
     * @return true if the certificate may sign other certificates
     */
    private static boolean isCaCertificate(final X509CertificateHolder cert) {
        final Extension bcExt = cert.getExtension(Extension.basicConstraints);
        if (null == bcExt || !BasicConstraints.getInstance(bcExt.getParsedValue()).isCA()) {
            return false;
        }
        final Extension kuExt = cert.getExtension(Extension.keyUsage);
        return null == kuExt || KeyUsage.getInstance(kuExt.getParsedValue()).hasUsages(KeyUsage.keyCertSign);
    }

    /**
     * Verify root cert.
     *
     * @param cert certificate to check
     * @return true | false
     */
    private static boolean isTrustedRoot(final Certificate cert) {
        // Any failure here yields false, never an exception, so an unreadable root counts as
        // untrusted.
        if (null == cert) {
            return false;
        }
        final byte[] hash;
        try {
            // The digest covers the full DER encoding, so any changed byte in the root gives a
            // different fingerprint.
            hash = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        } catch (final NoSuchAlgorithmException | IOException e) {
            return false;
        }
        if (null == hash) {
            return false;
        }
        if (!TRUSTED_ROOT_SHA1.equals(ByteUtils2.toHex(hash))) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether the certificate is not yet valid (allowing the hour tolerance)
     * or already past its end date.
     *
     * @param cert cert
     * @return true if outside the validity period
     */
    private static boolean isExpired(final X509CertificateHolder cert) {

        final Calendar cal = Calendar.getInstance();
        final Date now = cal.getTime();
        if (0 != toleranceHours) {
            cal.add(Calendar.HOUR, toleranceHours);
        }
        // Calendar.getTime returns a new Date, so now keeps the unshifted time while last is now
        // plus the tolerance.
        final Date last = cal.getTime();

        final Certificate c = cert.toASN1Structure();

        // Tolerance applies only to the start date. Example: tolerance 2, now 10:00; a start of
        // 11:30 passes, 12:30 fails, and an end of 09:59 fails.
        return (c.getStartDate().getDate().after(last) || c.getEndDate().getDate().before(now));
    }
}

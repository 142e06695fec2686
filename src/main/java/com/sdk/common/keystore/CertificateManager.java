/*
 * Reads, stores, deletes and checks the Root, CAD, Terminal and Device certificates kept by
 * KeyCertStore, plus the RSA key pair shared with the terminal's crypto device. Verification forms
 * a chain: the Root certificate must match a fixed fingerprint, CAD must be signed by Root,
 * Terminal by CAD, and Device by Root. Install methods save first and verify afterwards, and
 * nothing here removes a certificate whose check fails. The ErrorCode and boolean wrappers turn
 * the thrown exceptions into return values. arePublicKeysConsistent runs the whole chain before
 * comparing the stored public key with the Terminal certificate's key.
 */
package com.sdk.common.keystore;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.NativeBridge;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.entities.CertificateInfo;
import com.sdk.common.entities.TerminalType;
import com.sdk.common.entities.ValidityStatus;
import com.sdk.common.utils.CertKeyConverter;
import com.sdk.common.utils.RandomUtils;

import app.util.codec.ByteUtils2;
import app.crypto.errors.KeyException;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import exceptions.CadSignatureException;
import exceptions.DeviceSignatureException;
import exceptions.KdmCertSaveException;
import exceptions.RootKeyException;
import exceptions.TermGenericCertException;
import exceptions.TerminalSignatureException;
import exceptions.TermCertException;
import exceptions.TermCertSaveException;
import exceptions.RootCertException;
import exceptions.CadCertException;
import exceptions.CadCertSaveException;
import exceptions.CertLoadException;

public class CertificateManager {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "com.sdk.common.rkl.g";
    /**
     * Hex fingerprint that the stored Root certificate must match, used by verifyRootFingerprint
     * and hasExpectedFingerprint through CertificateUtils.matchesFingerprint.
     */
    private static final String EXPECTED_FINGERPRINT = "9778BDE289549DD6558A3DC90CE069090954D11A";

    /**
     * Get CA Sub certificate as pem string
     *
     * @throws CadCertException
     */
    public static String getCadCertificateString(Context context) throws CadCertException {

        return CertificateUtils.toPem(KeyCertStore.loadCadCert(context));
    }


    /**
     * Get Terminal certificate as pem string
     *
     * @throws TermGenericCertException
     */
    public static String getTerminalCertificateString(Context context) throws TermGenericCertException {

        return CertificateUtils.toPem(KeyCertStore.loadTermCert(context));
    }


    /**
     * Get Root certificate as pem string
     *
     * @throws TermCertException
     */
    public static String getRootCertificateString(Context context) throws TermCertException {
        // A failure to load Root surfaces as TermCertException, and every Root lookup in this
        // class shares that exception type.
        return CertificateUtils.toPem(KeyCertStore.loadRootCert(context));
    }


    /**
     * Load Terminal certificate
     *
     * @throws TermGenericCertException
     */
    public static Certificate getTerminalCertificate(Context context) throws TermGenericCertException {

        return KeyCertStore.loadTermCert(context);
    }

    /**
     * Load Device certificate
     *
     * @throws CertLoadException
     */
    public static Certificate getDeviceCertificate(Context context) throws CertLoadException {

        return KeyCertStore.loadKdmCert(context);
    }

    /**
     * Load Root certificate
     *
     * @throws TermCertException
     */
    public static Certificate getRootCertificate(Context context) throws TermCertException {

        return KeyCertStore.loadRootCert(context);
    }

    /**
     * Load Certificate Authority certificate
     *
     * @throws CadCertException
     */
    public static Certificate getCadCertificate(Context context) throws CadCertException {

        return KeyCertStore.loadCadCert(context);
    }


    /**
     * Verify Root fingerprint
     *
     * @throws TermCertException
     * @throws RootKeyException
     */
    public static void verifyRootFingerprint(Context context) throws TermCertException, RootKeyException {
        // Only the stored Root certificate is checked, and the comparison itself is delegated to
        // CertificateUtils.
        Certificate rootCert = KeyCertStore.loadRootCert(context);
        boolean isExpectedFingerprint = CertificateUtils.matchesFingerprint(rootCert, EXPECTED_FINGERPRINT);

        if (!isExpectedFingerprint) {
            // A value is written through ByteValueWriter before the exception is thrown. The CAD
            // and Terminal signature failures do the same, while the Device failure path does not.
            new ByteValueWriter().write(8, (byte) 8);
            throw new RootKeyException();
        }
    }

    /**
     * Verify certificate authority (CAD sub certificate) against Root certificate
     *
     * @throws TermCertException
     * @throws CadCertException
     * @throws CadSignatureException
     */
    public static void verifyCadCertificate(Context context) throws TermCertException, CadCertException, CadSignatureException {

        // Both certificates load before the try, so a missing Root or CAD certificate surfaces as
        // TermCertException or CadCertException rather than as a signature error.
        Certificate rootCert = KeyCertStore.loadRootCert(context);
        Certificate subCert = KeyCertStore.loadCadCert(context);

        try {
            X509CertificateHolder cadCertHolder = new X509CertificateHolder(subCert);
            X509CertificateHolder rootCertHolder = new X509CertificateHolder(rootCert);

            // The Root certificate supplies the public key for the content verifier, and
            // isSignatureValid checks the CAD certificate's signature against it.
            final boolean isVerified = cadCertHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(rootCertHolder));

            if (!isVerified) {
                new ByteValueWriter().write(8, (byte) 8);
                throw new CadSignatureException();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new CadSignatureException();
        }
    }

    /**
     * Verify certificate authority (CAD Sub Certificate) against Root certificate;
     * a missing Root certificate is reported as a signature failure
     *
     * @throws CadCertException
     * @throws CadSignatureException
     */
    public static void verifyCadCertificateChain(Context context) throws CadSignatureException, CadCertException {

        // Unlike verifyCadCertificate, this method loads CAD first and rethrows a missing Root as
        // CadSignatureException. Callers therefore only ever get CAD exceptions, which is all
        // verifyCadCertificateCode catches.
        Certificate subCert = KeyCertStore.loadCadCert(context);

        Certificate rootCert;
        try {
            rootCert = KeyCertStore.loadRootCert(context);
        } catch (TermCertException e) {
            throw new CadSignatureException();
        }

        try {
            X509CertificateHolder cadCertHolder = new X509CertificateHolder(subCert);
            X509CertificateHolder rootCertHolder = new X509CertificateHolder(rootCert);

            final boolean isVerified = cadCertHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(rootCertHolder));

            if (!isVerified) {
                new ByteValueWriter().write(8, (byte) 8);
                throw new CadSignatureException();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new CadSignatureException();
        }
    }

    /**
     * Verify Terminal certificate against CAD certificate
     *
     * @throws TerminalSignatureException
     * @throws CadCertException
     * @throws TermGenericCertException
     */
    public static void verifyTerminalCertificate(Context context) throws TerminalSignatureException, CadCertException, TermGenericCertException {

        // Terminal loads before CAD, so when both are missing TermGenericCertException is the one
        // thrown.
        Certificate terminalCert = KeyCertStore.loadTermCert(context);
        Certificate cadCert = KeyCertStore.loadCadCert(context);

        try {
            X509CertificateHolder terminalCertHolder = new X509CertificateHolder(terminalCert);
            X509CertificateHolder caCertHolder = new X509CertificateHolder(cadCert);

            // Here the CAD certificate, not Root, supplies the verifying key. The Terminal link
            // only ties back to Root if CAD was itself verified beforehand, as
            // arePublicKeysConsistent does.
            final boolean isVerified = terminalCertHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(caCertHolder));

            if (!isVerified) {

                new ByteValueWriter().write(8, (byte) 8);
                throw new TerminalSignatureException();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new TerminalSignatureException();
        }
    }


    /**
     * Verify that Device certificate is signed by Root certificate
     *
     * @throws DeviceSignatureException
     * @throws TermCertException
     * @throws CertLoadException
     */
    private static void verifyDeviceCertificate(Context context) throws TermCertException, DeviceSignatureException, CertLoadException {

        // Private and reached only through installDeviceCertificate; the Device certificate is
        // checked directly against Root, with CAD playing no part.
        Certificate deviceCert = KeyCertStore.loadKdmCert(context);
        Certificate rootCert = KeyCertStore.loadRootCert(context);

        try {
            X509CertificateHolder deviceCertHolder = new X509CertificateHolder(deviceCert);
            X509CertificateHolder rootCertHolder = new X509CertificateHolder(rootCert);

            final boolean isVerified = deviceCertHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(rootCertHolder));

            if (!isVerified) {

                throw new DeviceSignatureException();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceSignatureException();
        }
    }

    /**
     * Save Terminal certificate, do verification
     *
     * @throws TermCertSaveException
     * @throws CadCertException
     * @throws TerminalSignatureException
     * @throws TermGenericCertException
     */
    public static void installTerminalCertificate(Context context, String dataPem) throws TermCertSaveException, CadCertException, TerminalSignatureException, TermGenericCertException {
        // Saving comes first so that verifyTerminalCertificate reads back the newly stored
        // certificate. A failed check throws after the save has already happened.
        KeyCertStore.saveTermCert(context, dataPem);
        verifyTerminalCertificate(context);
    }

    /**
     * Save certificate for Root
     *
     * @throws RootCertException
     */
    public static void storeCertificatePem(Context context, String dataPem) throws RootCertException {
        // Root is stored without any fingerprint or signature check; verifyRootFingerprint has to
        // be called on its own afterwards.
        KeyCertStore.saveRootCert(context, dataPem);
    }

    /**
     * Save certificate for CA, do verification
     *
     * @throws TermCertException
     * @throws CadCertException
     * @throws CadSignatureException
     * @throws CadCertSaveException
     */
    public static void installCadCertificate(Context context, String dataPem) throws TermCertException, CadCertException, CadSignatureException, CadCertSaveException {
        // CAD is verified against whatever Root is already stored, so Root must be installed first
        // or TermCertException follows.
        KeyCertStore.saveCadCert(context, dataPem);
        verifyCadCertificate(context);
    }


    /**
     * Save Device certificate, verify it against Root
     *
     * @throws KdmCertSaveException
     * @throws DeviceSignatureException
     * @throws TermCertException
     * @throws CertLoadException
     */
    public static void installDeviceCertificate(Context context, String dataPem) throws KdmCertSaveException, DeviceSignatureException, TermCertException, CertLoadException {
        // Same save-then-verify order; the Device certificate also needs a stored Root to verify
        // against.
        KeyCertStore.saveKdmCert(context, dataPem);
        verifyDeviceCertificate(context);
    }

    /**
     * Check that the stored private key decrypts data encrypted with the stored public key.
     *
     * @return {@code true} if validation is passed, otherwise {@code false}
     */
    public static boolean hasValidPrivateKey(Context context) {

        // This presence check is only combined with the round-trip result at the end, so the
        // encrypt/decrypt below still runs when it is false.
        boolean hasPrivateKey = KeyCertStore.hasPublicKey(context)
                && AbstractTerminal.getInstance().getCryptoDevice().getRKL().hasPrivateKey(context);

        boolean isValid = false;

        try {
            final RSAPublicKey publicKey = KeyCertStore.loadPublicKey(context);

            byte[] messageToEncrypt;
            // The plaintext is only a probe; what matters is that decryption returns the same
            // bytes. With PKCS#1 v1.5 padding a block holds at most the modulus length minus 11
            // bytes: a 2048-bit (256-byte) key takes up to 245, so 16 random bytes always fit.
            // Longer NativeBridge input makes processBlock throw, and the method then returns
            // false.
            if (AppConfig.isTap2Phone()) {
                NativeBridge nativeBridge = new NativeBridge();
                messageToEncrypt = nativeBridge.readBytes();
            } else {
                messageToEncrypt = RandomUtils.randomBytes(16);
            }

            // The null check comes after the message is built, so a null key reaches the catch as
            // KeyException and the result is false.
            if (publicKey == null) {
                throw new KeyException("Public key is null");
            }

            // Encrypt with the public key, then let the device decrypt with its private key
            PKCS1Encoding cipher = new PKCS1Encoding(new RSAEngine());
            // The false argument marks these RSA parameters as a public key; modulus and exponent
            // come straight from the stored key.
            cipher.init(true, new RSAKeyParameters(false, publicKey.getModulus(), publicKey.getPublicExponent()));
            final byte[] result = cipher.processBlock(messageToEncrypt, 0, messageToEncrypt.length);
            // The crypto device decrypts with its private key, which is never handled in this
            // code. Getting the original plaintext back shows the stored public key and the device
            // private key form one pair.
            final byte[] resultFromDecrypt = AbstractTerminal.getInstance().getCryptoDevice().getRKL().decrypt(context, result);

            if (resultFromDecrypt != null) {
                isValid = Arrays.equals(messageToEncrypt, resultFromDecrypt);
            }

        } catch (Exception e) {
            // Any failure here, such as a null key, an encryption error or a device error, leaves
            // isValid false.
            e.printStackTrace();
        }
        if (hasPrivateKey && isValid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes both halves of the pair that hasValidPrivateKey tests: the private key on the crypto
     * device and the public key in KeyCertStore.
     */
    public static void removeKeyMaterial(Context context) {
        AbstractTerminal.getInstance().getCryptoDevice().getRKL().deletePrivateKey(context);
        KeyCertStore.deletePublicKey(context);
    }

    /**
     * Loaded public key must match to public key from terminal certificate.
     */
    public static boolean arePublicKeysConsistent(Context context) {

        try {
            // The three checks run in chain order and stop at the first throw. TermCertException
            // from a missing Root lands in the first catch, while CadCertException and the
            // signature exceptions go to the generic one.
            verifyRootFingerprint(context);
            verifyCadCertificate(context);
            verifyTerminalCertificate(context);

            boolean validPrivateKey = hasValidPrivateKey(context);

            if (!validPrivateKey) {
                return false;
            }

            Certificate terminalCertificate = getTerminalCertificate(context);

            // For RSA, the BIT STRING inside SubjectPublicKeyInfo holds the DER RSAPublicKey
            // sequence, so its bytes are comparable to the stored key's getEncoded output.
            ASN1BitString pubKeyFromCert = terminalCertificate.getSubjectPublicKeyInfo().getPublicKeyData();

            RSAPublicKey keyPublic = KeyCertStore.loadPublicKey(context);

            // Both keys are hex-encoded so they can be compared as strings and logged in full when
            // they differ.
            String encodedPubKeyFromCert = ByteUtils2.toHex(pubKeyFromCert.getBytes());
            String encodedPubKey = ByteUtils2.toHex(keyPublic.getEncoded());

            if (!encodedPubKey.equals(encodedPubKeyFromCert)) {
                Logger.instance().d(TAG, "Public keys is not equals");
                Logger.instance().d(TAG, "encodedPubKeyFromCert = " + encodedPubKeyFromCert);
                Logger.instance().d(TAG, "encodedPubKey = " + encodedPubKey);
                return false;
            }
            return true;

        } catch (TermCertException | TermGenericCertException exception) {

            // Only two types reach this catch: TermCertException means Root could not be loaded,
            // and the other type means Terminal could not.
            final String certType = exception instanceof TermCertException ? "Root" : "Terminal";

            Logger.instance().d(TAG, String.format("%s certificate is not existed. Must be loaded new one", certType));
            return false;

        } catch (Exception e) {
            Logger.instance().d(TAG, "While checking certificates and keys has happened exception: " + Log.getStackTraceString(e));
            return false;
        }
    }

    /**
     * Compares the device serial number with the first CN value in the Terminal certificate's
     * subject; any missing piece or any exception yields false.
     */
    public static boolean isTerminalSerialMatching(Context context) {
        X509Certificate cert = null;
        try {
            // The stored structure is converted to a JCA X509Certificate so that
            // JcaX509CertificateHolder can read its subject.
            cert = (X509Certificate) CertKeyConverter
                    .toCertificate(KeyCertStore.loadTermCert(context));

            if (cert == null) {
                return false;
            }

            // Taking index 0 needs at least one CN in the subject; with none, the index throws and
            // the generic catch returns false. Only the first value of that RDN is used.
            String serialNumberFromCert = IETFUtils.valueToString(
                    new JcaX509CertificateHolder(cert).getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());

            String deviceSN = AbstractTerminal.getInstance().getSN();
            // The match is exact and case-sensitive, so "ab12" and "AB12" differ; a null serial
            // would throw here and be caught as false.
            boolean isSNValid = deviceSN.equals(serialNumberFromCert);

            if (!isSNValid) {
                return false;
            }

        } catch (TermGenericCertException exception) {
            Logger.instance().w(TAG, "Terminal certificate is not exists");
            return false;

        } catch (Exception e) {
            Logger.instance().w(TAG, "While checking terminal certificate has happened exception: " + Log.getStackTraceString(e));
            return false;
        }

        return true;
    }


    /**
     * Maps verifyRootFingerprint's exceptions to their own ErrorCode and returns ERROR_OK when the
     * fingerprint matches.
     */
    public static ErrorCode verifyRootCertificateCode(Context context) {

        try {
            CertificateManager.verifyRootFingerprint(context);

        } catch (TermCertException | RootKeyException exception) {

            return exception.getErrorCode();
        }

        return ErrorCode.CommonErrorCode.ERROR_OK;
    }

    /**
     * Calls verifyCadCertificateChain because it throws only CAD exceptions, which are all this
     * catch handles; a missing Root arrives as a signature error.
     */
    public static ErrorCode verifyCadCertificateCode(Context context) {

        try {
            CertificateManager.verifyCadCertificateChain(context);

        } catch (CadSignatureException | CadCertException exception) {

            return exception.getErrorCode();
        }

        return ErrorCode.CommonErrorCode.ERROR_OK;
    }

    public static ErrorCode verifyTerminalCertificateCode(Context context) {

        try {
            CertificateManager.verifyTerminalCertificate(context);

        } catch (TerminalSignatureException | TermGenericCertException exception) {

            return exception.getErrorCode();
        } catch (CadCertException exception) {

            // A missing CAD certificate does not use its own code here; it is reported as
            // RklError.ERROR_VERIFY_CERT.
            return RklError.ERROR_VERIFY_CERT;
        }

        return ErrorCode.CommonErrorCode.ERROR_OK;
    }

    /**
     * Build.VERSION_CODES.M is API level 23, so this returns true for level 23 and below and false
     * from 24 up.
     */
    public static boolean isLegacyAndroid() {
        final int currentApiVersion = Build.VERSION.SDK_INT;

        return currentApiVersion <= Build.VERSION_CODES.M;
    }


    public static void removeTerminalCertificate(Context context) {
        KeyCertStore.deleteTermCert(context);
    }

    public static void removeRootCertificate(Context context) {
        KeyCertStore.deleteRootCert(context);
    }

    public static void removeCadCertificate(Context context) {
        KeyCertStore.deleteCadCert(context);
    }

    public static boolean hasExpectedFingerprint(Certificate certificate) {
        return CertificateUtils.matchesFingerprint(certificate, EXPECTED_FINGERPRINT);
    }

    /**
     * Deletes Root, CAD and Terminal certificates, then the key pair; the Device certificate is
     * left in place. The first exception stops the sequence, leaving later items untouched, and
     * the method returns false.
     */
    public static boolean resetCertificates(Context context) {
        try {
            removeRootCertificate(context);
            removeCadCertificate(context);
            removeTerminalCertificate(context);
            removeKeyMaterial(context);

        } catch (Exception exception) {

            return false;
        }

        return true;
    }

    /**
     * ROOT, CAD and TERMINAL each load their matching certificate. Any other type leaves
     * certificate null, so it is reported MISSING without a lookup.
     */
    public static CertificateInfo getCertificateInfo(TerminalType terminalType, Context context) {

        final CertificateInfo certificateInfo = new CertificateInfo();
        certificateInfo.setType(terminalType);

        Certificate certificate = null;
        try {
            if (terminalType == TerminalType.ROOT) {
                certificate = CertificateManager.getRootCertificate(context);
            } else if (terminalType == TerminalType.CAD) {
                certificate = CertificateManager.getCadCertificate(context);

            } else if (terminalType == TerminalType.TERMINAL) {
                certificate = CertificateManager.getTerminalCertificate(context);
            }

            if (certificate == null) {
                certificateInfo.setStatus(ValidityStatus.MISSING);
                return certificateInfo;
            }

            certificateInfo.setStatus(getCertificateStatus(certificate));
            certificateInfo.setExpirationDate(certificate.getEndDate().getDate());

        } catch (CommonException exception) {
            // Every load exception here is a CommonException subclass; the status becomes MISSING
            // and the expiration date stays unset.
            certificateInfo.setStatus(ValidityStatus.MISSING);

            // The label follows the exception type: TermCertException means Root, CadCertException
            // means CAD, and anything else means Terminal.
            final String certType = exception instanceof TermCertException ? "Root" :
                    exception instanceof CadCertException ? "CAD" : "Terminal";

            Logger.instance().i(TAG, String.format("%s certificate is not existed. Must be loaded new one", certType));
        }
        return certificateInfo;
    }

    /**
     * Only the end date is checked, so a certificate whose validity has not yet started still
     * counts as OK. The comparison is strict: with an end time of 10:00:00.000, a check at that
     * same millisecond gives OK, and one a millisecond later gives EXPIRED.
     */
    private static ValidityStatus getCertificateStatus(Certificate certificate) {
        final Date now = new Date();
        final long nowTime = now.getTime();
        final Date expirationDate = certificate.getEndDate().getDate();
        final long expireTime = expirationDate.getTime();

        if (expireTime < nowTime)
            return ValidityStatus.EXPIRED;

        return ValidityStatus.OK;
    }
}

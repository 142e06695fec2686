/*
 * Onboards a tap-to-phone terminal against a certificate authority service and checks the
 * certificates that result. onStart checks that the stored root, CAD and terminal certificates
 * form a signed, unexpired chain and that a private key exists. onFinish runs a two-step exchange:
 * an init request returns a nonce and the CA chain, and a certificate request sends a CSR, an
 * attested key chain and an encrypted token. Subclasses fill in and send the requests, create the
 * key pair and handle the response through abstract hooks, and can use installCertificates and
 * cleanUpCertificates as helpers. The three certificate fields, the key pair and rootNeedsReplace
 * carry state between these steps, and a static lock keeps onStart and onFinish from overlapping
 * across instances.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.Translator;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.keystore.CertificateUtils;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.keystore.KeyCertStore;
import com.sdk.common.keystore.KeystoreEncrypter;
import com.sdk.common.keystore.RklException;
import com.sdk.common.rkl.onboarding.StatusUpdater;
import com.sdk.common.rkl.onboarding.downloader.DownloadListener;
import com.sdk.common.services.entities.Protocol;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

import terminal.errors.InitializationException;
import terminal.errors.TerminalException;
import error.codes.NetworkErrorCode;
import app.util.codec.ByteUtils2;
import app.cashbox.exception.TransportException;
import exceptions.CadCertException;
import exceptions.CadCertSaveException;
import exceptions.CadSignatureException;
import exceptions.RootCertException;
import exceptions.TermCertException;
import exceptions.TermCertSaveException;
import exceptions.TermGenericCertException;
import exceptions.TerminalSignatureException;

/**
 * Implements the DownloadListener callbacks: onStart does the local check and onFinish runs the
 * remote exchange. Concrete subclasses decide how requests are filled, sent and answered.
 */
public abstract class AbstractTap2PhoneOnboarding implements DownloadListener {
    /**
     * Static and shared by all instances. loadToken reads it: when set, a missing or empty token
     * file is also treated as an invalid token. This class only reads it.
     */
    public static AtomicBoolean restartRequested = new AtomicBoolean(false);

    /**
     * One flag for every instance. waitForUnlock claims it, and the finally blocks of onStart and
     * onFinish clear it, so a certificate check and a certificate load never run at the same time
     * while the wait ends normally.
     */
    private static AtomicBoolean loadLock = new AtomicBoolean(false);

    /**
     * May stay null. reportProgress skips the update in that case, so subclasses need not set it.
     */
    protected StatusUpdater listener;
    /* Сертификат корневого УЦ */
    private Certificate rootCert;

    /* Сертификат СSA */
    private Certificate cadCert;

    /* Сертификат терминала */
    private Certificate termCert;
    /**
     * Replaced by generateCsr each time a CSR is built. persistCertificates saves it, and only
     * when the instance is a FullTap2PhoneOnboarding.
     */
    private PEMKeyPair keyPair;
    /**
     * Set by installCertificates from verifyStoredCertificates. onFinish passes the value it holds
     * at that moment to handleCertResponse, which is the result of an earlier installCertificates
     * call on this instance, or false if none has run.
     */
    private boolean rootNeedsReplace;

    /**
     * Compares only the notAfter date with the current time in milliseconds; the start date is not
     * checked. A certificate whose end time equals the current millisecond still counts as valid.
     */
    protected static boolean isExpired(Certificate certificate) {
        final long currentTime = new Date().getTime();

        final long certExpireDate = certificate.getEndDate().getDate().getTime();

        return certExpireDate < currentTime;
    }

    /**
     * Writes the chain held in the fields. The root is stored only when it is to be replaced, and
     * the CAD and terminal certificates are always installed, in that order. Each storage
     * exception is turned into its own RklException code, so callers see one exception type.
     */
    private void persistCertificates(Context context, boolean needReplaceRoot) throws RklException {
        try {
            if (needReplaceRoot) {
                CertificateManager.storeCertificatePem(context, CertificateUtils.toPem(rootCert));
            }
            CertificateManager.installCadCertificate(context, CertificateUtils.toPem(cadCert));
            CertificateManager.installTerminalCertificate(context, CertificateUtils.toPem(termCert));
        } catch (RootCertException e) {
            throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_NOT_SAVED);
        } catch (TermCertException e) {
            throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_NOT_EXISTS);
        } catch (CadCertException e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_EXISTS);
        } catch (CadSignatureException e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
        } catch (CadCertSaveException e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_SAVED);
        } catch (TermCertSaveException e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_NOT_SAVED);
        } catch (TerminalSignatureException e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_SIGNATURE);
        } catch (TermGenericCertException e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_NOT_EXISTS);
        }

        // Runs only after all certificates were written. A failure while saving the key pair
        // therefore leaves the new certificates stored.
        try {
            if (this instanceof FullTap2PhoneOnboarding) {
                AbstractTerminal.getInstance().getCryptoDevice().getRKL().saveKeyPair(context, keyPair);
            }
        } catch (SavePublicKeyException e) {
            throw new RklException(Tap2PhoneErrorCode.PUBLIC_KEY_NOT_SAVED);
        } catch (SavePrivateKeyException e1) {
            throw new RklException(Tap2PhoneErrorCode.PRIVATE_KEY_NOT_SAVED);
        }
    }

    /**
     * True only for an array of exactly three non-null entries. For example, a two- or
     * four-certificate bundle gives false, and installCertificates then returns without changing
     * any field.
     */
    private boolean hasThreeCertificates(Certificate[] certificates) {
        if (certificates == null || certificates.length != 3) {
            return false;
        }

        return certificates[0] != null
                && certificates[1] != null
                && certificates[2] != null;
    }

    /**
     * Checks the new chain like verifyCertificateChain and then compares it with the root already
     * on the device. Returns true, meaning the stored root must be replaced, only when the stored
     * root fails verifyRootFingerprint.
     */
    private boolean verifyStoredCertificates(Context context) throws RklException {
        if (!CertificateManager.hasExpectedFingerprint(rootCert)) {
            throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_SIGNATURE);
        }

        try {
            if (!CertificateUtils.isSignedBy(cadCert, rootCert)) {
                throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
            }
        } catch (Exception e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
        }

        try {
            if (!CertificateUtils.isSignedBy(termCert, cadCert)) {
                throw new RklException(Tap2PhoneErrorCode.TERM_CERT_SIGNATURE);
            }
        } catch (Exception e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_SIGNATURE);
        }

        boolean shouldReplaceRoot = false;
        boolean rootVerificationFailed;
        try {
            // Any exception here, of any type, is read as an invalid stored root, not as an error.
            CertificateManager.verifyRootFingerprint(context);
            rootVerificationFailed = false;
        } catch (Exception e) {
            rootVerificationFailed = true;
        }

        if (rootVerificationFailed) {
            shouldReplaceRoot = true;
        } else {
            // With a valid stored root, the new CAD must also be signed by that stored root. This
            // keeps a chain from a different root from passing while the stored root stays in
            // place.
            try {
                Certificate previousRoot = CertificateManager.getRootCertificate(context);
                if (!CertificateUtils.isSignedBy(cadCert, previousRoot)) {
                    throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
                }
            } catch (TermCertException ignored) {
            } catch (Exception e) {
                throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
            }
        }

        return shouldReplaceRoot;
    }

    /**
     * Checks the chain held in the fields from the top down: root fingerprint, then CAD signed by
     * root, then terminal signed by CAD. Any exception from a signature check is reported with the
     * same code as a failed check.
     */
    private void verifyCertificateChain() throws RklException {
        if (!CertificateManager.hasExpectedFingerprint(rootCert)) {
            throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_SIGNATURE);
        }

        try {
            if (!CertificateUtils.isSignedBy(cadCert, rootCert)) {
                throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
            }
        } catch (Exception e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
        }

        try {
            if (!CertificateUtils.isSignedBy(termCert, cadCert)) {
                throw new RklException(Tap2PhoneErrorCode.TERM_CERT_SIGNATURE);
            }
        } catch (Exception e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_SIGNATURE);
        }
    }

    /**
     * Expiry is checked here without the chain checks, so callers run verifyCertificateChain first
     * when both are needed.
     */
    private void checkNotExpired(Certificate certificate, Tap2PhoneErrorCode errorCode) throws RklException {
        if (isExpired(certificate)) {
            throw new RklException(errorCode);
        }
    }

    /**
     * Builds a fresh key pair through the subclass hook before every CSR. The CSR therefore always
     * matches the pair that persistCertificates will later save.
     */
    private String generateCsr(Context context) throws RklException {
        try {
            keyPair = createKeyPair(context);
            return AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateCSR(keyPair);
        } catch (CSRGenerationException e) {
            throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_GEN_CSR);
        }
    }

    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    private boolean hasPermission(Context context, String permission) {
        int result = ActivityCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keys are "UUID_0" up to "UUID_<count-1>" in encrypted preferences. A missing entry is filled
     * with a random UUID and saved, so later calls return the same values. For example, count 2 on
     * a first run creates and stores two UUIDs, and a second call returns both unchanged.
     */
    private ArrayList<String> loadOrCreateUuids(Context context, int count) {
        ArrayList<String> uuids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String key = "UUID_" + i;
            String uuid = AbstractTerminal.getInstance().getEncryptPreferences().getData(context, key);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                AbstractTerminal.getInstance().getEncryptPreferences().saveData(context, key, uuid);
            }
            uuids.add(uuid);
        }
        return uuids;
    }

    @Override
    public void onStart() throws RklException {
        logOnboarding("CHECK", "Start check");
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        waitForUnlock();
        // waitForUnlock has already claimed the flag with compare-and-set. Setting it again keeps
        // it held even when the wait ended on an interrupt.
        loadLock.set(true);

        try {
            String serialNumber = AbstractTerminal.getInstance().getSN();
            // A null or empty serial number stops the check before any certificate is read.
            if (serialNumber == null || serialNumber.isEmpty()) {
                throw new RklException(Tap2PhoneErrorCode.VSN_NOT_FOUND);
            }

            // A serial number that does not match the stored hash does not stop the check. Only a
            // flag value is recorded through ByteValueWriter.
            if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.VSN, serialNumber)) {
                new ByteValueWriter().write(8, (byte) -128);
            }

            loadStoredCertificates(context);
            verifyCertificateChain();

            // Asked after the chain checks, so a missing key is reported only for an otherwise
            // valid chain.
            if (!AbstractTerminal.getInstance().getCryptoDevice().getRKL().hasPrivateKey(context)) {
                throw new RklException(Tap2PhoneErrorCode.KEY_PAIR_NOT_EXISTS);
            }

            checkNotExpired(rootCert, Tap2PhoneErrorCode.ROOT_CERT_EXPIRE);
            checkNotExpired(cadCert, Tap2PhoneErrorCode.CAD_CERT_EXPIRE);
            checkNotExpired(termCert, Tap2PhoneErrorCode.TERM_CERT_EXPIRE);
        } finally {
            loadLock.set(false);
        }
    }

    /**
     * Loads root, CAD and terminal in that order and stops at the first missing one. Fields loaded
     * before the failure keep their new values.
     */
    public void loadStoredCertificates(Context context) throws RklException {
        try {
            rootCert = KeyCertStore.loadRootCert(context);
        } catch (TermCertException e) {
            throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_NOT_EXISTS);
        }

        try {
            cadCert = KeyCertStore.loadCadCert(context);
        } catch (CadCertException e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_EXISTS);
        }

        try {
            termCert = KeyCertStore.loadTermCert(context);
        } catch (TermGenericCertException e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_NOT_EXISTS);
        }
    }

    protected void reportProgress(String message) {
        if (listener != null) {
            listener.showCertificate(message);
        }
    }

    /**
     * Default does nothing. onFinish calls it after taking the lock and before the CA service is
     * initialized.
     */
    protected void onBeforeLoadCerts() throws RklException {
    }

    protected abstract void fillInitRequest(CAInitRequestMessage request) throws RklException;

    protected abstract void fillCertRequest(CAT2PCertRequestMessage request) throws RklException;

    protected abstract void prepareCertRequest(Context context) throws RklException;

    protected abstract PEMKeyPair createKeyPair(Context context) throws RklException;

    /**
     * onFinish treats a response whose isSuccess is false as a network TransportException.
     */
    protected abstract CAT2PResponseMessage sendInitRequest(Context context) throws RklException, InitializationException, TransportException;

    /**
     * Receives the nonce and CAD certificate that onFinish took from the init response, after
     * their fingerprint and signature checks passed.
     */
    protected abstract CAT2PResponseMessage sendCertRequest(Context context, String nonce, Certificate cadCert) throws RklException, InitializationException, TransportException;

    /**
     * The last step of onFinish, still inside the lock. InitializationException, TermCertException
     * and ProviderException thrown here are mapped to RklException codes by onFinish.
     */
    protected abstract void handleCertResponse(CAT2PResponseMessage response, Context context, boolean needReplaceRoot) throws RklException;

    /**
     * Adds the HTTP protocol value and "://" in front when the URI does not contain that value.
     * The stored URI is encrypted, not plain.
     */
    protected void saveHostUri(Context context, String hostUri) {
        if (!hostUri.contains(Protocol.HTTP.value())) {
            hostUri = Protocol.HTTP.value() + "://" + hostUri;
        }

        try {
            AtomicBoolean shouldCancel = new AtomicBoolean(false);
            final String uriToStore = hostUri;

            // lockEncrypt pulls the bytes through dataForPrepare and hands the result to
            // preparedData.
            KeystoreEncrypter.getDefaultInstance().lockEncrypt(new BaseKeystoreEncrypter.DataCallback() {
                @Override
                public byte[] dataForPrepare() {
                    return uriToStore.getBytes();
                }

                @Override
                public boolean cancelled() {
                    return shouldCancel.get();
                }

                @Override
                public void preparedData(byte[] encrypted) {
                    // Writes the encrypted bytes as hex to the host URI config file. It also
                    // stores a hash of the plain URI so that it can be checked later without
                    // decrypting.
                    File config = new File(FilesUtils.getConffilesDir(context), ConfigFileRegistry.ConfigFile.CONF_FILE_HOST_URI.fileName());
                    FilesUtils.saveFile(config, ByteUtils2.toHex(encrypted));
                    HashVerifier.PreferenceStorage.save(context, HashVerifier.PreferenceKey.HOST_URI, HashVerifier.hashString(uriToStore));
                    // After one successful write, cancelled() reports true from then on.
                    shouldCancel.set(true);
                }
            });
        } catch (Exception e) {
            new ByteValueWriter().write(8, (byte) -128);
            e.printStackTrace();
        }
    }

    /**
     * Generates a signing key in Android Keystore under alias "Key1" with an attestation challenge
     * made from the nonce. Returns the key's certificate chain as concatenated PEM blocks, which
     * the server can use to check that the key is hardware attested for this nonce.
     */
    protected String generateAttestedChain(String nonce) throws RklException {
        byte[] challenge = new byte[128];
        // The challenge is a fixed 128 bytes, so a nonce shorter than 128 characters is rejected.
        if (nonce == null || nonce.length() < challenge.length) {
            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_GEN_KEY_PAIR);
        }
        byte[] nonceBytes = nonce.getBytes();
        // The copy offset below is computed from the character count, so the byte array must be at
        // least that long.
        if (nonceBytes.length < nonce.length()) {
            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_GEN_KEY_PAIR);
        }
        // Takes the last 128 bytes. For example, a 200-character ASCII nonce copies bytes 72 to
        // 199 into the challenge.
        System.arraycopy(nonceBytes, (nonce.length() - 128), challenge, 0, 128);

        KeyPairGenerator generator = null;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;

            // AndroidKeyStore key generation needs API 23. On older levels no key is made here and
            // the lookup below runs against whatever "Key1" already holds.
            if (sdkVersion >= 23) {
                generator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            }

            if (sdkVersion >= 23) {
                if (sdkVersion >= 24) {
                    // RSA 2048 with public exponent 65537, for signing. The key is usable for 300
                    // seconds after user authentication.
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                            "Key1",
                            KeyProperties.PURPOSE_SIGN)
                            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                            .setUserAuthenticationValidityDurationSeconds(300)
                            .setAttestationChallenge(challenge);
                    // On API 28 and above StrongBox is asked for first.
                    if (sdkVersion >= 28) {
                        builder.setIsStrongBoxBacked(true);
                    }
                    try {
                        if (generator != null) {
                            generator.initialize(builder.build());
                        } else {
                            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_GEN_KEY_PAIR);
                        }
                    } catch (InvalidAlgorithmParameterException e) {
                        throw new RklException(Tap2PhoneErrorCode.KA_FAIL_GEN_KEY_PAIR);
                    }
                }
                if (sdkVersion >= 28) {
                    try {
                        generator.generateKeyPair();
                    } catch (StrongBoxUnavailableException e) {
                        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                                "Key1",
                                KeyProperties.PURPOSE_SIGN)
                                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                                .setUserAuthenticationValidityDurationSeconds(300)
                                .setAttestationChallenge(challenge);
                        try {
                            generator.initialize(builder.build());
                        } catch (InvalidAlgorithmParameterException ex) {
                            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_GEN_KEY_PAIR);
                        }
                        generator.generateKeyPair();
                    }

                } else if (sdkVersion >= 23) {
                    generator.generateKeyPair();
                }
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_GEN_KEY_PAIR);
        }

        KeyStore keyStore;
        try {
            // load(null) opens the Android key store; it takes no file or password.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e) {
            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_LOAD_KEY_STORE);
        }

        java.security.cert.Certificate[] certs;
        try {
            // Reads back the chain of the key just generated under the same alias, leaf
            // certificate first.
            certs = keyStore.getCertificateChain("Key1");
        } catch (KeyStoreException e) {
            throw new RklException(Tap2PhoneErrorCode.KA_FAIL_LOAD_CHAIN);
        }

        StringBuilder sb = new StringBuilder();
        // Each certificate becomes one PEM block followed by a blank line. A write IOException
        // only prints and drops that certificate, while an encoding failure aborts.
        for (java.security.cert.Certificate certificate : certs) {
            try {
                PemObject pemObject = new PemObject("CERTIFICATE", certificate.getEncoded());
                StringWriter stringWriter = new StringWriter();
                PemWriter pemWriter = new PemWriter(stringWriter);
                pemWriter.writeObject(pemObject);
                pemWriter.flush();
                sb.append(stringWriter).append("\n\n");
            } catch (CertificateEncodingException e) {
                throw new RklException(Tap2PhoneErrorCode.KA_FAIL_CERT_ENCODE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Reads PEM blocks one after another and decodes each block's DER content as an X.509
     * certificate, keeping their order. An empty bundle yields an empty array, and a read failure
     * is reported as INVALID_PEM.
     */
    protected Certificate[] parseCertificates(String bundle) throws RklException {
        Certificate[] certs = {};
        List<Certificate> certList = new ArrayList<>();
        PEMParser parser = new PEMParser(new StringReader(bundle));

        try {
            PemObject pemObject;
            while ((pemObject = parser.readPemObject()) != null) {
                Certificate certificate = Certificate.getInstance(pemObject.getContent());
                certList.add(certificate);
            }
        } catch (IOException e) {
            throw new RklException(Tap2PhoneErrorCode.INVALID_PEM);
        }

        return certList.toArray(certs);
    }

    /**
     * Expects the chain as root, CAD, terminal. The fields are overwritten before verification, so
     * a failed check leaves them holding the rejected chain. The return value is the public-key
     * consistency check made after the certificates are stored.
     */
    protected boolean installCertificates(Context context, Certificate[] newChain) throws RklException {
        if (!hasThreeCertificates(newChain)) {
            return false;
        }

        rootCert = newChain[0];
        cadCert = newChain[1];
        termCert = newChain[2];

        // Computed before storing, because persistCertificates needs it to decide whether to write
        // the root.
        rootNeedsReplace = verifyStoredCertificates(context);
        persistCertificates(context, rootNeedsReplace);

        return CertificateManager.arePublicKeysConsistent(context);
    }

    /**
     * The Root certificate is removed only when recreateRoot is set. CAD and Terminal
     * certificates and key material are always removed.
     */
    protected void cleanUpCertificates(Context context, boolean recreateRoot) {
        if (recreateRoot) {
            CertificateManager.removeRootCertificate(context);
        }
        CertificateManager.removeCadCertificate(context);
        CertificateManager.removeTerminalCertificate(context);
        CertificateManager.removeKeyMaterial(context);
    }

    /**
     * Builds the init request from the generic certificates in the key store, which are separate
     * from the installed chain, plus device identifiers. A missing generic certificate throws,
     * while a serial hash mismatch or a wrong root fingerprint only records a flag value and the
     * request is still built.
     */
    @SuppressLint("MissingPermission")
    protected CAInitRequestMessage buildInitRequest(Context context) throws RklException {
        CAInitRequestMessage request = new CAInitRequestMessage();

        Certificate rootGeneric;
        try {
            rootGeneric = KeyCertStore.loadRootGenericCert(context);
        } catch (TermCertException e) {
            throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_NOT_EXISTS);
        }

        Certificate cadGeneric;
        try {
            cadGeneric = KeyCertStore.loadCadGenericCert(context);
        } catch (CadCertException e) {
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_EXISTS);
        }

        Certificate terminalGeneric;
        try {
            terminalGeneric = KeyCertStore.loadTermGenericCert(context);
        } catch (TermGenericCertException e) {
            throw new RklException(Tap2PhoneErrorCode.TERM_CERT_NOT_EXISTS);
        }

        String vsn = AbstractTerminal.getInstance().getSN();
        if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.VSN, vsn)) {
            new ByteValueWriter().write(8, (byte) -128);
        }

        if (!CertificateManager.hasExpectedFingerprint(rootGeneric)) {
            // Uses a different flag value from the serial number mismatch above, so the two cases
            // are told apart.
            new ByteValueWriter().write(8, (byte) 32);
        }

        request.setPhone(getPhone(context));
        request.setImeis(getImeis(context));
        request.setVsn(vsn);
        request.setSn(getDeviceSerial(context));

        // Concatenated in chain order, root first, then CAD, then terminal.
        String posPem = CertificateUtils.toPem(rootGeneric)
                + CertificateUtils.toPem(cadGeneric)
                + CertificateUtils.toPem(terminalGeneric);
        request.setPosPem(posPem);
        // Called after the standard fields are set, so the subclass can add to them or replace
        // them.
        fillInitRequest(request);

        logOnboarding("ONBOARDING-REQUEST.INIT", "Phone: " + request.getPhone());
        for (String imei : request.getImeis()) {
            logOnboarding("ONBOARDING-REQUEST.INIT", "Imei: " + imei);
        }
        logOnboarding("ONBOARDING-REQUEST.INIT", "Vsn: " + request.getVsn());
        logOnboarding("ONBOARDING-REQUEST.INIT", "Sn: " + request.getSn());
        logOnboarding("ONBOARDING-REQUEST.INIT", "Schema: " + request.getSchema());
        logOnboarding("ONBOARDING-REQUEST.INIT", "PosPem: " + request.getPosPem());

        return request;
    }

    /**
     * Builds the certificate request. The 16-byte token is encrypted with the CAD certificate's
     * public key, a new key pair and CSR are created, and an attested chain is generated from the
     * nonce. The subclass then fills the remaining fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected CAT2PCertRequestMessage buildCertRequest(Context context, String nonce, Certificate cadCert) throws RklException {
        CAT2PCertRequestMessage request = new CAT2PCertRequestMessage();
        byte[] rawToken = loadToken(context);
        byte[] encryptedToken;

        try {
            RSAPublicKey key;
            try {
                // The subject public key bits of an RSA certificate hold a PKCS#1 RSAPublicKey, so
                // the modulus and exponent are parsed from them directly.
                key = RSAPublicKey.getInstance(
                        ASN1Sequence.fromByteArray(
                                cadCert.getSubjectPublicKeyInfo()
                                        .getPublicKeyData()
                                        .getBytes()
                        )
                );
            } catch (IOException e) {
                throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_ENCRYPT);
            }
            encryptedToken = AbstractTerminal.getInstance().getCryptoDevice().getRKL().encrypt(context, rawToken, key);
        } catch (LoadPrivateKeyException e) {
            throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_LOAD_PRIVATE_KEY);
        } catch (EncryptException e) {
            throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_ENCRYPT);
        }

        // Replaces the keyPair field. Persisting certificates later saves this pair, not any
        // earlier one.
        String csr = generateCsr(context);

        request.setNonce(nonce);
        request.setCsr(csr);
        request.setPem(generateAttestedChain(nonce));
        request.setToken(ByteUtils2.toHex(encryptedToken));

        fillCertRequest(request);

        logOnboarding("ONBOARDING-REQUEST.GET-CERTS", "Nonce: " + request.getNonce());
        logOnboarding("ONBOARDING-REQUEST.GET-CERTS", "Schema: " + request.getSchema());
        logOnboarding("ONBOARDING-REQUEST.GET-CERTS", "Csr: " + request.getCsr());
        logOnboarding("ONBOARDING-REQUEST.GET-CERTS", "Jws: " + request.getJws());
        logOnboarding("ONBOARDING-REQUEST.GET-CERTS", "Pem: " + request.getPem());
        logOnboarding("ONBOARDING-REQUEST.GET-CERTS", "Token: " + request.getToken());

        return request;
    }

    /* A missing or invalid token is marked by setting byte 5 to 32 */
    @RequiresApi(api = Build.VERSION_CODES.O)
    protected byte[] loadToken(Context context) throws RklException {
        // The token is always 16 bytes and starts as zeros. A decrypted token longer than 16 bytes
        // is cut to its first 16, and a shorter one leaves the rest zero. For example, a 20-byte
        // token copies bytes 0 to 15.
        byte[] token = new byte[16];
        boolean invalidToken = false;

        File tokenFile = FilesUtils.getFile(context, "", ConfigFileRegistry.ConfigFile.CONF_FILE_TOKEN);
        if (tokenFile != null) {
            try {
                KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY);
                // The shared lock of the token key is held while the file is read and decrypted,
                // and released in the finally block even when decryption throws.
                encrypter.getSharedLock().lock();
                try {

                byte[] encryptedData = Files.readAllBytes(tokenFile.toPath());
                if (encryptedData.length != 0) {
                    byte[] decryptedToken = encrypter.decrypt(encryptedData);

                    // The decrypted bytes are copied only when they match the stored token hash.
                    // Otherwise the token stays zero and gets the invalid marker.
                    if (HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.TOKEN, decryptedToken)) {
                        for (int i = 0; decryptedToken.length > i && token.length > i; i++) {
                            token[i] = decryptedToken[i];
                        }
                    } else {
                        invalidToken = true;
                    }
                } else if (restartRequested.get()) {
                    invalidToken = true;
                }
                } finally {
                    encrypter.getSharedLock().unlock();
                }
            } catch (Exception e) {
                e.printStackTrace();
                token[5] = 32;
                return token;
            }
            if (invalidToken) {
                token[5] = 32;
            }
        } else {
            // With no token file, the marker is set only when a restart was requested.
            if (restartRequested.get()) {
                token[5] = 32;
            }
        }

        return token;
    }

    /**
     * Polls every 500 ms until the flag is clear, then sets it in the same step. An interrupt ends
     * the wait early, and the caller then goes on even though the flag may still be set.
     */
    private void waitForUnlock() {
        // compareAndSet lets exactly one waiter move the flag from false to true, so two callers
        // cannot both pass at the same time.
        while (!loadLock.compareAndSet(false, true)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Returns an empty array without READ_PHONE_STATE, and also on API 22, which has no branch.
     * From API 29 on, stored random UUIDs stand in for hardware IMEIs: one, or two when more than
     * one active subscription is possible. On API 23 to 28 slot 0, and slot 1 for dual SIM, are
     * read, with null replaced by an empty string.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    protected String[] getImeis(Context context) {
        ArrayList<String> imeis = new ArrayList<>();

        if (!hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return imeis.toArray(new String[0]);
        }

        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 22) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            boolean isDualSim = false;
            if (subscriptionManager != null) {
                isDualSim = subscriptionManager.getActiveSubscriptionInfoCountMax() > 1;
            }

            if (telephonyManager != null) {
                if (apiLevel >= 29) {
                    int totalImeis = isDualSim ? 2 : 1;
                    ArrayList<String> uuids = loadOrCreateUuids(context, totalImeis);
                    imeis.addAll(uuids);
                } else if (apiLevel >= 26) {
                    imeis.add(emptyIfNull(telephonyManager.getImei(0)));
                    if (isDualSim) {
                        imeis.add(emptyIfNull(telephonyManager.getImei(1)));
                    }
                } else if (apiLevel >= 23) {
                    imeis.add(emptyIfNull(telephonyManager.getDeviceId(0)));
                    if (isDualSim) {
                        imeis.add(emptyIfNull(telephonyManager.getDeviceId(1)));
                    }
                }
            }
        }

        return imeis.toArray(new String[0]);
    }

    /**
     * API 29 and above returns the ANDROID_ID setting. API 26 to 28 returns Build.getSerial only
     * when READ_PHONE_STATE is granted. Every other case, including API 26 to 28 without that
     * permission, falls back to Build.SERIAL.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    protected String getDeviceSerial(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 29) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else if (apiLevel >= 26 && hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return Build.getSerial();
        } else {
            return Build.SERIAL;
        }
    }

    /**
     * Always returns an empty string here. Subclasses can override it, since buildInitRequest
     * calls it for the phone field.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    protected String getPhone(Context context) {
        return "";
    }

    /**
     * The tag combines the step name with the runtime subclass name. For example, an onStart call
     * from a subclass named X logs under "ONBOARDING. CHECK. X".
     */
    private void logOnboarding(String tag, String text) {
        String simpleClassName = this.getClass().getSimpleName();
        Logger.instance().d("ONBOARDING. " + tag + ". " + simpleClassName, text);
    }

    /**
     * Runs the remote load under the shared lock. First the service connection state is recorded,
     * then the subclass hook and CA service setup run, then the init request with chain checks,
     * then the certificate request and the subclass response handler. The lock is released on
     * every exit.
     */
    @Override
    public void onFinish() throws RklException, TransportException {
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_START_LOAD_CERTS"));
        logOnboarding("LOAD_CERTS", "Start load");

        waitForUnlock();
        logOnboarding("LOAD_CERTS", "End wait lock");
        loadLock.set(true);
        logOnboarding("LOAD_CERTS", "locked");

        try {
            // Only records a flag value for the service state. A connected, running service, a
            // lost connection and a RemoteException give different values, and none of them stops
            // the load.
            if (StateRouter.getInstance().getGlobalManager().getServiceBinder().getConnection().isConnected()) {
                if (StateRouter.getInstance().getGlobalManager().getServiceBinder().getConnection().getService().isRunning()) {
                    new ByteValueWriter().write(7, (byte) 64);
                }
            } else {
                new ByteValueWriter().write(7, (byte) 8);
            }
        } catch (RemoteException e) {
            new ByteValueWriter().write(7, (byte) 8);
        }

        try {
            logOnboarding("LOAD_CERTS", "Run beforeLoadCerts");
            onBeforeLoadCerts();

            logOnboarding("LOAD_CERTS", "CA-Service init");
            try {
                Tap2PhoneConfig.getInstance().ensureInitialized(context);
            } catch (TerminalException e) {
                // A configuration failure is reported as an unknown-host transport error, the same
                // way as a failed network call.
                throw new TransportException(NetworkErrorCode.UNKNOWN_HOST);
            }

            try {
                logOnboarding("LOAD_CERTS", "Before init request");
                reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_BEFORE_INIT"));
                CAT2PResponseMessage initResponse = sendInitRequest(context);
                logOnboarding("LOAD_CERTS", "After init request");

                if (!initResponse.isSuccess()) {
                    logOnboarding("LOAD_CERTS", "Init is ERROR");
                    throw new TransportException(NetworkErrorCode.NETWORK);
                }
                logOnboarding("LOAD_CERTS", "Init is success");
                reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_AFTER_INIT"));

                // The chain from the CA service is taken as root first, CAD second, and any
                // further entries are ignored. These locals shadow the fields, which this method
                // leaves unchanged.
                String nonce = initResponse.getData().getNonce();
                Certificate[] chain = parseCertificates(initResponse.getData().getCaPem());
                Certificate rootCert = chain.length > 0 ? chain[0] : null;
                Certificate cadCert = chain.length > 1 ? chain[1] : null;
                logOnboarding("LOAD_CERTS", "Inited certificate chain");

                if (rootCert == null) {
                    logOnboarding("LOAD_CERTS", "CA-Root-Cert not exists ERROR");
                    throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_NOT_EXISTS);
                }

                // Checked before the CAD exists, so a wrong root is reported even when the bundle
                // holds only one certificate.
                if (!CertificateManager.hasExpectedFingerprint(rootCert)) {
                    logOnboarding("LOAD_CERTS", "CA-Root-Cert Fingerprint ERROR");
                    throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_SIGNATURE);
                }

                if (cadCert == null) {
                    logOnboarding("LOAD_CERTS", "CA-Cert not exists ERROR");
                    throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_EXISTS);
                }

                try {
                    logOnboarding("LOAD_CERTS", "Checking signature ca-cert");
                    // The CAD is checked against the generic root in the local key store, not
                    // against the root just received. A CAD from another authority fails even if
                    // the server sent a matching root.
                    boolean isSigned = CertificateUtils.isSignedBy(cadCert, KeyCertStore.loadRootGenericCert(context));
                    if (!isSigned) {
                        logOnboarding("LOAD_CERTS", "ERROT checking signature ca-cert");
                        throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
                    }
                    logOnboarding("LOAD_CERTS", "Checking signature ca-cert is success");
                } catch (CertException | OperatorCreationException e) {
                    logOnboarding("LOAD_CERTS", "ERROR CA-CERT: " + e.getClass().getSimpleName() + "; Message: " + e.getMessage());
                    throw new RklException(Tap2PhoneErrorCode.CAD_CERT_SIGNATURE);
                }
                logOnboarding("LOAD_CERTS", "Before cert request");
                // Runs after the received chain is accepted and before the certificate request is
                // sent.
                prepareCertRequest(context);
                reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_BEFORE_GETCERTS"));

                CAT2PResponseMessage certResponse = sendCertRequest(context, nonce, cadCert);
                logOnboarding("LOAD_CERTS", "After cert request");
                if (!certResponse.isSuccess()) {
                    throw new TransportException(NetworkErrorCode.NETWORK);
                }

                // rootNeedsReplace has not yet been updated by this run at this point.
                handleCertResponse(certResponse, context, rootNeedsReplace);
            } catch (InitializationException e) {
                logOnboarding("LOAD_CERTS", "InitializationException = " + Log.getStackTraceString(e));
                throw new RklException(Tap2PhoneErrorCode.CA_SERVICE_NOT_INITED);
            } catch (TermCertException e) {
                logOnboarding("LOAD_CERTS", "TermCertException = " + Log.getStackTraceString(e));
                throw new RklException(Tap2PhoneErrorCode.ROOT_CERT_NOT_EXISTS);
            } catch (ProviderException e) {
                logOnboarding("LOAD_CERTS", "java security exeption " + e.toString());
                throw new RklException(Tap2PhoneErrorCode.JWS_GEN_FAIL);
            }
        } finally {
            loadLock.set(false);
            logOnboarding("LOAD_CERTS", "unlocked");
        }
    }

    /**
     * Two levels, each with a fixed string code that getValue returns.
     */
    public enum Level2 {
        LIGHT("P3"),
        FULL("P1");

        String value;

        Level2(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

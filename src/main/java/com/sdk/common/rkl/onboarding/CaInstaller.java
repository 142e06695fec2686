package com.sdk.common.rkl.onboarding;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.keystore.CadClient;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.keystore.CertificateUtils;
import com.sdk.common.keystore.RklError;
import com.sdk.common.services.aria.CadCertResponse;
import com.sdk.common.services.aria.CertificateService;
import com.sdk.common.services.aria.CsrRequest;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import exceptions.CadCertException;
import exceptions.CadCertSaveException;
import exceptions.CadSignatureException;
import exceptions.TermCertSaveException;
import exceptions.RootCertException;
import exceptions.FrameErrorException;
import exceptions.MissedAckException;
import exceptions.MissedStxException;
import exceptions.TermCertException;
import exceptions.RootKeyException;
import exceptions.TermGenericCertException;
import exceptions.TerminalSignatureException;

/**
 * Handles certificate installation through either the CAD or a remote CA.
 */
public class CaInstaller
{
    /**
     * Indices of the certificates in a downloaded chain.
     */
    static final int LEVEL_ZERO = 0, LEVEL_ONE = 1, LEVEL_TWO = 2;

    /**
     * The tag for logging purposes.
     */
    private static final String TAG = "com.sdk.common.rkl.onboarding.b";
    /**
     * The Cad is tried fetching the serial 5 times.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * A null value matches neither source in execute, so no download is attempted and execute
     * returns false.
     */
    private DownloadSource downloadSource;
    private StatusUpdater statusUpdater;
    /**
     * Stays null until setConnectionStatusUpdater is called. fetchCertificate uses it on every
     * attempt, so it must be set before that call.
     */
    private ConnectionStatusUpdater connectionStatusUpdater;
    private CancelChecker canceller;

    // Certificates
    private Certificate caCertificate, subCaCertificate, deviceCertificate;
    private PEMKeyPair clientKeyPair;

    /**
     * Creates an installer.
     * @param downloadFrom The source where the certificate is to be downloaded from.
     * @param statusUpdater A callback to update status around certificate installation.
     * @param cancelChecker A callback to check for cancellation.
     */
    public CaInstaller(DownloadSource downloadFrom, @NonNull StatusUpdater statusUpdater,
                       @NonNull CancelChecker cancelChecker)
    {
        this.downloadSource = downloadFrom;
        // Inside this class the nested StatusUpdater shadows the package-level one, so only
        // implementations of CaInstaller.StatusUpdater are accepted here.
        this.statusUpdater = statusUpdater;
        this.canceller = cancelChecker;
    }

    /**
     * Inside this class this nested type shadows the package-level CancelChecker, so the
     * constructor accepts only CaInstaller.CancelChecker.
     */
    public interface CancelChecker
    {
        boolean cancelled();
    }

    public enum DownloadSource
    {
        CAD,
        REMOTE_CA
    }

    /**
     *
     * This is an interface to get callbacks on the key and certificate signing process.
     */
    public interface StatusUpdater
    {
        void showKeyGenerationStart();

        void showKeyGenerationDone();

        void showKeyGenerationFailed();

        void showCsrStart();

        void showCsrFailed();

        void showCsrDone();

        void showKeyError(ErrorCode error);

        void showCsrError(ErrorCode error);

        void showCertificateDownloadStart();

        void showCertificateDownloadFailed();

        void showCertificateDownloadDone();

        void showVerificationError(ErrorCode error);

        void showInstallStart();

        void showInstallDone();
    }

    /**
     * A logger for the certificate installing process.
     */
    private void logWarning(Context context, String message)
    {
        Logger.instance().w(TAG, message);
    }

    /**
     * Generates the CSR around the certificate.
     * @param updater A callback for updates during the process of generating the CSR.
     * @return The CSR, or null if it cannot be generated.
     */
    private String generateCsr(StatusUpdater updater)
    {
        // Both key-generation notices are sent before the key pair exists. A failure is reported
        // after them with showKeyGenerationFailed.
        updater.showKeyGenerationStart();
        pause(1000);
        updater.showKeyGenerationDone();

        try
        {
            // The pair is kept in a field because storeCertificates saves this same pair once the
            // chain has been verified.
            clientKeyPair = AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateClearKeyPair();
        }
        catch (GenerateKeyPairException e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            updater.showKeyGenerationFailed();
            pause(3000);
            return null;
        }

        updater.showCsrStart();
        pause(1000);

        String csr = null;

        try
        {
            // On failure csr stays null, which execute treats as a bad CSR and stops.
            csr = AbstractTerminal.getInstance().getCryptoDevice().getRKL().generateCSR(clientKeyPair);
        }
        catch (CSRGenerationException e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            updater.showCsrFailed();
            pause(3000);
        }

        return csr;
    }

    /**
     * A private subroutine for handling download and installation of the certificates from the CAD.
     * @param csr The CSR.
     * @return true if and only if installation succeeded.
     */
    private boolean installFromCad(Context context, String csr)
    {
        statusUpdater.showCsrDone();
        pause(1000);
        List<String> certificates = null;

        CadClient cad = new CadClient(null);

        try
        {
            // If cancelled, certificates stays null. installCertificates then fails validation and
            // reports a failed download, not a cancel.
            if (!canceller.cancelled())
            {
                certificates = cad.requestCertificateChain(csr);
            }
        }
        catch (SerialTimeoutException | SerialDataWriteException | SerialDataReadException | MissedStxException
                | FrameErrorException | MissedAckException e)
        {
            // Transfer and framing faults are reported as CSR errors. Open, parameter and hardware
            // faults below are reported as key errors.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            statusUpdater.showCsrError(e.getErrorCode());
            pause(3000);
            return false;
        }
        catch (SerialHardwareException | SerialOpenException | SerialInvalidParamsException
                | SerialNotOpenedException e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            statusUpdater.showKeyError(e.getErrorCode());
            pause(3000);
            return false;
        }

        return installCertificates(context, certificates);
    }

    /**
     * A private subroutine for handling download and installation of the certificates from a remote CA.
     * @param csr The CSR.
     * @return true if and only if installation succeeded.
     */
    private boolean installFromRemoteCa(Context context, String csr)
    {
        statusUpdater.showCsrDone();
        pause(1000);
        CsrRequest csrRequest = new CsrRequest();
        csrRequest.setCsr(csr);

        CadCertResponse response = null;

        // When cancelled, response stays null and the else branch reports a CSR error with no
        // code.
        if (!canceller.cancelled())
        {
            try
            {
                response = CertificateService.instance.requestCadCert(context, csrRequest);
            }
            catch (Exception e)
            {
                // Any exception from the request, checked or unchecked, ends here with a null
                // error code.
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                statusUpdater.showCsrError(null);
                pause(3000);
                return false;
            }
        }

        // Success needs a response flagged successful with a body. Null certificate strings inside
        // the body are rejected later by validateCertificates.
        if (response != null && response.getSuccess() && response.getBody() != null)
        {
            String certificate = response.getBody().getCertificate();
            String cadCertificate = response.getBody().getCadCertificate();
            String rootCertificate = response.getBody().getRootCertificate();

            // Order in the list: index 0 terminal certificate, 1 CAD certificate, 2 root.
            List<String> certificates = new ArrayList<>(3);
            certificates.add(0, certificate);
            certificates.add(1, cadCertificate);
            certificates.add(2, rootCertificate);

            return installCertificates(context, certificates);
        }
        else
        {
            statusUpdater.showCsrError(null);
            pause(3000);
            return false;
        }
    }

    /**
     * A private subroutine for installing the certificates as per the received certificate list.
     * @param certificates The list of certificates to be installed.
     * @return true if and only if installation succeeded.
     */
    private boolean installCertificates(Context context, List<String> certificates)
    {
        // Rejects a null list, any size other than three, and null or empty entries.
        if (validateCertificates(certificates))
        {
            statusUpdater.showCertificateDownloadStart();
            pause(3000);
            try
            {
                // LEVEL_TWO is parsed as the root, LEVEL_ONE as the sub CA and LEVEL_ZERO as the
                // device certificate. A parse error stops the install before anything is stored.
                caCertificate = CertificateUtils.readCertificate(new StringReader(certificates.get(LEVEL_TWO)));
                subCaCertificate = CertificateUtils.readCertificate(new StringReader(certificates.get(LEVEL_ONE)));
                deviceCertificate = CertificateUtils.readCertificate(new StringReader(certificates.get(LEVEL_ZERO)));
            }
            catch (Exception e)
            {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                statusUpdater.showCertificateDownloadFailed();
                pause(3000);
                return false;
            }
        }
        else
        {
            statusUpdater.showCertificateDownloadFailed();
            pause(3000);
            return false;
        }

        statusUpdater.showCertificateDownloadDone();
        pause(2000);

        // Last cancellation point. Once verification starts, the install runs to the end.
        if (canceller.cancelled())
        {
            return false;
        }

        // Verify key and certificates
        boolean replaceRoot = false;
        try
        {
            // Verification runs before any write, so a failure here needs no cleanup.
            replaceRoot = verifyChain(context);
        }
        catch (RootKeyException | CadSignatureException | TerminalSignatureException e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            statusUpdater.showVerificationError(e.getErrorCode());
            pause(3000);
            return false;
        }

        // Save the certificates
        try
        {
            // An exception part way through can leave earlier items stored, so both handlers below
            // roll back.
            storeCertificates(context, replaceRoot);
        }
        catch (CadCertException | RootCertException | TermGenericCertException
                | CadCertSaveException | TermCertSaveException | TermCertException | TerminalSignatureException
                | CadSignatureException e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            cleanUpCertificates(context, replaceRoot);
            statusUpdater.showVerificationError(e.getErrorCode());
            pause(3000);
            return false;
        }
        catch (SavePublicKeyException | SavePrivateKeyException e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            cleanUpCertificates(context, replaceRoot);
            // Key save failures are reported with ERROR_SAVE_KEYS instead of their own code.
            statusUpdater.showVerificationError(RklError.ERROR_SAVE_KEYS);
            pause(3000);
            return false;
        }

        // Final check after storing. On a mismatch everything just written is removed again.
        if (CertificateManager.arePublicKeysConsistent(context))
        {
            statusUpdater.showInstallStart();
            pause(3000);
            statusUpdater.showInstallDone();
            pause(3000);
            return true;
        }
        else
        {
            cleanUpCertificates(context, replaceRoot);
            statusUpdater.showVerificationError(RklError.ERROR_NOT_CONSIST);
            pause(3000);
            return false;
        }
    }

    /**
     * Validates certificates not being null, valid.
     * @param certificates The certificates.
     * @return true if and only if the certificates are valid.
     */
    private boolean validateCertificates(List<String> certificates)
    {
        // Exactly three entries are required, none null or empty.
        if (certificates == null || certificates.size() != 3 || certificates.get(LEVEL_TWO) == null
                || certificates.get(LEVEL_TWO).isEmpty() || certificates.get(LEVEL_ONE) == null
                || certificates.get(LEVEL_ONE).isEmpty() || certificates.get(LEVEL_ZERO) == null
                || certificates.get(LEVEL_ZERO).isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * Verifies the root certificate's fingerprint and the correctness of each link in the
     * certificate chain.
     * @param context A context.
     * @return true if the installed root certificate could not be verified and must be replaced.
     * @throws RootKeyException If the root certificate does not have the expected fingerprint.
     * @throws CadSignatureException If the subCA certificate signature (issued by the Root) could not be verified.
     * @throws TerminalSignatureException If the device (i.e. the Terminal) certificate signature (issued by SubCA)
     *                                    could not be verified.
     */
    private boolean verifyChain(Context context)
            throws RootKeyException, CadSignatureException, TerminalSignatureException
    {
        boolean replaceRoot = false;

        // Verify CA Certificate with Fingerprint
        if (!CertificateManager.hasExpectedFingerprint(caCertificate))
        {
            throw new RootKeyException();
        }

        // Verify sub CA using root public key:
        try
        {
            // Parse errors and a bad signature both surface as CadSignatureException.
            X509CertificateHolder dataHolder = new X509CertificateHolder(subCaCertificate);
            X509CertificateHolder rootHolder = new X509CertificateHolder(caCertificate);

            // Verify using issuer (i.e. parent) certificate
            if (!dataHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder())
                    .build(rootHolder)))
            {
                throw new CadSignatureException();
            }

        }
        catch (Exception e1)
        {
            throw new CadSignatureException();
        }

        // Verify terminal certificate (client certificate) using subCA cadCertificate:
        try
        {
            // Parse errors and a bad signature both surface as TerminalSignatureException.
            X509CertificateHolder dataHolder = new X509CertificateHolder(deviceCertificate);
            X509CertificateHolder cadHolder = new X509CertificateHolder(subCaCertificate);

            // Verify using issuer (i.e. parent) certificate
            if (!dataHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder())
                    .build(cadHolder)))
            {
                throw new TerminalSignatureException();
            }

        }
        catch (Exception e)
        {
            throw new TerminalSignatureException();
        }

        /*
         * Check the already installed root certificate; if it cannot be verified,
         * the new root certificate replaces it.
         */
        try
        {
            // Any exception, including a missing or unreadable installed root, sets replaceRoot.
            CertificateManager.verifyRootFingerprint(context);
        }
        catch (Exception e)
        {
            replaceRoot = true;
        }

        /*
         * The installed root certificate is kept, so the sub CA must be signed by it.
         */
        if (!replaceRoot)
        {
            try
            {
                // A TermCertException here skips the check and keeps replaceRoot false. Its
                // handler must stay before the generic catch.
                Certificate root = CertificateManager.getRootCertificate(context);

                X509CertificateHolder dataHolder = new X509CertificateHolder(subCaCertificate);
                X509CertificateHolder rootHolder = new X509CertificateHolder(root);

                // Verify using issuer (i.e. parent) certificate
                if (!dataHolder.isSignatureValid(new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder())
                        .build(rootHolder)))
                {
                    // Caught by the generic handler below and rethrown as CadSignatureException,
                    // so callers never see this type from this check.
                    throw new TerminalSignatureException();
                }
            }
            catch (TermCertException e)
            {
                // Don't have an existing root certificate.
            }
            // Verification error.
            catch (Exception e)
            {
                throw new CadSignatureException();
            }
        }

        // true only when verifyRootFingerprint failed for the installed root.
        return replaceRoot;
    }

    /**
     * Stores the certificates and the key pair.
     * Throws if a certificate or the key pair cannot be stored.
     * @param replaceRoot true if and only if the new root certificate is to replace the existing one.
     */
    private void storeCertificates(Context context, boolean replaceRoot)
            throws RootCertException, TermCertSaveException,
            CadCertException, TerminalSignatureException,
            TermGenericCertException,
            TermCertException, CadCertSaveException,
            CadSignatureException,
            SavePublicKeyException, SavePrivateKeyException
    {
        // Existing root certificate must be replaced:
        if (replaceRoot)
        {
            // Order: root (only when replaced), then CAD, terminal and key pair. An exception
            // stops the sequence and leaves earlier items stored.
            CertificateManager.storeCertificatePem(context, CertificateUtils.toPem(caCertificate));
        }
        CertificateManager.installCadCertificate(context, CertificateUtils.toPem(subCaCertificate));
        CertificateManager.installTerminalCertificate(context, CertificateUtils.toPem(deviceCertificate));

        // Save the key material.
        AbstractTerminal.getInstance().getCryptoDevice().getRKL().saveKeyPair(context, clientKeyPair);
    }

    /**
     * Rolls back a failed installation.
     * @param replaceOldRoot true iff the root certificates are to be replaced.
     */
    private void cleanUpCertificates(Context context, boolean replaceOldRoot)
    {
        // The Root certificate is removed only when the root was replaced. CAD, Terminal
        // certificate and key material are always removed.
        if (replaceOldRoot)
        {
            CertificateManager.removeRootCertificate(context);
        }

        CertificateManager.removeCadCertificate(context);
        CertificateManager.removeTerminalCertificate(context);
        CertificateManager.removeKeyMaterial(context);
    }

    /**
     * A neat wrapper around {@link Thread#sleep(long)}.
     * @param millis The number of milliseconds to sleep.
     */
    private void pause(int millis)
    {
        try
        {
            // An interrupt is logged and swallowed. Since sleep clears the interrupt flag when it
            // throws, the flow continues as if not interrupted.
            Thread.sleep(millis);
        }
        catch (Exception e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * This is an interface to get callbacks on the CAD connection status.
     */
    public interface ConnectionStatusUpdater
    {
        void onStart();
        void onReady();
        void onStartError(ErrorCode errorCode);
        void onStopError(ErrorCode errorCode);
        void onCertificateReceived(String serial);
        void onStop();
    }

    public void setConnectionStatusUpdater(@NonNull ConnectionStatusUpdater connectionStatusUpdater)
    {
        this.connectionStatusUpdater = connectionStatusUpdater;
    }

    public boolean fetchCertificate()
    {
        int counter = 0;
        // At most MAX_ATTEMPTS (5) tries, with cancellation checked before each. A failing try
        // waits 1 s + 3 s, so five failures take about 20 s.
        while (counter < MAX_ATTEMPTS && !canceller.cancelled())
        {
            connectionStatusUpdater.onStart();
            pause(1000);
            // Counted before the read, so a try that ends in an exception also uses up one of the
            // five.
            counter++;
            String serial = null;
            // A new client on every try. Its ready callback is forwarded to onReady.
            CadClient cad = new CadClient(() -> connectionStatusUpdater.onReady());
            try
            {
                // If cancelled here, serial stays null and onStop is reported. The loop then exits
                // on its cancel check.
                if (!canceller.cancelled())
                {
                    serial = cad.getSerialNumber();
                }
            }
            catch (SerialTimeoutException | SerialDataWriteException | SerialDataReadException | MissedStxException
                    | FrameErrorException | MissedAckException e)
            {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                connectionStatusUpdater.onStopError(e.getErrorCode());
                pause(3000);
                continue;
            }
            catch (SerialOpenException | SerialInvalidParamsException | SerialHardwareException
                    | SerialNotOpenedException e)
            {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                connectionStatusUpdater.onStartError(e.getErrorCode());
                pause(3000);
                continue;
            }

            // A null or empty serial counts as a failed try, and the loop tries again.
            if (serial == null || serial.isEmpty())
            {
                connectionStatusUpdater.onStop();
                pause(3000);
            }
            else
            {
                // Serial was fetched
                connectionStatusUpdater.onCertificateReceived(serial);
                pause(3000);
                // Only the serial is passed on. No certificate is installed by this method.
                return true;
            }
        }
        return false;
    }

    /**
     * Generates a key pair and a CSR, downloads the certificate chain from the configured source
     * and installs it.
     * @param backgroundContext The ongoing context.
     * @return true if and only if the certificate verification and installation was carried out successfully.
     */
    public boolean execute(final Context backgroundContext)
    {
        String csr = null;
        // First, create the CSR to trigger the certificate installation.
        if (!canceller.cancelled())
        {
            // Cancellation is checked before CSR generation and again before the download.
            csr = generateCsr(statusUpdater);
        }

        // Also catches a cancel before CSR generation, because csr stays null and is logged as a
        // bad CSR.
        if (csr == null || csr.isEmpty())
        {
            logWarning(backgroundContext, "ERROR: Bad CSR");
            return false;
        }

        // Download and install the chain from the configured source
        boolean result = false;
        if (!canceller.cancelled())
        {
            // A null downloadSource matches neither branch and leaves result false.
            if (downloadSource == DownloadSource.CAD) result = installFromCad(backgroundContext, csr);
            else if (downloadSource == DownloadSource.REMOTE_CA) result = installFromRemoteCa(backgroundContext, csr);
        }

        // Descriptive logging:
        String message = "ERROR: Download CA";

        // Any false result, including a cancel, is logged as a download error.
        if (result) message = "SUCCESS";

        logWarning(backgroundContext, message);
        return result;
    }
}

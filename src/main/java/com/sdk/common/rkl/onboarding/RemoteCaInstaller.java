package com.sdk.common.rkl.onboarding;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.keystore.CertificateUtils;
import com.sdk.common.keystore.RklError;
import com.sdk.common.keystore.RklException;
import com.sdk.common.rkl.onboarding.downloader.AbstractChainDownloader;
import com.sdk.common.rkl.onboarding.downloader.CertificateChain2;
import com.sdk.common.rkl.onboarding.downloader.DownloadListener;
import com.sdk.common.rkl.onboarding.downloader.DownloaderFactory;

import java.io.IOException;
import java.io.StringReader;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;

import errors.CallbackException;
import exceptions.CadCertException;
import exceptions.CadCertSaveException;
import exceptions.CadSignatureException;
import exceptions.TermCertSaveException;
import exceptions.RootCertException;
import exceptions.TermCertException;
import exceptions.RootKeyException;
import exceptions.TermGenericCertException;
import exceptions.TerminalSignatureException;

/**
 * Handles certificate installation through a remote CA.
 */
public class RemoteCaInstaller implements DownloadListener
{
    /**
     * Indices of the certificates in a downloaded chain.
     */
    static final int LEVEL_ZERO = 0, LEVEL_ONE = 1, LEVEL_TWO = 2;

    /**
     * This installer always requests the remote CA downloader.
     */
    private final DownloaderFactory.DownloaderType REMOTE_CA_SOURCE = DownloaderFactory.DownloaderType.REMOTE_CA;

    /**
     * The tag for logging purposes.
     */
    private static final String TAG = "com.sdk.common.rkl.onboarding.c";
    /**
     * Maximum number of attempts.
     */
    private static final int MAX_ATTEMPTS = 5;

    /**
     * These are the package-level StatusUpdater and CancelChecker, not the types nested in
     * CaInstaller.
     */
    private StatusUpdater statusUpdater;
    private CancelChecker canceller;

    // Certificates
    private Certificate caCertificate, subCaCertificate, deviceCertificate;
    private PEMKeyPair clientKeyPair;

    /**
     * Creates an installer.
     * @param statusUpdater    A callback to update status around certificate installation.
     * @param cancelChecker    A callback to check for cancellation.
     */
    public RemoteCaInstaller(@NonNull StatusUpdater statusUpdater, @NonNull CancelChecker cancelChecker)
    {
        this.statusUpdater = statusUpdater;
        this.canceller = cancelChecker;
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
            // On failure csr stays null, and onFinish then skips the download.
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
     * A private subroutine for installing the certificates as per the received certificate list.
     * @param context       The context.
     * @param certificates  The chain of certificates to be installed.
     * @return              true if and only if installation succeeded.
     */
    private boolean installCertificates(final Context context, final CertificateChain2 certificates)
    {
        // An incomplete chain is reported as a failed download without being parsed.
        if (certificates.isComplete())
        {
            statusUpdater.showCertificateDownloadStart();
            pause(3000);
            try
            {
                // Any parse exception stops the install before anything is verified or stored.
                parseCertificates(certificates);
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

        // Verify key and certificates.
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

        // Save the keys & certificates.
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
                    // Caught by the generic handler below and rethrown as CadSignatureException.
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

        return replaceRoot;
    }

    /**
     * Stores the certificates and the key pair.
     * Throws if a certificate or the key pair cannot be stored.
     * @param context The context.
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
            // leaves earlier items stored.
            CertificateManager.storeCertificatePem(context, CertificateUtils.toPem(caCertificate));
        }
        CertificateManager.installCadCertificate(context, CertificateUtils.toPem(subCaCertificate));
        CertificateManager.installTerminalCertificate(context, CertificateUtils.toPem(deviceCertificate));

        // Save the key material.
        AbstractTerminal.getInstance().getCryptoDevice().getRKL().saveKeyPair(context, clientKeyPair);
    }

    /**
     * Rolls back a failed installation.
     * @param context The context.
     * @param replaceOldRoot  true iff the root certificates are to be replaced.
     */
    private void cleanUpCertificates(Context context, boolean replaceOldRoot)
    {
        // The Root certificate is removed only when the root was replaced. The rest is always
        // removed.
        if (replaceOldRoot)
        {
            CertificateManager.removeRootCertificate(context);
        }

        CertificateManager.removeCadCertificate(context);
        CertificateManager.removeTerminalCertificate(context);
        CertificateManager.removeKeyMaterial(context);
    }

    /**
     * Parses each certificate of the downloaded chain from its string form into a Certificate
     * and keeps it for the following steps.
     * @param chain The downloaded certificate chain.
     */
    private void parseCertificates(final CertificateChain2 chain) throws CertificateException,
            NoSuchProviderException, IOException
    {
        // Processing certificates:
        caCertificate = CertificateUtils.readCertificate(new StringReader(chain.getRootCertificate()));
        // Fields are filled root, CAD, device. An exception leaves earlier fields set, but
        // installCertificates stops on it.
        subCaCertificate = CertificateUtils.readCertificate(new StringReader(chain.getCadCertificate()));
        deviceCertificate = CertificateUtils.readCertificate(new StringReader(chain.getCertificate()));
    }

    /**
     * Validates server response for certificate installation, ensuring the chain of certificates are present.
     * @param certificates The certificates.
     * @return true if and only if the certificates are received.
     */
    private boolean validateCertificates(List<String> certificates)
    {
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
     * A neat wrapper around {@link Thread#sleep(long)}.
     * @param millis The number of milliseconds to sleep.
     */
    private void pause(int millis)
    {
        try
        {
            // An interrupt is logged and swallowed. Since sleep clears the interrupt flag when it
            // throws, the flow continues.
            Thread.sleep(millis);
        }
        catch (Exception e)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Checks that the installed terminal keys are consistent.
     * @throws RklException If terminal keys are not consistent.
     */
    @Override
    public void onStart() throws RklException
    {
        // The context comes from the global state router, not from a caller.
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        if (!CertificateManager.arePublicKeysConsistent(context))
        {
            // Thrown with both arguments null whenever the stored public keys do not match.
            throw new RklException(null, null);
        }
    }

    /**
     * Generates the terminal keys and the CSR, downloads the certificate chain from the remote CA
     * and installs it on a background thread.
     */
    @Override
    public void onFinish() throws RklException
    {
        // The work runs on a new thread, so onFinish returns at once and never throws from the
        // install. The outcome reaches callers only through statusUpdater.
        new Thread(() -> {
            String csr = null;
            Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            // First, create the CSR to trigger the certificate installation.
            if (!canceller.cancelled())
            {
                csr = generateCsr(statusUpdater);
            }

            // Download the chain from the remote CA and install it
            if (!canceller.cancelled() && csr != null && !csr.isEmpty())
            {
                try
                {
                    // The same canceller is passed to the downloader.
                    AbstractChainDownloader downloader = DownloaderFactory.create(REMOTE_CA_SOURCE, csr, canceller);
                    downloader.setStatusUpdater(statusUpdater);
                    CertificateChain2 chain = downloader.download(context);
                    // The boolean result is discarded. Success or failure is reported only through
                    // statusUpdater.
                    installCertificates(context, chain);
                }
                catch (CallbackException e)
                {
                    // Only CallbackException is caught here. Any unchecked exception ends the
                    // background thread.
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                }
            }
        }).start();
    }
}

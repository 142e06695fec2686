/*
 * Base for downloaders that turn a CSR into a signed certificate chain. Callers use download,
 * which reports the CSR step as done, waits one second and then hands off to the subclass's
 * doDownload with the same context. Subclasses read the CSR from the protected field. They reach
 * the shared status updater and cancel checker only through the final getters. The status updater
 * is optional: until setStatusUpdater is called, getStatusUpdater builds and keeps a no-op
 * updater, so notifications are dropped.
 */
package com.sdk.common.rkl.onboarding.downloader;

import android.content.Context;

import com.torrovik.common.ErrorCode;
import com.sdk.common.rkl.onboarding.CancelChecker;
import com.sdk.common.rkl.onboarding.StatusUpdater;

/**
 * Certificate chain downloader.
 */
public abstract class AbstractChainDownloader implements ChainDownloader {
    /**
     * CSR to sign
     */
    protected final String csr;
    /**
     * Not final so it can be set after construction; null until setStatusUpdater is called or
     * getStatusUpdater fills it with the no-op instance.
     */
    private StatusUpdater statusUpdater;
    private final CancelChecker canceller;

    /**
     * Downloader constructor.
     *
     * @param CSR       CSR to sign
     * @param canceller canceller
     */
    public AbstractChainDownloader(String CSR, CancelChecker canceller) {
        this.csr = CSR;
        this.canceller = canceller;
    }

    /**
     * Update status updates.
     *
     * @param statusUpdater update
     */
    public void setStatusUpdater(StatusUpdater statusUpdater) {
        // Replaces any updater, including a no-op one getStatusUpdater may already have cached, so
        // it affects only notifications sent after this call.
        this.statusUpdater = statusUpdater;
    }

    /**
     * Called only from download, after the CSR-done notice and the one-second pause.
     * RemoteCADownloader returns an empty chain instead of throwing on failure, so callers check
     * isComplete on the result.
     */
    protected abstract CertificateChain2 doDownload(final Context context);

    /**
     * Download certificate chain.
     *
     * @param context caller context
     * @return CertificateChain2
     */
    @Override
    public final CertificateChain2 download(final Context context) {

        // Sent before the subclass runs, so the CSR-done notice appears even when the download
        // later fails; it goes through getStatusUpdater so an unset updater is harmless.
        getStatusUpdater().showCsrDone();

        // Fixed one-second pause that blocks the calling thread before any subclass work starts.
        sleep(1000);

        return doDownload(context);
    }

    /**
     * Sleep now.
     *
     * @param miliseconds to wait in miliseconds
     */
    protected final void sleep(int miliseconds) {
        // An interruption or any other exception ends the wait early and is swallowed, so callers
        // cannot tell a full pause from a cut-short one.
        try {
            Thread.sleep(miliseconds);
        } catch (Exception e) {
            // Sleep broken
        }
    }

    /**
     * Status updater
     *
     * @return either provided by user or dumb
     */
    protected final StatusUpdater getStatusUpdater() {
        // Created lazily and cached in the field, so repeated calls return the same instance and
        // callers never get null.
        if (statusUpdater == null) {
            statusUpdater = new StatusUpdater() {

                @Override
                public void showCertificate(String certificate) {
                    // dumb
                }

                @Override
                public void showInstallDone() {
                    // dumb
                }

                @Override
                public void showInstallStart() {
                    // dumb
                }

                @Override
                public void showVerificationError(ErrorCode errorCode) {
                    // dumb
                }

                @Override
                public void showCertificateDownloadDone() {
                    // dumb
                }

                @Override
                public void showCertificateDownloadFailed() {
                    // dumb
                }

                @Override
                public void showCertificateDownloadStart() {
                    // dumb
                }

                @Override
                public void showCsrError(ErrorCode errorCode) {
                    // dumb
                }

                @Override
                public void showKeyError(ErrorCode errorCode) {
                    // dumb
                }

                @Override
                public void showCsrDone() {
                    // dumb
                }

                @Override
                public void showCsrFailed() {
                    // dumb
                }

                @Override
                public void showCsrStart() {
                    // dumb
                }

                @Override
                public void showKeyGenerationFailed() {
                    // dumb
                }

                @Override
                public void showKeyGenerationDone() {
                    // dumb
                }

                @Override
                public void showKeyGenerationStart() {
                    // dumb
                }

            };
        }
        return statusUpdater;
    }

    /**
     * Canceller
     *
     * @return provided canceller by user
     */
    protected final CancelChecker getCanceller() {
        return canceller;
    }

}

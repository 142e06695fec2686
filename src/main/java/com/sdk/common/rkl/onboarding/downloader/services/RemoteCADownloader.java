/*
 * Gets the chain by sending the stored CSR to CertificateService and copying the three
 * certificates from its reply into a CertificateChain2. Every failure path, cancellation included,
 * reports a CSR error, pauses three seconds and returns an empty chain instead of throwing.
 */
package com.sdk.common.rkl.onboarding.downloader.services;

import android.content.Context;
import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.rkl.onboarding.CancelChecker;
import com.sdk.common.rkl.onboarding.downloader.AbstractChainDownloader;
import com.sdk.common.rkl.onboarding.downloader.CertificateChain2;
import com.sdk.common.services.aria.CadCertResponse;
import com.sdk.common.services.aria.CertificateService;
import com.sdk.common.services.aria.CsrRequest;

/**
 * Certificate chain downloader from the remote CA
 */

public class RemoteCADownloader extends AbstractChainDownloader {
    private static final String TAG = RemoteCADownloader.class.getName();

    /**
     * Downloader constructor.
     *
     * @param CSR       CSR to sign
     * @param canceller canceller
     */
    public RemoteCADownloader(final String CSR, final CancelChecker canceller) {
        super(CSR, canceller);
    }

    @Override
    public CertificateChain2 doDownload(final Context context) {

        CertificateChain2 chain = new CertificateChain2();
        CadCertResponse response = null;

        CsrRequest csrRequest = new CsrRequest();
        csrRequest.setCsr(csr);
        // When already cancelled the request is skipped, response stays null, and the check below
        // reports a CSR error and returns the empty chain.
        if (!this.getCanceller().cancelled()) {
            try {
                response = CertificateService.instance.requestCadCert(context, csrRequest);
            } catch (Exception e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                getStatusUpdater().showCsrError(null);
                // Three-second pause, here and on the path below, blocks the calling thread before
                // the empty chain is returned.
                sleep(3000);
                return chain;
            }
        }
        if (response == null || !response.getSuccess() || response.getBody() == null) {
            getStatusUpdater().showCsrError(null);
            sleep(3000);
            return chain;
        }

        // Setters run in certificate, CAD, root order because CertificateChain2 inserts each at
        // its list index. Null or empty values are still stored, leaving isComplete false.
        chain.setCertificate(response.getBody().getCertificate());
        chain.setCadCertificate(response.getBody().getCadCertificate());
        chain.setRootCertificate(response.getBody().getRootCertificate());
        return chain;

    }

}

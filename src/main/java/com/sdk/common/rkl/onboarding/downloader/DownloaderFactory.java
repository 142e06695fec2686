package com.sdk.common.rkl.onboarding.downloader;

import cad.CADDownloader;
import exceptions.UnsupportedSourceException;

import com.sdk.common.rkl.onboarding.CancelChecker;
import com.sdk.common.rkl.onboarding.downloader.services.RemoteCADownloader;

/**
 * Certificate chain downloader factory.
 */
public abstract class DownloaderFactory {

    /**
     * Type of downloader
     */
    public enum DownloaderType {
        /**
         * downloads certificate chain from the CAD
         */
        CAD,

        /**
         * downloads certificate from the remote CA
         */
        REMOTE_CA
    }

    /**
     * Creates a downloader of the provided type.
     *
     * @param from      type
     * @param CSR       csr to sign
     * @param canceller canceller
     * @return downloader
     * @throws UnsupportedSourceException if type not found
     */
    public static AbstractChainDownloader create(final DownloaderType from,
                                                 final String CSR,
                                                 final CancelChecker canceller)
            throws UnsupportedSourceException {
        // Switching on a null type throws NullPointerException before any case is tried.
        switch (from) {
            case CAD:
                return new CADDownloader(CSR, canceller);
            case REMOTE_CA:
                return new RemoteCADownloader(CSR, canceller);
            // Reached only by an enum constant that has no case above. Adding a type without a
            // case here makes create throw.
            default:
                throw new UnsupportedSourceException();
        }
    }
}

package com.sdk.common.rkl.onboarding;

import com.torrovik.common.ErrorCode;

/**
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
    /**
     * Only this top-level interface declares showCertificate. CaInstaller's nested StatusUpdater,
     * which shadows it there, does not.
     */
    void showCertificate(String serialNumber);
}

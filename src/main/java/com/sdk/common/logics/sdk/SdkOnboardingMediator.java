/*
 * Implements the SDK side of onboarding: it reports the certificate chain, loads client
 * credentials, runs full or light onboarding and formats the terminal. Onboarding runs through a
 * DownloadListener chosen by OnboardingDownloaderFactory. Progress reaches the caller through a
 * StatusUpdater adapter that ignores start and done events. That adapter turns each failure event
 * into an SDKException with a matching code and turns install-done into success, posting both to
 * the main thread. Certificate status is read through CertificateManager, using the context held
 * by the state router's activity manager.
 */
package com.sdk.common.logics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torrovik.asap.client.ASAPClient;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.entities.CertificateChain;
import com.sdk.common.entities.CertificateInfo;
import com.sdk.common.entities.CertificateType;
import com.sdk.common.entities.TerminalType;
import com.sdk.common.entities.ValidityStatus;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.keystore.RklException;
import com.sdk.common.rkl.onboarding.StatusUpdater;
import com.sdk.common.rkl.onboarding.downloader.DownloadListener;
import com.sdk.common.rkl.onboarding.tap2phone.LightTap2PhoneOnboarding;
import com.sdk.common.logics.common.onboardingmediator.OnboardingMediator;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.cashbox.exception.TransportException;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.KeyException;
import exceptions.StorageException;

import exceptions.CadCertException;
import exceptions.TermCertException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;

public class SdkOnboardingMediator implements OnboardingMediator {

    private static final String TAG = "SdkOnboardingMediator";

    /**
     * Result of format. It is called on the background worker thread that format starts, not on
     * the main thread.
     */
    public interface FormatingCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Result of startOnboarding. Calls from the status updater arrive on the main thread, while
     * the catch branches in startOnboarding call it on the caller's thread.
     */
    public interface OnboardingCallback {
        void onSuccess();
        void onError(final Throwable e);
    }

    /**
     * Builds one chain entry for a certificate level. The type is set first, so it is present on
     * every exit path. A null certificate, including one left null by an unlisted type, gives
     * MISSING with no expiration date. A CommonException from CertificateManager also gives
     * MISSING and is logged at info level instead of being thrown.
     */
    private CertificateInfo createCertificationInfo(TerminalType type, Context context) {
        Certificate certificate = null;
        CertificateInfo certInfo = new CertificateInfo();
        certInfo.setType(type);

        try {
            if (type == TerminalType.ROOT) {
                certificate = CertificateManager.getRootCertificate(context);
            } else if (type == TerminalType.CAD) {
                certificate = CertificateManager.getCadCertificate(context);
            } else if (type == TerminalType.TERMINAL) {
                certificate = CertificateManager.getTerminalCertificate(context);
            }
            if (certificate == null) {
                certInfo.setStatus(ValidityStatus.MISSING);
                return certInfo;
            }
            certInfo.setStatus(getCertificateStatus(certificate));
            certInfo.setExpirationDate(certificate.getEndDate().getDate());
        } catch (final CommonException e) {
            certInfo.setStatus(ValidityStatus.MISSING);
            String typeString = "Terminal";
            if (e instanceof TermCertException) {
                typeString = "Root";
            } else if (e instanceof CadCertException) {
                typeString = "CAD";
            }
            Logger.instance().i(TAG, String.format("%s certificate is not existed. Must be loaded new one", typeString));
        }
        return certInfo;
    }

    /**
     * Gives EXPIRED only when the end date is strictly before now. With an end date of 1000 ms, a
     * current time of 1000 gives OK and 1001 gives EXPIRED.
     */
    private ValidityStatus getCertificateStatus(final Certificate certificate) {
        final long currentTimestamp = new Date().getTime();
        return certificate.getEndDate().getDate().getTime() < currentTimestamp? ValidityStatus.EXPIRED: ValidityStatus.OK;
    }

    /**
     * Adapts onboarding progress events to OnboardingCallback calls. A null callback is allowed,
     * as checkOnboarding passes one, and turns every event into a no-op.
     */
    private StatusUpdater getStatusUpdater(final OnboardingCallback callback) {
        return new StatusUpdater() {
            @Override
            public void showKeyGenerationStart() {

            }

            @Override
            public void showKeyGenerationDone() {

            }

            @Override
            public void showKeyGenerationFailed() {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onError(new SDKException(SdkErrorCode.ONBOARDING_KEY_PAIR_GENERATION));
                    }
                });
            }

            @Override
            public void showCsrStart() {

            }

            @Override
            public void showCsrFailed() {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onError(new SDKException(SdkErrorCode.ONBOARDING_CSR_GENERATION));
                    }
                });
            }

            @Override
            public void showCsrDone() {

            }

            // The incoming ErrorCode is dropped here, as it is in showCsrError and
            // showVerificationError, so the caller sees only the fixed SdkErrorCode.
            @Override
            public void showKeyError(final ErrorCode error) {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onError(new SDKException(SdkErrorCode.ONBOARDING_DOWNLOAD_LINK));
                    }
                });
            }

            @Override
            public void showCsrError(final ErrorCode error) {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onError(new SDKException(SdkErrorCode.ONBOARDING_DOWNLOAD_RESPONSE));
                    }
                });
            }

            @Override
            public void showCertificateDownloadStart() {

            }

            @Override
            public void showCertificateDownloadFailed() {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onError(new SDKException(SdkErrorCode.ONBOARDING_CERTS_RECEIVE));
                    }
                });
            }

            @Override
            public void showCertificateDownloadDone() {

            }

            @Override
            public void showVerificationError(final ErrorCode error) {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onError(new SDKException(SdkErrorCode.ONBOARDING_CERTS_AUTH));
                    }
                });
            }

            @Override
            public void showInstallStart() {

            }

            // Install completion is the only event that is reported as success.
            @Override
            public void showInstallDone() {
                mainThread(() -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void showCertificate(String certificate) {

            }
        };
    }

    /**
     * Creates a main-looper Handler on each call and posts r, so callbacks run later on the UI
     * thread even when the event already fired there.
     */
    private void mainThread(final Runnable r) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    @Override
    public void setClientCertificates(String clientCertificate) throws SDKException {
        try {
            ASAPClient.getInstance().loadCertificates(clientCertificate);
        } catch (CertificateException2 | StorageException e) {
            e.printStackTrace();
            throw new SDKException(e);
        }
    }

    @Override
    public void setClientPrivateKey(String clientPrivateKey) throws SDKException {
        try {
            ASAPClient.getInstance().loadPrivateKey(clientPrivateKey);
        } catch (StorageException | KeyException e) {
            e.printStackTrace();
            throw new SDKException(e);
        }
    }

    @Override
    public CertificateChain[] getCertificateInfo() {
        final Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
        final List<CertificateInfo> chain = new ArrayList<>();

        chain.add(createCertificationInfo(TerminalType.ROOT, context));
        chain.add(createCertificationInfo(TerminalType.CAD, context));
        chain.add(createCertificationInfo(TerminalType.TERMINAL, context));

        final CertificateChain certificateChain = new CertificateChain();
        certificateChain.setType(CertificateType.PRODUCTION);
        certificateChain.setChain(chain);

        return new CertificateChain[]{
                certificateChain
        };
    }

    @Override
    public boolean checkOnboarding() {
        DownloadListener listener = OnboardingDownloaderFactory.createDownloader(getStatusUpdater(null), () -> false);
        try {
            listener.onStart();
            return true;
        } catch (RklException e) {
        }
        return false;
    }

    @Override
    public void startOnboarding(final OnboardingCallback callback) {
        try {
            DownloadListener listener = OnboardingDownloaderFactory.createDownloader(getStatusUpdater(callback), () -> false);
            listener.onFinish();
        } catch (RklException e) {
            if (callback != null) {
                callback.onError(new SDKException(SdkErrorCode.ONBOARDING_ERROR));
            }
        } catch (TransportException e) {
            if (callback != null) {
                callback.onError(new SDKException(SdkErrorCode.NETWORK_ERROR));
            }
        }
    }

    @Override
    public void startLightOnboarding() {
        final DownloadListener listener = new LightTap2PhoneOnboarding();
        try {
            listener.onStart();
        } catch (RklException e) {
            return;
        }
        try {
            listener.onFinish();
        } catch (RklException | TransportException e) {
            //Ignore error
        }
        try {
            // Reached when onStart succeeded. A failed onFinish does not skip this.
            AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().saveKey(new KeyParams(KeyType.KLK, new byte[16]));
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void format(final FormatingCallback callback) {
        new Thread(() -> {
            final Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();
            if (AbstractTerminal.getInstance().format() && CertificateManager.resetCertificates(context)) {
                callback.onSuccess();
            } else {
                callback.onError();
            }
        }).start();
    }
}

/*
 * Picks the onboarding downloader from the app-wide Tap2Phone setting. In Tap2Phone mode it
 * returns a full Tap2Phone onboarding that gets only the status updater. Otherwise it returns a
 * remote CA installer that also receives the cancel checker.
 */
package com.sdk.common.logics.sdk;

import com.sdk.common.AppConfig;
import com.sdk.common.rkl.onboarding.CancelChecker;
import com.sdk.common.rkl.onboarding.RemoteCaInstaller;
import com.sdk.common.rkl.onboarding.StatusUpdater;
import com.sdk.common.rkl.onboarding.downloader.DownloadListener;
import com.sdk.common.rkl.onboarding.tap2phone.FullTap2PhoneOnboarding;

public class OnboardingDownloaderFactory {

    public static DownloadListener createDownloader(StatusUpdater statusUpdater, CancelChecker canceller) {
        if (AppConfig.isTap2Phone()) {
            return new FullTap2PhoneOnboarding(statusUpdater);
        } else {
            return new RemoteCaInstaller(statusUpdater, canceller);
        }
    }
    
}

/*
 * Satisfies OnboardingMediator with methods that each only log an error under the tag "a" and do
 * nothing else: no state is kept and no SDKException is ever thrown.
 */
package sdk.onboarding;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.entities.CertificateChain;
import com.sdk.common.logics.common.onboardingmediator.OnboardingMediator;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;

public class OnboardingStub implements OnboardingMediator {
    private static final String TAG = "a";

    @Override
    public void setClientCertificates(String certificates) throws SDKException {
        Logger.instance().e(TAG, "setClientCertificates is not implemented");
    }

    @Override
    public void setClientPrivateKey(String privateKey) throws SDKException {
        Logger.instance().e(TAG, "setClientPrivateKey is not implemented");
    }

    @Override
    public CertificateChain[] getCertificateInfo() {
        Logger.instance().e(TAG, "getCertificateInfo is not implemented");
        // Returns an empty array, not null, so callers can loop over it without a null check.
        return new CertificateChain[0];
    }

    @Override
    public boolean checkOnboarding() {
        Logger.instance().e(TAG, "checkOnboarding is not implemented");
        // Reports onboarding as not done on every call.
        return false;
    }

    @Override
    public void startOnboarding(SdkOnboardingMediator.OnboardingCallback onboardingCallback) {
        // The callback is never invoked, so a caller waiting on it gets no result.
        Logger.instance().e(TAG, "startOnboarding is not implemented");
    }

    @Override
    public void startLightOnboarding() {
        Logger.instance().e(TAG, "startLightOnboarding is not implemented");
    }

    @Override
    public void format(SdkOnboardingMediator.FormatingCallback callback) {
        // The formatting callback is never called either.
        Logger.instance().e(TAG, "format is not implemented");
    }
}

/*
 * Declares the onboarding contract: checking, full or light onboarding and formatting, plus
 * reading certificate chains and setting the client certificates and private key from strings,
 * which may fail with SDKException.
 */
package com.sdk.common.logics.common.onboardingmediator;

import com.sdk.common.entities.CertificateChain;
import com.sdk.common.logics.sdk.SDKException;
import com.sdk.common.logics.sdk.SdkOnboardingMediator;

public interface OnboardingMediator {
    boolean checkOnboarding();

    void startOnboarding(final SdkOnboardingMediator.OnboardingCallback onboardingCallback);

    void startLightOnboarding();

    void format(final SdkOnboardingMediator.FormatingCallback onboardingCallback);

    CertificateChain[] getCertificateInfo();

    void setClientCertificates(final String certificatesStr) throws SDKException;

    void setClientPrivateKey(final String privateKeyStr) throws SDKException;
}

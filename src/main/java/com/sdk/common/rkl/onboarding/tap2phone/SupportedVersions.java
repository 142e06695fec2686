package com.sdk.common.rkl.onboarding.tap2phone;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the tap2phone certificates are loaded; set from the native side through Tap2PhoneFlags.
 */
public class SupportedVersions {
    public static final AtomicBoolean certsLoaded = new AtomicBoolean(false);
}

package com.sdk.common.logics.sdk.tap2phone.multihal;

import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.sdk.SdkStateRouter;

/**
 * Builds the SDK router when the device is Tap2Phone. The router is the SDK one; the Tap2Phone
 * HAL service is bound by GlobalManager.register while AppConfig.isTap2Phone() is set.
 */
public final class MultihalInitializer {

    private MultihalInitializer() {
    }

    public static SdkStateRouter initialize(GlobalManager globalManager) {
        return SdkStateRouter.getInstance(globalManager);
    }
}

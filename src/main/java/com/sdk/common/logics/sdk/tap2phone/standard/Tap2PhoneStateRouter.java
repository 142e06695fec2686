package com.sdk.common.logics.sdk.tap2phone.standard;

import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.standard.StandardStateRouter;

/**
 * Router of the standalone app in Tap2Phone mode. It is the standard router; the Tap2Phone HAL
 * service is bound by GlobalManager.register while AppConfig.isTap2Phone() is set.
 */
public final class Tap2PhoneStateRouter {

    private Tap2PhoneStateRouter() {
    }

    public static StandardStateRouter provideInstance(GlobalManager globalManager) {
        return StandardStateRouter.provideInstance(globalManager);
    }
}

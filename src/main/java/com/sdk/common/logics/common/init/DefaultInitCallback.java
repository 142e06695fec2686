/*
 * Fallback InitCallback that only logs, at error level, that each callback is not implemented;
 * BaseInitLogic uses it when no callback or a null one is set.
 */
package com.sdk.common.logics.common.init;

import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.utils.logger.Logger;

public class DefaultInitCallback implements InitCallback {
    private static final String logTag = "a";

    @Override
    public void onSuccess() {
        Logger.instance().e(logTag, "onSuccess" + " is not implemented");
    }

    @Override
    public void onError(Throwable error) {
        Logger.instance().e(logTag, "onError" + " is not implemented");
    }
}

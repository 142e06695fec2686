/*
 * Router whose two navigation calls do nothing except log an error through the shared Logger; the
 * destination, stack flag and id are ignored.
 */
package com.sdk.common.logics.common.router;

import com.torrovik.utils.logger.Logger;

/**
 * Useful where a Router is required but no navigation exists, since calls fail quietly instead of
 * throwing.
 */
public class UnimplementedRouter implements Router {

    private static final String TAG = "b";

    @Override
    public void navigateNext(Destination fragments, boolean forcedNoStack, String id) {
        Logger.instance().e(TAG, "next is not implemented");
    }

    @Override
    public void navigatePrevious() {
        Logger.instance().e(TAG, "prev is not implemented");
    }

}

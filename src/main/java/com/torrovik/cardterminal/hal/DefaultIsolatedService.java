package com.torrovik.cardterminal.hal;

import com.torrovik.utils.logger.Logger;

/**
 * Default implementation of {@link BaseIsolatedService}.
 * <p>
 * This class provides a no-op fallback implementation for the {@code BaseIsolatedService} interface,
 * allowing applications to function in environments where no actual isolated service is available.
 * </p>
 *
 * @see BaseIsolatedService
 */
public class DefaultIsolatedService implements BaseIsolatedService {

    private static final String TAG = "DefaultIsolatedService";

    /**
     * Always false, so callers treat the isolated service as unavailable. The call only logs.
     */
    @Override
    public boolean isReady() {
        Logger.instance().i(TAG, "a is not implemented");
        return false;
    }

    /**
     * Only logs; nothing is released.
     */
    @Override
    public void release() {
        Logger.instance().i(TAG, "d is not implemented");
    }
}

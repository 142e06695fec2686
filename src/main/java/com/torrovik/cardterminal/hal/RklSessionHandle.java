package com.torrovik.cardterminal.hal;

import com.sdk.common.keystore.LockGuard;

/**
 * Class representing a RKL session handle.
 * <p>
 * This class encapsulates a LockGuard representing a session in the RKL process.
 * It provides methods to activate and deactivate the session.
 * </p>
 */
public class RklSessionHandle {

    // The underlying LockGuard representing the session.
    LockGuard session;

    /**
     * Constructs a new RklSessionHandle with the specified session.
     *
     * @param session the LockGuard representing the session
     */
    public RklSessionHandle(LockGuard session) {
        this.session = session;
    }

    /**
     * Activates the session.
     */
    public final void activate() {
        // Final, so subclasses cannot change the lock pairing. Each activate needs a matching
        // deactivate, which nothing here enforces.
        session.lock();
    }

    /**
     * Deactivates the session.
     */
    public final void deactivate() {
        session.unlock();
    }
}

package com.pos.sdk.magcard;

import android.os.RemoteException;

import java.util.Objects;

/**
 * Wraps IMagCard, printing and dropping any RemoteException.
 */
public class MagCardClient {
    private final IMagCard magCard;

    public MagCardClient(IMagCard magCard) {
        this.magCard = Objects.requireNonNull(magCard);
    }

    /**
     * Opens a swipe window of timeout milliseconds; the result comes to the listener.
     */
    public void startSwipe(int timeout, boolean readTracks, SwipeListener listener) {
        try {
            magCard.startSwipe(timeout, readTracks, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopSwipe() {
        try {
            magCard.stopSwipe();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

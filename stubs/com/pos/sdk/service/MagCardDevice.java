// Stand-in for the magnetic stripe reader of the terminal's device service.
package com.pos.sdk.service;

import android.os.RemoteException;

import com.pos.sdk.magcard.IMagCard;
import com.pos.sdk.magcard.MagCardData;
import com.pos.sdk.magcard.SwipeListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One swipe window at a time. A swipe inside the window reports the tracks, a missing one as
 * empty (or a failure when no track could be read); the window otherwise ends by timeout or by
 * stopSwipe.
 */
public class MagCardDevice extends IMagCard.Stub {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private SwipeListener listener;
    private boolean readTracks;
    private ScheduledFuture<?> timeout;

    @Override
    public synchronized void startSwipe(int timeoutMs, boolean readTracks, SwipeListener listener) {
        this.listener = listener;
        this.readTracks = readTracks;
        final SwipeListener windowListener = listener;
        timeout = timer.schedule(() -> {
            if (finish(windowListener)) {
                try {
                    windowListener.onSwipeCardTimeout();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stopSwipe() throws RemoteException {
        SwipeListener current;
        synchronized (this) {
            current = listener;
        }
        if (current != null && finish(current)) {
            current.onCancelSwipeCard();
        }
    }

    /**
     * The card passes the head; returns false when no swipe window was open.
     */
    public boolean swipe(String track1, String track2, String track3) throws RemoteException {
        SwipeListener current;
        boolean withTracks;
        synchronized (this) {
            current = listener;
            withTracks = readTracks;
        }
        if (current == null || !finish(current)) {
            return false;
        }
        if (track1 == null && track2 == null && track3 == null) {
            current.onSwipeCardFail();
        } else if (withTracks) {
            current.onSwipeCardSuccess(new MagCardData(orEmpty(track1), orEmpty(track2), orEmpty(track3)));
        } else {
            current.onSwipeCardSuccess(new MagCardData("", "", ""));
        }
        return true;
    }

    private static String orEmpty(String track) {
        return track == null ? "" : track;
    }

    private synchronized boolean finish(SwipeListener windowListener) {
        if (listener != windowListener) {
            return false;
        }
        listener = null;
        if (timeout != null) {
            timeout.cancel(false);
        }
        return true;
    }
}

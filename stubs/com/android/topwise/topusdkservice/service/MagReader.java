// Stand-in for the terminal vendor's magstripe reader (not served by any registry): searchCard
// waits for a swipe() for the given time, then tells the listener the tracks, a track failure
// (a swipe with no readable track 2), the timeout, or the cancel by stopSearch.
package com.android.topwise.topusdkservice.service;

import android.os.RemoteException;

import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.magcard.MagCardListener;
import com.topwise.cloudpos.aidl.magcard.TrackData;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MagReader extends AidlMagCard.Stub {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "mag-reader");
        t.setDaemon(true);
        return t;
    });
    private boolean opened;
    private MagCardListener listener;
    private ScheduledFuture<?> timeout;

    @Override
    public synchronized boolean open() {
        opened = true;
        return true;
    }

    @Override
    public synchronized void searchCard(int timeoutMs, MagCardListener listener) throws RemoteException {
        if (!opened) {
            listener.onError(-1);
            return;
        }
        this.listener = listener;
        timeout = timer.schedule(() -> finish(l -> l.onTimeout()), timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stopSearch() {
        finish(MagCardListener::onCanceled);
    }

    /** A card swiped through the reader; tracks that could not be read are null. */
    public void swipe(String track1, String track2, String track3) {
        if (track2 == null || track2.isEmpty()) finish(MagCardListener::onGetTrackFail);
        else finish(l -> l.onSuccess(new TrackData(nz(track1), track2, nz(track3))));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private interface Event {
        void fire(MagCardListener listener) throws RemoteException;
    }

    private void finish(Event event) {
        MagCardListener l;
        synchronized (this) {
            l = listener;
            listener = null;
            if (timeout != null) timeout.cancel(false);
            timeout = null;
        }
        if (l == null) return;
        try {
            event.fire(l);
        } catch (RemoteException ignored) {
        }
    }
}

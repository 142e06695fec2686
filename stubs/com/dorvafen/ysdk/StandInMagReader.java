// Stand-in for the magnetic stripe reader of the vendor's device service (package
// com.dorvafen.ysdk): a swipe during a search reports the tracks of the card.
package com.dorvafen.ysdk;

import android.os.Bundle;
import android.os.RemoteException;

import com.dorvafen.yapi.device.reader.mag.IMagCardReader;
import com.dorvafen.yapi.device.reader.mag.MagCardInfo;
import com.dorvafen.yapi.device.reader.mag.OnSearchMagCardListener;

public class StandInMagReader extends IMagCardReader.MagCardReaderStub {
    private boolean trackCheck;
    private OnSearchMagCardListener searchListener;

    @Override
    public synchronized void enableTrackCheck(boolean enable) {
        trackCheck = enable;
    }

    public synchronized boolean isTrackCheck() {
        return trackCheck;
    }

    @Override
    public synchronized void searchCard(OnSearchMagCardListener listener, int timeout, Bundle param) {
        searchListener = listener;
    }

    @Override
    public synchronized void stopSearch() {
        searchListener = null;
    }

    /**
     * A card is swiped; without a search running the reader does not read it.
     */
    public void swipe(String track1, String track2, String track3) throws RemoteException {
        OnSearchMagCardListener listener;
        synchronized (this) {
            listener = searchListener;
            searchListener = null;
        }
        if (listener != null) listener.onSearchResult(0, new MagCardInfo(track1, track2, track3));
    }
}

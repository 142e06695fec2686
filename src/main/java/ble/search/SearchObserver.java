/*
 * Four controls for a search: start with an h_2 request, then pause, resume and stop.
 */
package ble.search;

import com.inuker.bluetooth.library.search.h_2;

public interface SearchObserver {
    void resumeSearch();

    void startSearch(h_2 request);

    void pauseSearch();

    void stopSearch();
}

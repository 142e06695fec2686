/*
 * Declares the same four search controls as SearchObserver, with identical signatures.
 */
package ble.search;

import com.inuker.bluetooth.library.search.h_2;

public interface SearchWatcher {
    void resumeSearch();

    void startSearch(h_2 request);

    void pauseSearch();

    void stopSearch();
}

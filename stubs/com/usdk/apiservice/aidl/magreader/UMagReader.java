// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the magnetic stripe reader. Tracks are enabled by number (1, 2, 4 = track 3).
package com.usdk.apiservice.aidl.magreader;

import android.os.RemoteException;

public interface UMagReader {
    void enableTrack(int track) throws RemoteException;

    void disableTrack(int track) throws RemoteException;

    void setTrackType(int type) throws RemoteException;

    void retainControlChar(boolean retain) throws RemoteException;

    void setTrackStatesChecked(boolean checked) throws RemoteException;

    void searchCard(int timeoutSec, OnSwipeListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;
}

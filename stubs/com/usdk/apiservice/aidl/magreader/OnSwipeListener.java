// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the swipe callback; the bundle holds TRACK1, TRACK2 and TRACK3 ("" for a track not enabled).
package com.usdk.apiservice.aidl.magreader;

import android.os.Bundle;
import android.os.RemoteException;

public interface OnSwipeListener {
    void onSuccess(Bundle cardInfo) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onTimeout() throws RemoteException;

    abstract class Stub implements OnSwipeListener {
    }
}

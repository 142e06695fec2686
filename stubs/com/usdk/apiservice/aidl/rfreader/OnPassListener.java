// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the contactless card detection callback.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

public interface OnPassListener {
    void onCardPass(int cardType) throws RemoteException;

    void onFail(int error) throws RemoteException;

    abstract class Stub implements OnPassListener {
    }
}

// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the contact card insertion callback.
package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

public interface OnInsertListener {
    void onCardInsert() throws RemoteException;

    void onFail(int error) throws RemoteException;

    abstract class Stub implements OnInsertListener {
    }
}

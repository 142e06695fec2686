// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the touch screen PIN entry callback: onInput(digits entered, 0) after each key, onConfirm(PIN block,
// true) at enter (an empty block for a bypass), onCancel, onError(code).
package com.usdk.apiservice.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

public interface OnTouchScreenPinEntryListener {
    void onEvent(int event, Bundle bundle) throws RemoteException;

    void onInput(int length, int other) throws RemoteException;

    void onConfirm(byte[] pinBlock, boolean success) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class Stub implements OnTouchScreenPinEntryListener {
    }
}

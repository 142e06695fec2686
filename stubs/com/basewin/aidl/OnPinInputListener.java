// Stand-in for the P2000L vendor SDK's PIN entry callback.
package com.basewin.aidl;

import android.os.RemoteException;

public interface OnPinInputListener {
    /**
     * The pad is shown; keymap holds the ASCII digit on each key, in the order 1 to 9, back, 0.
     */
    void onPinpadShow(byte[] keymap) throws RemoteException;

    /**
     * A key was pressed; len is the number of digits entered now (0 after a clear).
     */
    void onInput(int len, int key) throws RemoteException;

    /**
     * Enter was pressed; pinBlock is the encrypted PIN block as ASCII hex.
     */
    void onConfirm(byte[] pinBlock, boolean modified) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int code) throws RemoteException;
}

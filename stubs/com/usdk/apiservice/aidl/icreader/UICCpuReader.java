// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the contact card reader; powerUp and powerDown return 0 on success.
package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;

public interface UICCpuReader {
    void searchCard(OnInsertListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    boolean isCardIn() throws RemoteException;

    int powerUp(BytesValue atr, IntValue logicCardNo) throws RemoteException;

    int powerDown() throws RemoteException;

    ApduResponse exchangeApdu(byte[] apdu) throws RemoteException;
}

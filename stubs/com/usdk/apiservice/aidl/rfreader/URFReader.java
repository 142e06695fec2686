// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the contactless reader; activate returns 0 when a card in the field is activated.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;

public interface URFReader {
    void searchCard(OnPassListener listener) throws RemoteException;

    void stopSearch() throws RemoteException;

    boolean isExist() throws RemoteException;

    int activate(int mode, BytesValue tagType) throws RemoteException;

    void deactivate() throws RemoteException;

    ApduResponse exchangeApdu(byte[] apdu) throws RemoteException;
}

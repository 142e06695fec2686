// Stand-in for the DX8000 device service client library (not in the tree, not served by a registry):
// the PIN pad. Keys live in numbered slots; loadEncKey(keyType, kekId, keyId, key, kcv) stores key
// decrypted (3DES ECB) under the key in slot kekId; calcKCV encrypts eight zero bytes; calcMAC with
// algorithm 0 is ISO 9797-1 algorithm 3 (retail MAC) with zero padding; calculateDes works in whole blocks.
package com.usdk.apiservice.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

public interface UPinpad {
    boolean open() throws RemoteException;

    boolean loadEncKey(int keyType, int kekId, int keyId, byte[] key, byte[] kcv) throws RemoteException;

    byte[] calcKCV(int keyId) throws RemoteException;

    byte[] calcMAC(int keyId, int macAlg, int padding, byte[] iv, byte[] data) throws RemoteException;

    byte[] calculateDes(int keyId, DESMode mode, byte[] iv, byte[] data) throws RemoteException;

    void startTouchScreenPinEntry(KeyHandle keyHandle, Bundle param, OnTouchScreenPinEntryListener listener) throws RemoteException;

    void cancelPinEntry(int reason) throws RemoteException;
}

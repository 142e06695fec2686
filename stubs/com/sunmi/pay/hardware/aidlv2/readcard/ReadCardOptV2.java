// Stand-in for the card reader interface of the P2 pay service (not in the tree, not served by a registry).
// Members as the HAL calls them: checkCard(mask, callback, timeoutSec) waits for a card of one of the types,
// l(mask) powers the card of those types off, l() stops waiting, transmitApdu(cardType, apdu, out) returns
// the response length (data + SW1 SW2) or a negative code.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.RemoteException;

public interface ReadCardOptV2 {

    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void l(int cardType) throws RemoteException;

    void l() throws RemoteException;

    int transmitApdu(int cardType, byte[] apdu, byte[] out) throws RemoteException;
}

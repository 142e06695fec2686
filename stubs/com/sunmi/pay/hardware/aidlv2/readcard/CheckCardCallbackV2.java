// Stand-in for the card-detection callback of the P2 pay service (not in the tree, not served by a
// registry). The stand-in service calls it in process; the bundles carry "cardType" (AidlConstants.CardType
// value), for a magnetic card also TRACK1..3 and track1..3ErrorCode (0 = read), for an error "code" and "message".
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.RemoteException;

public interface CheckCardCallbackV2 {

    void findMagCard(Bundle info) throws RemoteException;

    void findICCard(String atr) throws RemoteException;

    void findRFCard(String uuid) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void findICCardEx(Bundle info) throws RemoteException;

    void findRFCardEx(Bundle info) throws RemoteException;

    void onErrorEx(Bundle info) throws RemoteException;

    abstract class Stub implements CheckCardCallbackV2 {
    }
}

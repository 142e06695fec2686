// Stand-in for the terminal vendor's device-service interface AidlPinpad (an AIDL interface of the
// vendor SDK, not served by any registry): the members this project calls. Stub.asInterface hands
// back the in-process implementation behind the binder.
package com.topwise.cloudpos.aidl.pinpad;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPinpad extends IInterface {
    abstract class Stub extends Binder implements AidlPinpad {
        private static final String DESCRIPTOR = "com.topwise.cloudpos.aidl.pinpad.AidlPinpad";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPinpad asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AidlPinpad ? (AidlPinpad) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    boolean loadTEK(int tekId, byte[] key, byte[] checkValue) throws RemoteException;
    boolean loadMainkey(int mainKeyId, byte[] key, byte[] checkValue) throws RemoteException;
    boolean loadEncryptMainkey(int tekId, int mainKeyId, byte[] encryptedKey, byte[] checkValue) throws RemoteException;
    boolean loadWorkKey(int keyType, int mainKeyId, int workKeyId, byte[] encryptedKey, byte[] checkValue) throws RemoteException;
    byte[] getKeyCheckValue(int keyType, int keyId) throws RemoteException;
    int encryptByTdk(int tdkId, byte mode, byte[] random, byte[] data, byte[] out) throws RemoteException;
    int cryptByTdk(int tdkId, byte mode, byte[] data, byte[] random, byte[] out) throws RemoteException;
    int getMac(Bundle param, byte[] out) throws RemoteException;
    void setPinKeyboardMode(int mode) throws RemoteException;
    void getPin(Bundle param, GetPinListener listener) throws RemoteException;
    void stopGetPin() throws RemoteException;
    boolean loadDuKPTkey(int keyType, int index, byte[] key, byte[] ksn) throws RemoteException;
    boolean dukptKeyBdkToIpek(int index) throws RemoteException;
    byte[] getDUKPTKsn(int index, boolean full) throws RemoteException;
}

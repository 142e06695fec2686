// Stand-in for the PIN entry callback of the P2 pay service (not in the tree, not served by a registry),
// called in process by the stand-in pin pad: onPinLength after each key, onConfirm(type, pinBlock) at the end
// (type 0 = PIN block, 1 = bypass with no block), onCancel, onError(code).
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PinPadCallback2 extends IInterface {

    void onPinLength(int length) throws RemoteException;

    void onConfirm(int type, byte[] pinBlock) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class Stub extends Binder implements PinPadCallback2 {
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.pinpad.PinPadCallback2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** In process only: the local callback registered on the binder. */
        public static PinPadCallback2 asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PinPadCallback2 ? (PinPadCallback2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/*
 * Defines a Binder IPC contract for a pin pad service with fourteen remote operations, plus both
 * ends of the wire: Stub receives transactions in the serving process and its nested Proxy2 sends
 * them from a client. A client passes a service binder to Stub.asInterface and gets the local
 * object itself when it lives in the same process, otherwise a Proxy2. Each Proxy2 method writes
 * the interface token and arguments into a Parcel, calls transact with a numeric code and reads
 * the reply, while Stub.onTransact switches on that code, unpacks the arguments in the same order,
 * calls the concrete method and writes the result and any out-values back. One static fallback
 * implementation, settable once, is used by proxies when transact returns false.
 */
package com.sunmi.pay.hardware.aidlv2.pinpad;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.KeyInfo2;
import com.sunmi.pay.hardware.aidlv2.bean.PinBlockParams;
import com.sunmi.pay.hardware.aidlv2.bean.PinPadConfig;

/**
 * Every method throws RemoteException so callers must handle a failed cross-process call; the
 * service side implements it by extending Stub, the client side reaches it through Proxy2.
 */
public interface PinPadOptV2 extends IInterface {

    /**
     * Sent as transaction 1: the params travel with a presence flag and the callback as a binder
     * (null allowed); the reply brings a string and, when flagged, new field values that are
     * copied back into the same pinBlockParams object.
     */
    String getPinBlock(PinBlockParams pinBlockParams, PinPadCallback2 pinPadCallback) throws RemoteException;

    /**
     * Transaction 2; keyInfo2 travels both ways, so values the service sets on its copy are read
     * back into the caller's object.
     */
    void updateKeyInfo(KeyInfo2 keyInfo2) throws RemoteException;

    /**
     * Transaction 3, carrying only the interface token; nothing comes back except a possible
     * exception.
     */
    void cancelPinInput() throws RemoteException;

    /**
     * Transaction 4; the config is only sent, nothing is read back into it.
     */
    void setPinConfig(PinPadConfig pinPadConfig) throws RemoteException;

    /**
     * Transaction 5; the bundle is only sent, so changes the service makes to it do not reach the
     * caller.
     */
    int queryInfo(Bundle bundle) throws RemoteException;

    /**
     * Transaction 6; the proxy sends no bundle, the service fills a fresh one and the proxy copies
     * it into the caller's bundle, so callers pass a bundle to receive the result.
     */
    int getKeyInfo(Bundle bundle) throws RemoteException;

    /**
     * Transaction 7: bundle and callback binder in, a string out.
     */
    String getEncryptedPin(Bundle bundle, PinPadCallback2 pinPadCallback) throws RemoteException;

    /**
     * Transaction 8; the int is sent unchanged and an int result comes back.
     */
    int setTimeout(int i) throws RemoteException;

    /**
     * Transaction 9, no arguments, int result.
     */
    int getState() throws RemoteException;

    /**
     * Transaction 10; bundle in only, int result.
     */
    int updateKey(Bundle bundle) throws RemoteException;

    /**
     * Transaction 11, using the same out-only bundle pattern as getKeyInfo.
     */
    int getKeyCheckValue(Bundle bundle) throws RemoteException;

    /**
     * Transaction 12: bundle and callback binder in, int result.
     */
    int startPinEntry(Bundle bundle, PinPadCallback2 pinPadCallback) throws RemoteException;

    /**
     * Transaction 13; only the length of bArr is sent, and the bytes the service writes into its
     * own array of that length are copied into bArr.
     */
    int getRandom(Bundle bundle, byte[] bArr) throws RemoteException;

    /**
     * Transaction 14; bundle goes in and bundle2 is out-only, so its prior contents are never sent
     * to the service.
     */
    int transferData(Bundle bundle, Bundle bundle2) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements PinPadOptV2 {
        /**
         * Written first in every request and checked by enforceInterface on arrival, so both ends
         * must agree on this exact string; it is also the key under which the constructor
         * registers the local object.
         */
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.pinpad.PinPadOptV2";
        /**
         * Codes matched by the switch in onTransact; the proxy methods pass the same values as
         * literals, so renumbering one side alone would route calls to the wrong method.
         */
        static final int TRANSACTION_cancelPinInput = 3;
        static final int TRANSACTION_getEncryptedPin = 7;
        static final int TRANSACTION_getKeyCheckValue = 11;
        static final int TRANSACTION_getKeyInfo = 6;
        static final int TRANSACTION_getPinBlock = 1;
        static final int TRANSACTION_getRandom = 13;
        static final int TRANSACTION_getState = 9;
        static final int TRANSACTION_queryInfo = 5;
        static final int TRANSACTION_setPinConfig = 4;
        static final int TRANSACTION_setTimeout = 8;
        static final int TRANSACTION_startPinEntry = 12;
        static final int TRANSACTION_transferData = 14;
        static final int TRANSACTION_updateKey = 10;
        static final int TRANSACTION_updateKeyInfo = 2;
       
        private static class Proxy2 implements PinPadOptV2 {
           
            /**
             * The binder of the service, fixed at construction and used for every transact.
             */
            private IBinder mRemote;
          
        
            /**
             * Static, so one fallback is shared by all proxies; written only through
             * Stub.setDefaultImpl.
             */
            public static PinPadOptV2 sDefaultImpl;
          
        
            /**
             * Reached through Stub.asInterface when the binder is not a local object.
             */
            Proxy2(IBinder iBinder) {
                mRemote = iBinder;
            }
    
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
          
        
            public String getDescriptor() {
                return Stub.DESCRIPTOR;
            }
          
        
            /**
             * Reply layout is exception header, string, presence flag, then the updated params.
             */
            @Override
            public String getPinBlock(PinBlockParams pinBlockParams, PinPadCallback2 pinPadCallback) throws RemoteException {
                // obtain carries the request and obtain2 the reply; both come from the platform
                // pool and the finally block recycles them on every path, including thrown
                // exceptions.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                String str;
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Presence flag 1 or 0 lets the service rebuild null as null instead of
                    // reading an object that was never written.
                    if (pinBlockParams != null) {
                        obtain.writeInt(1);
                        pinBlockParams.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // A null callback is written as a null binder, which
                    // PinPadCallback2.Stub.asInterface on the service side turns back into null.
                    obtain.writeStrongBinder(pinPadCallback != null ? pinPadCallback.asBinder() : null);
                    // The reply is parsed when transact returned true or when no fallback is
                    // registered; only a false return with a registered default implementation
                    // hands the call to it instead. readException rethrows any exception the
                    // service reported before results are read.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        // Reads must follow the write order of case 1 in onTransact: string first,
                        // then the flag, then the params.
                        str = obtain2.readString();
                        if (obtain2.readInt() != 0) {
                            // readFromParcel overwrites the caller's object in place, which is how
                            // updated params reach the caller.
                            pinBlockParams.readFromParcel(obtain2);
                        }
                    } else {
                        // The fallback receives the original arguments; its result is returned
                        // after the finally block recycles both parcels.
                        str = (Stub.getDefaultImpl()).getPinBlock(pinBlockParams, pinPadCallback);
                        return str;
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
                return str;
            }
          
        
            @Override
            public void updateKeyInfo(KeyInfo2 keyInfo2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (keyInfo2 != null) {
                        obtain.writeInt(1);
                        keyInfo2.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // A flag of 1 means the service wrote its copy of keyInfo2 back, so the
                    // caller's object is refreshed from it.
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        if (obtain2.readInt() != 0) {
                            keyInfo2.readFromParcel(obtain2);
                            return;
                        }
                        return;
                    }
                    (Stub.getDefaultImpl()).updateKeyInfo(keyInfo2);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public void cancelPinInput() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the exception header is read, since case 3 writes nothing after it.
                    if (this.mRemote.transact(3, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                    } else {
                        (Stub.getDefaultImpl()).cancelPinInput();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public void setPinConfig(PinPadConfig pinPadConfig) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (pinPadConfig != null) {
                        obtain.writeInt(1);
                        pinPadConfig.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Nothing follows the exception header for this code, so the config object is
                    // left unchanged.
                    if (this.mRemote.transact(4, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                    } else {
                        (Stub.getDefaultImpl()).setPinConfig(pinPadConfig);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int queryInfo(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (this.mRemote.transact(5, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        // The int written by case 5 is the whole result; the bundle is not read
                        // back.
                        return obtain2.readInt();
                    }
                    return (Stub.getDefaultImpl()).queryInfo(bundle);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int getKeyInfo(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    int i;
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The request holds only the token; the bundle argument is not written, since
                    // case 6 fills a fresh one.
                    if (this.mRemote.transact(6, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        i = obtain2.readInt();
                        // Case 6 always writes flag 1 followed by its bundle, so the caller's
                        // bundle receives the service's entries.
                        if (obtain2.readInt() != 0) {
                            bundle.readFromParcel(obtain2);
                        }
                    } else {
                        i = (Stub.getDefaultImpl()).getKeyInfo(bundle);
                        return i;
                    }
                    return i;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public String getEncryptedPin(Bundle bundle, PinPadCallback2 pinPadCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Same callback convention as getPinBlock; the reply holds just the string.
                    obtain.writeStrongBinder(pinPadCallback != null ? pinPadCallback.asBinder() : null);
                    if (this.mRemote.transact(7, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return (Stub.getDefaultImpl()).getEncryptedPin(bundle, pinPadCallback);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int setTimeout(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The timeout is passed through with no range check on this side.
                    obtain.writeInt(i);
                    if (this.mRemote.transact(8, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    int timeout = (Stub.getDefaultImpl()).setTimeout(i);
                    return timeout;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int getState() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments follow the token; the reply carries one int.
                    if (this.mRemote.transact(9, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return (Stub.getDefaultImpl()).getState();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int updateKey(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // The bundle is sent with a presence flag and not read back.
                    if (this.mRemote.transact(10, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return (Stub.getDefaultImpl()).updateKey(bundle);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int getKeyCheckValue(Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    int i;
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same pattern as getKeyInfo: no bundle sent, result int then flag and bundle
                    // copied into the caller's object.
                    if (this.mRemote.transact(11, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        i = obtain2.readInt();
                        if (obtain2.readInt() != 0) {
                            bundle.readFromParcel(obtain2);
                        }
                    } else {
                        i = (Stub.getDefaultImpl()).getKeyCheckValue(bundle);
                        return i;
                    }
                    return i;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int startPinEntry(Bundle bundle, PinPadCallback2 pinPadCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // The callback binder follows the bundle, matching the read order of case 12.
                    obtain.writeStrongBinder(pinPadCallback != null ? pinPadCallback.asBinder() : null);
                    if (this.mRemote.transact(12, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return (Stub.getDefaultImpl()).startPinEntry(bundle, pinPadCallback);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int getRandom(Bundle bundle, byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    int i;
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Only the size is sent: -1 for null, otherwise the length, e.g. 8 for an
                    // 8-byte array, from which case 13 allocates new byte[8].
                    if (bArr == null) {
                        obtain.writeInt(-1);
                    } else {
                        obtain.writeInt(bArr.length);
                    }
                    if (this.mRemote.transact(13, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        i = obtain2.readInt();
                        // Copies the bytes from the reply into the caller's existing array rather
                        // than returning a new one.
                        obtain2.readByteArray(bArr);
                    } else {
                        i = (Stub.getDefaultImpl()).getRandom(bundle, bArr);
                        return i;
                    }
                    return i;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
          
        
            @Override
            public int transferData(Bundle bundle, Bundle bundle2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    int i;
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Only the first bundle is written; bundle2 receives what case 14 writes after
                    // the result.
                    if (this.mRemote.transact(14, obtain, obtain2, 0) || (Stub.getDefaultImpl()) == null) {
                        obtain2.readException();
                        i = obtain2.readInt();
                        if (obtain2.readInt() != 0) {
                            bundle2.readFromParcel(obtain2);
                        }
                    } else {
                        i = (Stub.getDefaultImpl()).transferData(bundle, bundle2);
                        return i;
                    }
                    return i;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    
        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
         * same-process callers of asInterface skip parceling entirely.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
    
        /**
         * Returns null for a null binder, the object itself when the binder is local and
         * implements this interface, and otherwise wraps the binder in a new Proxy2.
         */
        public static PinPadOptV2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PinPadOptV2)) {
                return new Stub.Proxy2(iBinder);
            }
            return (PinPadOptV2) queryLocalInterface;
        }
    
        /**
         * Succeeds only once: returns false if a fallback is already set or the argument is null,
         * so the first registration stays in place.
         */
        public static boolean setDefaultImpl(PinPadOptV2 pinPadOptV2) {
            if (Stub.Proxy2.sDefaultImpl != null || pinPadOptV2 == null) {
                return false;
            }
            Stub.Proxy2.sDefaultImpl = pinPadOptV2;
            return true;
        }
      
    
        /**
         * Read by every proxy method to decide whether a false transact result is delegated.
         */
        public static PinPadOptV2 getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }
      
    
        /**
         * The stub is its own binder, which is what the constructor registered.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }
      
    
        /**
         * i is the transaction code, parcel the request, parcel2 the reply and i2 the call flags;
         * each handled case returns true after writing its reply.
         */
        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Any code other than this one reserved value goes to the switch; for the reserved
            // value the reply is just the descriptor string.
            if (i != 1598968902) {
                int i3;
                Bundle bundle;
                switch (i) {
                    case TRANSACTION_transferData /*14*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Rebuilds the bundle only when the proxy wrote flag 1, otherwise passes
                        // null.
                        bundle = parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null;
                        // A new bundle is created for every call, so the implementation never sees
                        // the caller's out-bundle contents.
                        Bundle outBundle = new Bundle();
                        i3 = transferData(bundle, outBundle);
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        // Flag 1 is always written here, telling the proxy to copy the following
                        // bundle into its bundle2.
                        parcel2.writeInt(1);
                        outBundle.writeToParcel(parcel2, 1);
                        return true;
              
                    case TRANSACTION_updateKey /*10*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        bundle = parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null;
                        i3 = updateKey(bundle);
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
              
                    case TRANSACTION_startPinEntry /*12*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        bundle = parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null;
                        // The callback binder is read after the bundle, matching the order the
                        // proxy wrote them.
                        i3 = startPinEntry(bundle, PinPadCallback2.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
              
                    case TRANSACTION_getKeyCheckValue /*11*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        // Fresh out-bundle filled by the implementation and always sent back with
                        // flag 1.
                        Bundle keyCheckBundle = new Bundle();
                        int getKeyCheckValue = getKeyCheckValue(keyCheckBundle);
                        parcel2.writeNoException();
                        parcel2.writeInt(getKeyCheckValue);
                        parcel2.writeInt(1);
                        keyCheckBundle.writeToParcel(parcel2, 1);
                        return true;
              
                    case TRANSACTION_getState /*9*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        i3 = getState();
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
              
                    case TRANSACTION_setTimeout /*8*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        // The int read here is the raw value the proxy wrote.
                        i3 = setTimeout(parcel.readInt());
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
              
                    case TRANSACTION_getEncryptedPin /*7*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        bundle = parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null;
                        String encryptedPin = getEncryptedPin(bundle, PinPadCallback2.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        parcel2.writeString(encryptedPin);
                        return true;
              
                    case TRANSACTION_getKeyInfo /*6*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        Bundle bundle2 = new Bundle();
                        i3 = getKeyInfo(bundle2);
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        parcel2.writeInt(1);
                        bundle2.writeToParcel(parcel2, 1);
                        return true;
              
                    case TRANSACTION_queryInfo /*5*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        bundle = parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null;
                        i3 = queryInfo(bundle);
                        parcel2.writeNoException();
                        parcel2.writeInt(i3);
                        return true;
              
                    case TRANSACTION_setPinConfig /*4*/:
                        PinPadConfig pinPadConfig;
                        parcel.enforceInterface(DESCRIPTOR);
                        // Presence flag decides between a rebuilt config and null.
                        if (parcel.readInt() != 0) {
                            pinPadConfig = (PinPadConfig) PinPadConfig.CREATOR.createFromParcel(parcel);
                        } else {
                            pinPadConfig = null;
                        }
                        setPinConfig(pinPadConfig);
                        parcel2.writeNoException();
                        return true;
              
                    case TRANSACTION_cancelPinInput /*3*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        cancelPinInput();
                        parcel2.writeNoException();
                        return true;
              
                    case TRANSACTION_updateKeyInfo /*2*/:
                        KeyInfo2 keyInfo2;
                        parcel.enforceInterface(DESCRIPTOR);
                        if (parcel.readInt() != 0) {
                            keyInfo2 = (KeyInfo2) KeyInfo2.CREATOR.createFromParcel(parcel);
                        } else {
                            keyInfo2 = null;
                        }
                        updateKeyInfo(keyInfo2);
                        parcel2.writeNoException();
                        // The object is written back after the call so the proxy can copy any
                        // fields the implementation changed into the caller's instance.
                        if (keyInfo2 != null) {
                            parcel2.writeInt(1);
                            keyInfo2.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
              
                    case TRANSACTION_getPinBlock /*1*/:
                        PinBlockParams pinBlockParams;
                        parcel.enforceInterface(DESCRIPTOR);
                        if (parcel.readInt() != 0) {
                            pinBlockParams = (PinBlockParams) PinBlockParams.CREATOR.createFromParcel(parcel);
                        } else {
                            pinBlockParams = null;
                        }
                        // Params were read before the callback binder, the same order the proxy
                        // wrote them.
                        String pinBlock = getPinBlock(pinBlockParams, PinPadCallback2.Stub.asInterface(parcel.readStrongBinder()));
                        parcel2.writeNoException();
                        parcel2.writeString(pinBlock);
                        // Writes the possibly modified params back, or flag 0 when the proxy sent
                        // null.
                        if (pinBlockParams != null) {
                            parcel2.writeInt(1);
                            pinBlockParams.writeToParcel(parcel2, 1);
                        } else {
                            parcel2.writeInt(0);
                        }
                        return true;
              
                    case TRANSACTION_getRandom /*13*/:
                        parcel.enforceInterface(DESCRIPTOR);
                        bundle = parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null;
                        // A negative length, as the proxy sends for null, gives a null array; for
                        // example 8 gives new byte[8] for the implementation to fill.
                        i3 = parcel.readInt();
                        byte[] bArr = i3 < 0 ? null : new byte[i3];
                        i = getRandom(bundle, bArr);
                        parcel2.writeNoException();
                        parcel2.writeInt(i);
                        // The filled array follows the result int, the order the proxy reads them
                        // in.
                        parcel2.writeByteArray(bArr);
                        return true;
              
                    default:
                        // Codes not in the switch are left to the Binder base class.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            }
            // Answers the reserved code with the descriptor so the caller can check which
            // interface this binder serves.
            parcel2.writeString(DESCRIPTOR);
            return true;
        }  
      
    }

    /**
     * Do-nothing implementation: every method returns null, 0 or nothing, and asBinder returns
     * null; it is a candidate for Stub.setDefaultImpl.
     */
    class DefaultImpl implements PinPadOptV2 {

        /**
         * Returns null instead of a pin block.
         */
        @Override
        public String getPinBlock(PinBlockParams pinBlockParams, PinPadCallback2 pinPadCallback) throws RemoteException {
            return null;
        }

        @Override
        public void updateKeyInfo(KeyInfo2 keyInfo2) throws RemoteException {
        }

        @Override
        public void cancelPinInput() throws RemoteException {
        }

        @Override
        public void setPinConfig(PinPadConfig pinPadConfig) throws RemoteException {
        }

        @Override
        public int queryInfo(Bundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public int getKeyInfo(Bundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public String getEncryptedPin(Bundle bundle, PinPadCallback2 pinPadCallback) throws RemoteException {
            return null;
        }

        /**
         * Ignores the timeout value and reports 0.
         */
        @Override
        public int setTimeout(int timeout) throws RemoteException {
            return 0;
        }

        @Override
        public int getState() throws RemoteException {
            return 0;
        }

        @Override
        public int updateKey(Bundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public int getKeyCheckValue(Bundle bundle) throws RemoteException {
            return 0;
        }

        @Override
        public int startPinEntry(Bundle bundle, PinPadCallback2 pinPadCallback) throws RemoteException {
            return 0;
        }

        /**
         * Leaves the array untouched and returns 0.
         */
        @Override
        public int getRandom(Bundle bundle, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int transferData(Bundle bundle, Bundle bundle2) throws RemoteException {
            return 0;
        }

        /**
         * Returns no binder, since this object does not take part in IPC.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

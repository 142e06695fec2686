package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of an external PIN pad attached to the terminal. PinPadClient is its client.
 */
public interface ExternalPinPad extends IInterface {
    boolean verifyCmac(byte tekId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean verifySignature(byte mode, byte tekId, byte tmkId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean verifyMac(byte keyType, byte[] data, byte keyId, byte tmkId) throws RemoteException;

    boolean verifyHmac(byte keyType, byte keyIndex, byte tmkId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean verifyChecksum(byte[] data, byte tmkId) throws RemoteException;

    void startPinEntry(PinPadConfig config, PinPadPinCallback callback) throws RemoteException;

    byte[] encryptPinBlock(PinPadInfo request) throws RemoteException;

    void startPinEntryWithTimeout(PinPadConfig config, PinPadPinCallback callback, int timeout) throws RemoteException;

    byte[] encryptData(boolean mode, byte keyIndex, byte[] data, byte[] iv) throws RemoteException;

    byte[] decryptData(boolean mode, byte keyIndex, byte[] data, byte[] iv) throws RemoteException;

    void init() throws RemoteException;

    byte[] getRandomData() throws RemoteException;

    byte[] generateRandom(byte length, byte keyType, byte keyIndex) throws RemoteException;

    boolean isReady() throws RemoteException;

    void registerListener(String refNum, OnSignListener listener) throws RemoteException;

    void reset() throws RemoteException;

    abstract class Stub extends Binder implements ExternalPinPad {
        private static final String DESCRIPTOR = "com.pos.sdk.pinpad.IExternalPinPad";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_verifyCmac = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_verifySignature = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_verifyMac = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_verifyHmac = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_verifyChecksum = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startPinEntry = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_encryptPinBlock = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startPinEntryWithTimeout = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_encryptData = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_decryptData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getRandomData = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_generateRandom = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 15;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static ExternalPinPad asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof ExternalPinPad) {
                return (ExternalPinPad) iInterface;
            }
            return new ExternalPinPadProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int _code, Parcel _data, Parcel _reply, int _flags) throws RemoteException {
            switch (_code) {
                case INTERFACE_TRANSACTION:
                    _reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_verifyCmac: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte tekId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] checkValue = _data.createByteArray();
                    boolean _result = verifyCmac(tekId, data, checkValue);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifySignature: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte mode = _data.readByte();
                    byte tekId = _data.readByte();
                    byte tmkId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] checkValue = _data.createByteArray();
                    boolean _result = verifySignature(mode, tekId, tmkId, data, checkValue);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifyMac: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte keyType = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte keyId = _data.readByte();
                    byte tmkId = _data.readByte();
                    boolean _result = verifyMac(keyType, data, keyId, tmkId);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifyHmac: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte keyType = _data.readByte();
                    byte keyIndex = _data.readByte();
                    byte tmkId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] checkValue = _data.createByteArray();
                    boolean _result = verifyHmac(keyType, keyIndex, tmkId, data, checkValue);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifyChecksum: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] data = _data.createByteArray();
                    byte tmkId = _data.readByte();
                    boolean _result = verifyChecksum(data, tmkId);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startPinEntry: {
                    _data.enforceInterface(DESCRIPTOR);
                    PinPadConfig config = _data.readInt() != 0 ? PinPadConfig.CREATOR.createFromParcel(_data) : null;
                    PinPadPinCallback callback = PinPadPinCallback.PinPadPinCallbackStub.asInterface(_data.readStrongBinder());
                    startPinEntry(config, callback);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_encryptPinBlock: {
                    _data.enforceInterface(DESCRIPTOR);
                    PinPadInfo request = _data.readInt() != 0 ? PinPadInfo.CREATOR.createFromParcel(_data) : null;
                    byte[] _result = encryptPinBlock(request);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_startPinEntryWithTimeout: {
                    _data.enforceInterface(DESCRIPTOR);
                    PinPadConfig config = _data.readInt() != 0 ? PinPadConfig.CREATOR.createFromParcel(_data) : null;
                    PinPadPinCallback callback = PinPadPinCallback.PinPadPinCallbackStub.asInterface(_data.readStrongBinder());
                    int timeout = _data.readInt();
                    startPinEntryWithTimeout(config, callback, timeout);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_encryptData: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean mode = _data.readInt() != 0;
                    byte keyIndex = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] iv = _data.createByteArray();
                    byte[] _result = encryptData(mode, keyIndex, data, iv);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_decryptData: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean mode = _data.readInt() != 0;
                    byte keyIndex = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] iv = _data.createByteArray();
                    byte[] _result = decryptData(mode, keyIndex, data, iv);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_init: {
                    _data.enforceInterface(DESCRIPTOR);
                    init();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRandomData: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] _result = getRandomData();
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_generateRandom: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte length = _data.readByte();
                    byte keyType = _data.readByte();
                    byte keyIndex = _data.readByte();
                    byte[] _result = generateRandom(length, keyType, keyIndex);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_isReady: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = isReady();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    _data.enforceInterface(DESCRIPTOR);
                    String refNum = _data.readString();
                    OnSignListener listener = OnSignListener.Stub.asInterface(_data.readStrongBinder());
                    registerListener(refNum, listener);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    _data.enforceInterface(DESCRIPTOR);
                    reset();
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class ExternalPinPadProxy implements ExternalPinPad {
            private final IBinder remote;

            ExternalPinPadProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean verifyCmac(byte tekId, byte[] data, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(tekId);
                    _data.writeByteArray(data);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_verifyCmac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifySignature(byte mode, byte tekId, byte tmkId, byte[] data, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(mode);
                    _data.writeByte(tekId);
                    _data.writeByte(tmkId);
                    _data.writeByteArray(data);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_verifySignature, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyMac(byte keyType, byte[] data, byte keyId, byte tmkId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(keyType);
                    _data.writeByteArray(data);
                    _data.writeByte(keyId);
                    _data.writeByte(tmkId);
                    remote.transact(TRANSACTION_verifyMac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyHmac(byte keyType, byte keyIndex, byte tmkId, byte[] data, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(keyType);
                    _data.writeByte(keyIndex);
                    _data.writeByte(tmkId);
                    _data.writeByteArray(data);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_verifyHmac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyChecksum(byte[] data, byte tmkId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeByte(tmkId);
                    remote.transact(TRANSACTION_verifyChecksum, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPinEntry(PinPadConfig config, PinPadPinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_startPinEntry, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] encryptPinBlock(PinPadInfo request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_encryptPinBlock, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startPinEntryWithTimeout(PinPadConfig config, PinPadPinCallback callback, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(timeout);
                    remote.transact(TRANSACTION_startPinEntryWithTimeout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] encryptData(boolean mode, byte keyIndex, byte[] data, byte[] iv) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode ? 1 : 0);
                    _data.writeByte(keyIndex);
                    _data.writeByteArray(data);
                    _data.writeByteArray(iv);
                    remote.transact(TRANSACTION_encryptData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] decryptData(boolean mode, byte keyIndex, byte[] data, byte[] iv) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode ? 1 : 0);
                    _data.writeByte(keyIndex);
                    _data.writeByteArray(data);
                    _data.writeByteArray(iv);
                    remote.transact(TRANSACTION_decryptData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getRandomData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getRandomData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] generateRandom(byte length, byte keyType, byte keyIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(length);
                    _data.writeByte(keyType);
                    _data.writeByte(keyIndex);
                    remote.transact(TRANSACTION_generateRandom, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerListener(String refNum, OnSignListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(refNum);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

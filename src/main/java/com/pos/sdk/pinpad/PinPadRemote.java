package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the built-in PIN pad: key loading, key check values, data encryption, MACs
 * and PIN entry. KeyManagerImpl is its client.
 */
public interface PinPadRemote extends IInterface {
    boolean checkSignature(byte tekId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean verifyMacResult(byte mode, byte tekId, byte tmkId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean checkMac(byte keyType, byte[] data, byte keyId, byte tmkId) throws RemoteException;

    boolean compareMac(byte keyType, byte tmkId, byte tekId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean checkKeyData(byte[] data, byte tmkId) throws RemoteException;

    void startPinEntry(PinPadConfig config, PinPadPinCallback callback) throws RemoteException;

    byte[] encryptPin(PinPadInfo request) throws RemoteException;

    void startPinEntryWithTimeout(PinPadConfig config, PinPadPinCallback callback, int timeout) throws RemoteException;

    byte[] encryptData(boolean isEncrypt, byte keyIndex, byte[] data, byte[] iv) throws RemoteException;

    byte[] decryptData(boolean isEncrypt, byte keyIndex, byte[] data, byte[] iv) throws RemoteException;

    boolean isKeyLoaded(byte index) throws RemoteException;

    boolean setKeypadEnabled(boolean enabled) throws RemoteException;

    void reset() throws RemoteException;

    void initialize() throws RemoteException;

    byte[] getPinData() throws RemoteException;

    byte[] getKeyCheckValue(byte version, byte keyType, byte index) throws RemoteException;

    void setDebugMode(boolean enabled) throws RemoteException;

    byte[] calculateMac(boolean isSm, byte index, byte[] data) throws RemoteException;

    byte[] generateMac(boolean isSm, byte index, byte[] data) throws RemoteException;

    abstract class PinPadStub extends Binder implements PinPadRemote {
        private static final String DESCRIPTOR = "com.pos.sdk.pinpad.IPinPad";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_checkSignature = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_verifyMacResult = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_checkMac = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_compareMac = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkKeyData = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_startPinEntry = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_encryptPin = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_startPinEntryWithTimeout = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_encryptData = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_decryptData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isKeyLoaded = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setKeypadEnabled = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_initialize = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getPinData = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getKeyCheckValue = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setDebugMode = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_calculateMac = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_generateMac = IBinder.FIRST_CALL_TRANSACTION + 18;

        public PinPadStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static PinPadRemote asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof PinPadRemote) {
                return (PinPadRemote) iInterface;
            }
            return new PinPadRemoteProxy(binder);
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
                case TRANSACTION_checkSignature: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte tekId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] checkValue = _data.createByteArray();
                    boolean _result = checkSignature(tekId, data, checkValue);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifyMacResult: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte mode = _data.readByte();
                    byte tekId = _data.readByte();
                    byte tmkId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] checkValue = _data.createByteArray();
                    boolean _result = verifyMacResult(mode, tekId, tmkId, data, checkValue);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkMac: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte keyType = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte keyId = _data.readByte();
                    byte tmkId = _data.readByte();
                    boolean _result = checkMac(keyType, data, keyId, tmkId);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_compareMac: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte keyType = _data.readByte();
                    byte tmkId = _data.readByte();
                    byte tekId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] checkValue = _data.createByteArray();
                    boolean _result = compareMac(keyType, tmkId, tekId, data, checkValue);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkKeyData: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] data = _data.createByteArray();
                    byte tmkId = _data.readByte();
                    boolean _result = checkKeyData(data, tmkId);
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
                case TRANSACTION_encryptPin: {
                    _data.enforceInterface(DESCRIPTOR);
                    PinPadInfo request = _data.readInt() != 0 ? PinPadInfo.CREATOR.createFromParcel(_data) : null;
                    byte[] _result = encryptPin(request);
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
                    boolean isEncrypt = _data.readInt() != 0;
                    byte keyIndex = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] iv = _data.createByteArray();
                    byte[] _result = encryptData(isEncrypt, keyIndex, data, iv);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_decryptData: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean isEncrypt = _data.readInt() != 0;
                    byte keyIndex = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] iv = _data.createByteArray();
                    byte[] _result = decryptData(isEncrypt, keyIndex, data, iv);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_isKeyLoaded: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte index = _data.readByte();
                    boolean _result = isKeyLoaded(index);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setKeypadEnabled: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enabled = _data.readInt() != 0;
                    boolean _result = setKeypadEnabled(enabled);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_reset: {
                    _data.enforceInterface(DESCRIPTOR);
                    reset();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initialize: {
                    _data.enforceInterface(DESCRIPTOR);
                    initialize();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPinData: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] _result = getPinData();
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getKeyCheckValue: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte version = _data.readByte();
                    byte keyType = _data.readByte();
                    byte index = _data.readByte();
                    byte[] _result = getKeyCheckValue(version, keyType, index);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_setDebugMode: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enabled = _data.readInt() != 0;
                    setDebugMode(enabled);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_calculateMac: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean isSm = _data.readInt() != 0;
                    byte index = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] _result = calculateMac(isSm, index, data);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_generateMac: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean isSm = _data.readInt() != 0;
                    byte index = _data.readByte();
                    byte[] data = _data.createByteArray();
                    byte[] _result = generateMac(isSm, index, data);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class PinPadRemoteProxy implements PinPadRemote {
            private final IBinder remote;

            PinPadRemoteProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean checkSignature(byte tekId, byte[] data, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(tekId);
                    _data.writeByteArray(data);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_checkSignature, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyMacResult(byte mode, byte tekId, byte tmkId, byte[] data, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(mode);
                    _data.writeByte(tekId);
                    _data.writeByte(tmkId);
                    _data.writeByteArray(data);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_verifyMacResult, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkMac(byte keyType, byte[] data, byte keyId, byte tmkId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(keyType);
                    _data.writeByteArray(data);
                    _data.writeByte(keyId);
                    _data.writeByte(tmkId);
                    remote.transact(TRANSACTION_checkMac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean compareMac(byte keyType, byte tmkId, byte tekId, byte[] data, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(keyType);
                    _data.writeByte(tmkId);
                    _data.writeByte(tekId);
                    _data.writeByteArray(data);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_compareMac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkKeyData(byte[] data, byte tmkId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeByte(tmkId);
                    remote.transact(TRANSACTION_checkKeyData, _data, _reply, 0);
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
            public byte[] encryptPin(PinPadInfo request) throws RemoteException {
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
                    remote.transact(TRANSACTION_encryptPin, _data, _reply, 0);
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
            public byte[] encryptData(boolean isEncrypt, byte keyIndex, byte[] data, byte[] iv) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isEncrypt ? 1 : 0);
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
            public byte[] decryptData(boolean isEncrypt, byte keyIndex, byte[] data, byte[] iv) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isEncrypt ? 1 : 0);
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
            public boolean isKeyLoaded(byte index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(index);
                    remote.transact(TRANSACTION_isKeyLoaded, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setKeypadEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setKeypadEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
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

            @Override
            public void initialize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_initialize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getPinData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPinData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getKeyCheckValue(byte version, byte keyType, byte index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(version);
                    _data.writeByte(keyType);
                    _data.writeByte(index);
                    remote.transact(TRANSACTION_getKeyCheckValue, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDebugMode(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    remote.transact(TRANSACTION_setDebugMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] calculateMac(boolean isSm, byte index, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSm ? 1 : 0);
                    _data.writeByte(index);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_calculateMac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] generateMac(boolean isSm, byte index, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSm ? 1 : 0);
                    _data.writeByte(index);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_generateMac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

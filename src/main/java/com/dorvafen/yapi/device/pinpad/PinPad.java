package com.dorvafen.yapi.device.pinpad;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The secure PIN pad of the device: key store (KEK, master keys, work keys under a master key),
 * ciphers and MACs with the stored keys, and the PIN entry that returns the encrypted PIN block.
 * Key types of a work key: 0 PIN, 1 MAC, 2 data.
 */
public interface PinPad extends IInterface {
    int getKeyStatus(int keyIndex) throws RemoteException;

    boolean format() throws RemoteException;

    int getDeviceInfo(int keyIndex, boolean increase) throws RemoteException;

    int verifySignature(int keyIndex, byte[] key, byte[] checkValue) throws RemoteException;

    int verifyMac(int keyIndex, byte[] key, byte[] checkValue, int kekIndex) throws RemoteException;

    int computeMac(int masterIndex, int keyType, byte[] key, int length) throws RemoteException;

    int loadDataKey(int keyIndex, int mode, byte[] key, int length) throws RemoteException;

    CheckKeyObj getKey(PinKeyType keyType, int keyIndex) throws RemoteException;

    byte[] generateMac(DesCipherParams params) throws RemoteException;

    byte[] getPinBlock(int masterIndex, int keyType, int algorithm, byte[] data, Bundle extra) throws RemoteException;

    byte[] calculateData(int keyIndex, byte[] data, int length, int algorithm, int mode) throws RemoteException;

    int calculatePinBlock(int mode, int keyType, int masterIndex, byte[] pan, byte[] pin, byte[] out) throws RemoteException;

    void setTimeOut(int seconds) throws RemoteException;

    void setSupportPinLen(int[] lengths) throws RemoteException;

    void inputOnlinePin(Bundle param, byte[] pan, int masterIndex, int mode, PinPadInputListener listener) throws RemoteException;

    void cancelInput() throws RemoteException;

    abstract class Stub extends Binder implements PinPad {
        private static final String DESCRIPTOR = "com.dorvafen.yapi.device.pinpad.PinPad";

        static final int TRANSACTION_getKeyStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_format = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getDeviceInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_verifySignature = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_verifyMac = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_computeMac = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_loadDataKey = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getKey = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_generateMac = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getPinBlock = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_calculateData = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_calculatePinBlock = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setTimeOut = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setSupportPinLen = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_inputOnlinePin = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_cancelInput = (IBinder.FIRST_CALL_TRANSACTION + 15);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process gives back its own object; any other is wrapped in a proxy.
         */
        public static PinPad asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof PinPad) {
                return (PinPad) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getKeyStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _result = this.getKeyStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_format: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.format();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    boolean _arg1 = data.readInt() != 0;
                    int _result = this.getDeviceInfo(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_verifySignature: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    byte[] _arg2 = data.createByteArray();
                    int _result = this.verifySignature(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_verifyMac: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    byte[] _arg2 = data.createByteArray();
                    int _arg3 = data.readInt();
                    int _result = this.verifyMac(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_computeMac: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    byte[] _arg2 = data.createByteArray();
                    int _arg3 = data.readInt();
                    int _result = this.computeMac(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_loadDataKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    byte[] _arg2 = data.createByteArray();
                    int _arg3 = data.readInt();
                    int _result = this.loadDataKey(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getKey: {
                    data.enforceInterface(DESCRIPTOR);
                    PinKeyType _arg0 = data.readInt() != 0 ? PinKeyType.CREATOR.createFromParcel(data) : null;
                    int _arg1 = data.readInt();
                    CheckKeyObj _result = this.getKey(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_generateMac: {
                    data.enforceInterface(DESCRIPTOR);
                    DesCipherParams _arg0 = data.readInt() != 0 ? DesCipherParams.CREATOR.createFromParcel(data) : null;
                    byte[] _result = this.generateMac(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getPinBlock: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    byte[] _arg3 = data.createByteArray();
                    Bundle _arg4 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    byte[] _result = this.getPinBlock(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_calculateData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    byte[] _result = this.calculateData(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_calculatePinBlock: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _arg2 = data.readInt();
                    byte[] _arg3 = data.createByteArray();
                    byte[] _arg4 = data.createByteArray();
                    byte[] _arg5 = data.createByteArray();
                    int _result = this.calculatePinBlock(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg5);
                    return true;
                }
                case TRANSACTION_setTimeOut: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setTimeOut(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSupportPinLen: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _arg0 = data.createIntArray();
                    this.setSupportPinLen(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_inputOnlinePin: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    byte[] _arg1 = data.createByteArray();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    PinPadInputListener _arg4 = PinPadInputListener.PinPadInputListenerStub.asInterface(data.readStrongBinder());
                    this.inputOnlinePin(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelInput: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelInput();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PinPad {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getKeyStatus(int keyIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    remote.transact(TRANSACTION_getKeyStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean format() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_format, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getDeviceInfo(int keyIndex, boolean increase) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    _data.writeInt(increase ? 1 : 0);
                    remote.transact(TRANSACTION_getDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int verifySignature(int keyIndex, byte[] key, byte[] checkValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    _data.writeByteArray(key);
                    _data.writeByteArray(checkValue);
                    remote.transact(TRANSACTION_verifySignature, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int verifyMac(int keyIndex, byte[] key, byte[] checkValue, int kekIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    _data.writeByteArray(key);
                    _data.writeByteArray(checkValue);
                    _data.writeInt(kekIndex);
                    remote.transact(TRANSACTION_verifyMac, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int computeMac(int masterIndex, int keyType, byte[] key, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(masterIndex);
                    _data.writeInt(keyType);
                    _data.writeByteArray(key);
                    _data.writeInt(length);
                    remote.transact(TRANSACTION_computeMac, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int loadDataKey(int keyIndex, int mode, byte[] key, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    _data.writeInt(mode);
                    _data.writeByteArray(key);
                    _data.writeInt(length);
                    remote.transact(TRANSACTION_loadDataKey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public CheckKeyObj getKey(PinKeyType keyType, int keyIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CheckKeyObj _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (keyType != null) {
                        _data.writeInt(1);
                        keyType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(keyIndex);
                    remote.transact(TRANSACTION_getKey, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? CheckKeyObj.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] generateMac(DesCipherParams params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_generateMac, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getPinBlock(int masterIndex, int keyType, int algorithm, byte[] data, Bundle extra) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(masterIndex);
                    _data.writeInt(keyType);
                    _data.writeInt(algorithm);
                    _data.writeByteArray(data);
                    if (extra != null) {
                        _data.writeInt(1);
                        extra.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getPinBlock, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] calculateData(int keyIndex, byte[] data, int length, int algorithm, int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keyIndex);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    _data.writeInt(algorithm);
                    _data.writeInt(mode);
                    remote.transact(TRANSACTION_calculateData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int calculatePinBlock(int mode, int keyType, int masterIndex, byte[] pan, byte[] pin, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(keyType);
                    _data.writeInt(masterIndex);
                    _data.writeByteArray(pan);
                    _data.writeByteArray(pin);
                    _data.writeByteArray(out);
                    remote.transact(TRANSACTION_calculatePinBlock, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setTimeOut(int seconds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(seconds);
                    remote.transact(TRANSACTION_setTimeOut, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSupportPinLen(int[] lengths) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeIntArray(lengths);
                    remote.transact(TRANSACTION_setSupportPinLen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void inputOnlinePin(Bundle param, byte[] pan, int masterIndex, int mode, PinPadInputListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pan);
                    _data.writeInt(masterIndex);
                    _data.writeInt(mode);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_inputOnlinePin, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelInput() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_cancelInput, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

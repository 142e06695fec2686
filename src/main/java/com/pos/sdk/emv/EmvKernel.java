package com.pos.sdk.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.pos.sdk.pinpad.PinPadConfig;
import com.pos.sdk.pinpad.PinPadPinCallback;
import java.util.List;

/**
 * Binder interface of the EMV kernel. EmvKernelManager is its client.
 */
public interface EmvKernel extends IInterface {
    void startTransaction(boolean startIcc, boolean startRf, boolean startMsr, long timeout, CheckCardListener listener) throws RemoteException;

    void abort() throws RemoteException;

    void initialize(EmvTransType transType, EmvTransParam transParam, EmvKernelListener listener) throws RemoteException;

    void reset() throws RemoteException;

    boolean isReady() throws RemoteException;

    byte[] getTagValues(String[] tagIds) throws RemoteException;

    boolean setTagData(byte tagId, byte[] data) throws RemoteException;

    boolean verifyData(byte[] data) throws RemoteException;

    boolean selectAid(String amount) throws RemoteException;

    boolean setOption(int mask) throws RemoteException;

    boolean checkMode(int option) throws RemoteException;

    boolean checkFlag(byte keyIndex) throws RemoteException;

    boolean setForceOnline(boolean enforce) throws RemoteException;

    boolean setSkipCvm(boolean mask) throws RemoteException;

    boolean setDataOption(boolean enable, byte[] data) throws RemoteException;

    boolean setPartialAuth(boolean enable) throws RemoteException;

    boolean setBypassFlag(boolean enable) throws RemoteException;

    boolean setTerminalInfo(boolean limited, String hexString, String enable) throws RemoteException;

    boolean setEnabled(boolean enable) throws RemoteException;

    boolean setTestMode(boolean enable) throws RemoteException;

    boolean setConfigData(boolean enable, byte[] data) throws RemoteException;

    boolean setExtraData(byte index, byte[] data) throws RemoteException;

    boolean registerCard(EmvParamsOption option, String hexString) throws RemoteException;

    boolean unregisterCard(EmvParamsOption option, String hexString) throws RemoteException;

    List<String> getAidList() throws RemoteException;

    List<String> getCapkList() throws RemoteException;

    boolean authenticate(EmvParamsOption option, EmvKernelData kernelData) throws RemoteException;

    EmvKernelData getTransactionResult(byte[] tlv) throws RemoteException;

    void setPinpad(PinPadConfig config, PinPadPinCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements EmvKernel {
        private static final String DESCRIPTOR = "com.pos.sdk.emv.IEmvKernel";

        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order; the proxy and onTransact
         * share them.
         */
        static final int TRANSACTION_startTransaction = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_abort = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_initialize = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_isReady = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getTagValues = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setTagData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_verifyData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_selectAid = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_checkMode = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_checkFlag = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setForceOnline = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setSkipCvm = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_setDataOption = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setPartialAuth = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_setBypassFlag = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setTerminalInfo = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_setTestMode = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setConfigData = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_setExtraData = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_registerCard = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_unregisterCard = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_getAidList = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getCapkList = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_authenticate = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getTransactionResult = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setPinpad = IBinder.FIRST_CALL_TRANSACTION + 28;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a proxy.
         */
        public static EmvKernel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof EmvKernel) {
                return (EmvKernel) iInterface;
            }
            return new EmvKernelProxy(binder);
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
                case TRANSACTION_startTransaction: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean startIcc = _data.readInt() != 0;
                    boolean startRf = _data.readInt() != 0;
                    boolean startMsr = _data.readInt() != 0;
                    long timeout = _data.readLong();
                    CheckCardListener listener = CheckCardListener.CheckCardListenerStub.asInterface(_data.readStrongBinder());
                    startTransaction(startIcc, startRf, startMsr, timeout, listener);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_abort: {
                    _data.enforceInterface(DESCRIPTOR);
                    abort();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_initialize: {
                    _data.enforceInterface(DESCRIPTOR);
                    EmvTransType transType = _data.readInt() != 0 ? EmvTransType.CREATOR.createFromParcel(_data) : null;
                    EmvTransParam transParam = _data.readInt() != 0 ? EmvTransParam.CREATOR.createFromParcel(_data) : null;
                    EmvKernelListener listener = EmvKernelListener.Stub.asInterface(_data.readStrongBinder());
                    initialize(transType, transParam, listener);
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reset: {
                    _data.enforceInterface(DESCRIPTOR);
                    reset();
                    _reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean _result = isReady();
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTagValues: {
                    _data.enforceInterface(DESCRIPTOR);
                    String[] tagIds = _data.createStringArray();
                    byte[] _result = getTagValues(tagIds);
                    _reply.writeNoException();
                    _reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_setTagData: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte tagId = _data.readByte();
                    byte[] data = _data.createByteArray();
                    boolean _result = setTagData(tagId, data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_verifyData: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] data = _data.createByteArray();
                    boolean _result = verifyData(data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_selectAid: {
                    _data.enforceInterface(DESCRIPTOR);
                    String amount = _data.readString();
                    boolean _result = selectAid(amount);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setOption: {
                    _data.enforceInterface(DESCRIPTOR);
                    int mask = _data.readInt();
                    boolean _result = setOption(mask);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkMode: {
                    _data.enforceInterface(DESCRIPTOR);
                    int option = _data.readInt();
                    boolean _result = checkMode(option);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkFlag: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte keyIndex = _data.readByte();
                    boolean _result = checkFlag(keyIndex);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setForceOnline: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enforce = _data.readInt() != 0;
                    boolean _result = setForceOnline(enforce);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSkipCvm: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean mask = _data.readInt() != 0;
                    boolean _result = setSkipCvm(mask);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setDataOption: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enable = _data.readInt() != 0;
                    byte[] data = _data.createByteArray();
                    boolean _result = setDataOption(enable, data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPartialAuth: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enable = _data.readInt() != 0;
                    boolean _result = setPartialAuth(enable);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setBypassFlag: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enable = _data.readInt() != 0;
                    boolean _result = setBypassFlag(enable);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTerminalInfo: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean limited = _data.readInt() != 0;
                    String hexString = _data.readString();
                    String enable = _data.readString();
                    boolean _result = setTerminalInfo(limited, hexString, enable);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enable = _data.readInt() != 0;
                    boolean _result = setEnabled(enable);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTestMode: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enable = _data.readInt() != 0;
                    boolean _result = setTestMode(enable);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setConfigData: {
                    _data.enforceInterface(DESCRIPTOR);
                    boolean enable = _data.readInt() != 0;
                    byte[] data = _data.createByteArray();
                    boolean _result = setConfigData(enable, data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setExtraData: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte index = _data.readByte();
                    byte[] data = _data.createByteArray();
                    boolean _result = setExtraData(index, data);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCard: {
                    _data.enforceInterface(DESCRIPTOR);
                    EmvParamsOption option = _data.readInt() != 0 ? EmvParamsOption.CREATOR.createFromParcel(_data) : null;
                    String hexString = _data.readString();
                    boolean _result = registerCard(option, hexString);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCard: {
                    _data.enforceInterface(DESCRIPTOR);
                    EmvParamsOption option = _data.readInt() != 0 ? EmvParamsOption.CREATOR.createFromParcel(_data) : null;
                    String hexString = _data.readString();
                    boolean _result = unregisterCard(option, hexString);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAidList: {
                    _data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getAidList();
                    _reply.writeNoException();
                    _reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getCapkList: {
                    _data.enforceInterface(DESCRIPTOR);
                    List<String> _result = getCapkList();
                    _reply.writeNoException();
                    _reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_authenticate: {
                    _data.enforceInterface(DESCRIPTOR);
                    EmvParamsOption option = _data.readInt() != 0 ? EmvParamsOption.CREATOR.createFromParcel(_data) : null;
                    EmvKernelData kernelData = _data.readInt() != 0 ? EmvKernelData.CREATOR.createFromParcel(_data) : null;
                    boolean _result = authenticate(option, kernelData);
                    _reply.writeNoException();
                    _reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTransactionResult: {
                    _data.enforceInterface(DESCRIPTOR);
                    byte[] tlv = _data.createByteArray();
                    EmvKernelData _result = getTransactionResult(tlv);
                    _reply.writeNoException();
                    if (_result != null) {
                        _reply.writeInt(1);
                        _result.writeToParcel(_reply, 0);
                    } else {
                        _reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setPinpad: {
                    _data.enforceInterface(DESCRIPTOR);
                    PinPadConfig config = _data.readInt() != 0 ? PinPadConfig.CREATOR.createFromParcel(_data) : null;
                    PinPadPinCallback callback = PinPadPinCallback.PinPadPinCallbackStub.asInterface(_data.readStrongBinder());
                    setPinpad(config, callback);
                    _reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(_code, _data, _reply, _flags);
            }
        }

        private static class EmvKernelProxy implements EmvKernel {
            private final IBinder remote;

            EmvKernelProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startTransaction(boolean startIcc, boolean startRf, boolean startMsr, long timeout, CheckCardListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(startIcc ? 1 : 0);
                    _data.writeInt(startRf ? 1 : 0);
                    _data.writeInt(startMsr ? 1 : 0);
                    _data.writeLong(timeout);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startTransaction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void abort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_abort, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void initialize(EmvTransType transType, EmvTransParam transParam, EmvKernelListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (transType != null) {
                        _data.writeInt(1);
                        transType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (transParam != null) {
                        _data.writeInt(1);
                        transParam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_initialize, _data, _reply, 0);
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
            public byte[] getTagValues(String[] tagIds) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(tagIds);
                    remote.transact(TRANSACTION_getTagValues, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setTagData(byte tagId, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(tagId);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_setTagData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean verifyData(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_verifyData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean selectAid(String amount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(amount);
                    remote.transact(TRANSACTION_selectAid, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setOption(int mask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mask);
                    remote.transact(TRANSACTION_setOption, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkMode(int option) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(option);
                    remote.transact(TRANSACTION_checkMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkFlag(byte keyIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(keyIndex);
                    remote.transact(TRANSACTION_checkFlag, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setForceOnline(boolean enforce) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enforce ? 1 : 0);
                    remote.transact(TRANSACTION_setForceOnline, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setSkipCvm(boolean mask) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mask ? 1 : 0);
                    remote.transact(TRANSACTION_setSkipCvm, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setDataOption(boolean enable, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_setDataOption, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setPartialAuth(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_setPartialAuth, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setBypassFlag(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_setBypassFlag, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setTerminalInfo(boolean limited, String hexString, String enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(limited ? 1 : 0);
                    _data.writeString(hexString);
                    _data.writeString(enable);
                    remote.transact(TRANSACTION_setTerminalInfo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setEnabled(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_setEnabled, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setTestMode(boolean enable) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    remote.transact(TRANSACTION_setTestMode, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setConfigData(boolean enable, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(enable ? 1 : 0);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_setConfigData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean setExtraData(byte index, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByte(index);
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_setExtraData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCard(EmvParamsOption option, String hexString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(hexString);
                    remote.transact(TRANSACTION_registerCard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean unregisterCard(EmvParamsOption option, String hexString) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(hexString);
                    remote.transact(TRANSACTION_unregisterCard, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAidList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getAidList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getCapkList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCapkList, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean authenticate(EmvParamsOption option, EmvKernelData kernelData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (option != null) {
                        _data.writeInt(1);
                        option.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (kernelData != null) {
                        _data.writeInt(1);
                        kernelData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_authenticate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public EmvKernelData getTransactionResult(byte[] tlv) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(tlv);
                    remote.transact(TRANSACTION_getTransactionResult, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0 ? EmvKernelData.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPinpad(PinPadConfig config, PinPadPinCallback callback) throws RemoteException {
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
                    remote.transact(TRANSACTION_setPinpad, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

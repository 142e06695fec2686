/*
 * Carries calls for an EMV kernel service across the Android Binder boundary, so a client in one
 * process can drive a kernel in another. A caller gets an EMVOpt from EMVOptStub.asInterface: in
 * the same process this is the local object itself, and across processes it is an EMVOptProxy. The
 * proxy packs each call's arguments into a Parcel under a numeric transaction code.
 * EMVOptStub.onTransact unpacks them in the same order, calls the concrete implementation and
 * writes the result back. If the remote side does not handle a code, the proxy can send the call
 * to a process-wide default implementation. EMVOptDefault is a do-nothing implementation suited to
 * that role.
 */
package com.sunmi.pay.hardware.aidl.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.bean.EMVConfig;
import com.sunmi.pay.hardware.aidl.bean.EMVParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The methods return int status or result codes chosen by the implementation, and every method can
 * throw RemoteException when the call crosses processes. Byte arrays and lists passed by a client
 * may be changed in place by some calls (processData, processBlock, listTags). This happens
 * because the proxy copies reply data back into the caller's objects.
 */
public interface EMVOpt extends IInterface {

    int getTagData(int tagLabel, String tag) throws RemoteException;

    int getTagLength(int tagLabel, String tag) throws RemoteException;

    int checkTags(List<String> tags) throws RemoteException;

    int loadTags(List<String> tags) throws RemoteException;

    int initKernel() throws RemoteException;

    int setConfig(EMVConfig config) throws RemoteException;

    int getVersion() throws RemoteException;

    void setCallback(EMVListener listener) throws RemoteException;

    int processData(String[] dataIn, byte[] dataOut) throws RemoteException;

    int processBlock(int bytesIn, byte[] iData, int cmd, byte[] oData) throws RemoteException;

    int listTags(int mode, List<String> tagBuf) throws RemoteException;

    void setOption(int what, int value) throws RemoteException;

    int setEmvParam(int mode, EMVParam param) throws RemoteException;

    int verifyData(byte[] cmd) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * Receiving side of the interface. A concrete service subclasses this and implements the
     * EMVOpt methods; Binder then sends incoming transactions to onTransact, which decodes them
     * and calls those methods. The same class also holds the static asInterface factory and the
     * default-implementation registry that the proxy uses.
     */
    abstract class EMVOptStub extends Binder implements EMVOpt {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface in
         * every stub case, so both sides must use this exact string. It is also the key under
         * which attachInterface registers a local object for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.emv.EMVOpt";

        /**
         * Transaction codes 1 to 15, one per method. The proxy and onTransact must agree on every
         * value, so renumbering one side alone would send calls to the wrong method.
         */
        static final int TRANSACTION_getTagData = 1;

        static final int TRANSACTION_getTagLength = 2;

        static final int TRANSACTION_checkTags = 3;

        static final int TRANSACTION_loadTags = 4;

        static final int TRANSACTION_initKernel = 5;

        static final int TRANSACTION_setConfig = 6;

        static final int TRANSACTION_getVersion = 7;

        static final int TRANSACTION_setCallback = 8;

        static final int TRANSACTION_processData = 9;

        static final int TRANSACTION_processBlock = 10;

        static final int TRANSACTION_listTags = 11;

        static final int TRANSACTION_setOption = 12;

        static final int TRANSACTION_setEmvParam = 13;

        static final int TRANSACTION_verifyData = 14;

        static final int TRANSACTION_reset = 15;

        private static class EMVOptProxy implements EMVOpt {
            private IBinder mRemote;

            EMVOptProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getTagData(int tagLabel, String tag) throws RemoteException {
                // Both parcels come from the Parcel pool and go back to it in the finally block,
                // so they are released even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tagLabel);
                    _data.writeString(tag);
                    // Flag 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact has filled _reply.
                    boolean _status = mRemote.transact(TRANSACTION_getTagData, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default was registered through setDefaultImpl, is the
                    // call handed to that default instead of reading an empty reply.
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().getTagData(tagLabel, tag);
                    }
                    // Rethrows an exception the remote side reported. The reply starts with an
                    // exception header (writeNoException on success), so it must be read before
                    // the result int.
                    _reply.readException();
                    // The reply carries only this int after the exception header, so the caller
                    // gets the status code and nothing else from this call.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTagLength(int tagLabel, String tag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(tagLabel);
                    _data.writeString(tag);
                    // Same packing as getTagData: the label int first, then the tag string,
                    // matching the read order in the stub's getTagLength case.
                    boolean _status = mRemote.transact(TRANSACTION_getTagLength, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().getTagLength(tagLabel, tag);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int checkTags(List<String> tags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list as a count followed by its strings. The stub rebuilds it as
                    // a fresh ArrayList, so changes made on the remote side never reach the
                    // caller's list.
                    _data.writeStringList(tags);
                    boolean _status = mRemote.transact(TRANSACTION_checkTags, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().checkTags(tags);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int loadTags(List<String> tags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(tags);
                    boolean _status = mRemote.transact(TRANSACTION_loadTags, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().loadTags(tags);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int initKernel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments follow the token; the stub case only checks the token before
                    // calling initKernel.
                    boolean _status = mRemote.transact(TRANSACTION_initKernel, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().initKernel();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setConfig(EMVConfig config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 or 0 tells the stub whether an EMVConfig body follows. A null
                    // config therefore arrives as null on the remote side instead of as an empty
                    // object.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_setConfig, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().setConfig(config);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Two-way call with no arguments; the version is the single int in the reply.
                    boolean _status = mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().getVersion();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCallback(EMVListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, and the stub's
                    // EMVListener.Stub.asInterface gets null for it. A non-null listener is sent
                    // as its binder, so the service can call back into this process.
                    IBinder _b = null;
                    if (listener != null)
                        _b = listener.asBinder();
                    _data.writeStrongBinder(_b);
                    // Flag 1 makes the call one-way: there is no reply parcel, transact returns
                    // without waiting for the service, and any exception thrown by the remote
                    // setCallback is not reported back here.
                    boolean _status = mRemote.transact(TRANSACTION_setCallback, _data, null, 1);
                    // Mirrors the two-way fallback: it returns at once unless transact failed and
                    // a default implementation exists.
                    if (_status || EMVOptStub.getDefaultImpl() == null)
                        return;
                    EMVOptStub.getDefaultImpl().setCallback(listener);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int processData(String[] dataIn, byte[] dataOut) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(dataIn);
                    // dataOut is sent with its current contents so the remote side gets an array
                    // of the same length to fill.
                    _data.writeByteArray(dataOut);
                    boolean _status = mRemote.transact(TRANSACTION_processData, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().processData(dataIn, dataOut);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Copies the returned bytes into the caller's own dataOut array. The stub
                    // writes back an array of the length it received, so the sizes line up when
                    // both sides follow this interface.
                    _reply.readByteArray(dataOut);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int processBlock(int bytesIn, byte[] iData, int cmd, byte[] oData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bytesIn);
                    // Both byte arrays are in-out. Each is sent now and copied back after the
                    // call, so the caller sees any changes the service makes to iData as well as
                    // oData.
                    _data.writeByteArray(iData);
                    _data.writeInt(cmd);
                    _data.writeByteArray(oData);
                    boolean _status = mRemote.transact(TRANSACTION_processBlock, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().processBlock(bytesIn, iData, cmd, oData);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Reads back iData and then oData, the same order in which the stub's
                    // processBlock case writes them. Swapping either side would put the bytes in
                    // the wrong array.
                    _reply.readByteArray(iData);
                    _reply.readByteArray(oData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int listTags(int mode, List<String> tagBuf) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the mode is sent; tagBuf is an output buffer whose current contents are
                    // ignored.
                    _data.writeInt(mode);
                    boolean _status = mRemote.transact(TRANSACTION_listTags, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().listTags(mode, tagBuf);
                    }
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Fills the caller's tagBuf with the strings the service put into the fresh
                    // list the stub created.
                    _reply.readStringList(tagBuf);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOption(int what, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(what);
                    _data.writeInt(value);
                    // One-way like setCallback: the option is queued for the service and no status
                    // or exception comes back.
                    boolean _status = mRemote.transact(TRANSACTION_setOption, _data, null, 1);
                    if (_status || EMVOptStub.getDefaultImpl() == null)
                        return;
                    EMVOptStub.getDefaultImpl().setOption(what, value);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public int setEmvParam(int mode, EMVParam param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    // The mode goes first, then the 1 or 0 null marker and, if present, the
                    // EMVParam body, matching the stub's read order.
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(TRANSACTION_setEmvParam, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().setEmvParam(mode, param);
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int verifyData(byte[] cmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is written with a negative length marker, and the stub's
                    // createByteArray turns that back into null.
                    _data.writeByteArray(cmd);
                    boolean _status = mRemote.transact(TRANSACTION_verifyData, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        return EMVOptStub.getDefaultImpl().verifyData(cmd);
                    }
                    _reply.readException();
                    return _reply.readInt();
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
                    // reset returns nothing, but it still uses flag 0 and a reply parcel, so the
                    // caller waits for the service to finish and sees its exceptions.
                    boolean _status = mRemote.transact(TRANSACTION_reset, _data, _reply, 0);
                    if (!_status && EMVOptStub.getDefaultImpl() != null) {
                        // The void default is called and the method returns, skipping
                        // readException on a reply that transact never filled.
                        EMVOptStub.getDefaultImpl().reset();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Process-wide fallback shared by every proxy instance. It is set at most once through
             * EMVOptStub.setDefaultImpl and read through getDefaultImpl.
             */
            public static EMVOpt sDefaultImpl;
        }

        /**
         * Registers this object under DESCRIPTOR. asInterface in the same process then finds it
         * through queryLocalInterface and calls it directly, without marshalling.
         */
        public EMVOptStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Accepts only the first non-null implementation. Later calls, or a call with null, leave
         * the stored one unchanged and return false.
         */
        public static boolean setDefaultImpl(EMVOpt impl) {
            if (EMVOpt.EMVOptStub.EMVOptProxy.sDefaultImpl == null && impl != null) {
                EMVOpt.EMVOptStub.EMVOptProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static EMVOpt getDefaultImpl() {
            return EMVOpt.EMVOptStub.EMVOptProxy.sDefaultImpl;
        }

        /**
         * A null binder gives null. A binder whose local interface is an EMVOpt in this process is
         * returned as is. Anything else, such as a binder from another process, is wrapped in a
         * new EMVOptProxy.
         */
        public static EMVOpt asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof EMVOpt)
                return (EMVOpt) iInterface;
            return new EMVOpt.EMVOptStub.EMVOptProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads the arguments in exactly the order the matching proxy method wrote
            // them, calls the implementation and writes the reply. Returning true tells Binder
            // that the code was handled.
            switch (code) {
                default:
                    // Codes not listed are passed to Binder's own handling; if that returns false,
                    // the calling proxy's transact sees false and may use the default
                    // implementation.
                    return super.onTransact(code, data, reply, flags);
                case TRANSACTION_verifyData: {
                    // Checks that the incoming parcel starts with this interface's token before
                    // any argument is read. Binder's enforceInterface throws when the token does
                    // not match.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _result = verifyData(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_initKernel: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = initKernel();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // reset has no result, so the reply holds only the exception header, which is what
                // the proxy's readException expects.
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written because the proxy sends this call one-way with no reply
                    // parcel.
                    EMVListener _arg02 = EMVListener.Stub.asInterface(data.readStrongBinder());
                    setCallback(_arg02);
                    return true;
                }
                case TRANSACTION_checkTags: {
                    data.enforceInterface(DESCRIPTOR);
                    ArrayList<String> _arg03 = data.createStringArrayList();
                    int _result = checkTags(_arg03);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setOption: {
                    data.enforceInterface(DESCRIPTOR);
                    // One-way like setCallback, so the two ints are read and nothing is written
                    // back.
                    int _arg03 = data.readInt();
                    int _arg1 = data.readInt();
                    setOption(_arg03, _arg1);
                    return true;
                }
                case TRANSACTION_loadTags: {
                    data.enforceInterface(DESCRIPTOR);
                    ArrayList<String> _arg04 = data.createStringArrayList();
                    int _result = loadTags(_arg04);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getTagLength: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = getTagLength(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getTagData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    int _result = getTagData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_listTags: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg06 = data.readInt();
                    // The proxy sends no list for listTags, so the service fills a new empty list.
                    // After the status int, the list is written back for the proxy to copy into
                    // the caller's tagBuf.
                    ArrayList<String> _arg05 = new ArrayList<>();
                    int _result = listTags(_arg06, _arg05);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeStringList(_arg05);
                    return true;
                }
                case TRANSACTION_setConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    EMVConfig _arg0 = null;
                    // The 1 or 0 marker from the proxy decides whether an EMVConfig body follows;
                    // with 0, setConfig receives null.
                    if (data.readInt() != 0) {
                        _arg0 = EMVConfig.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = setConfig(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processData: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] _arg07 = data.createStringArray();
                    // The received array keeps the length the client sent. After the call it is
                    // written back whole, following the result, for the proxy to copy into the
                    // caller's dataOut.
                    byte[] _arg12 = data.createByteArray();
                    int _result = processData(_arg07, _arg12);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg12);
                    return true;
                }
                case TRANSACTION_processBlock: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg08 = data.readInt();
                    byte[] _arg13 = data.createByteArray();
                    int _arg2 = data.readInt();
                    byte[] _arg3 = data.createByteArray();
                    int _result = processBlock(_arg08, _arg13, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Written in the same order as the proxy reads them: the result, then the
                    // first array, then the second.
                    reply.writeByteArray(_arg13);
                    reply.writeByteArray(_arg3);
                    return true;
                }
                case TRANSACTION_setEmvParam: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg09 = data.readInt();
                    EMVParam _arg14 = null;
                    // Read after the mode int because the proxy wrote the mode before the null
                    // marker.
                    if (data.readInt() != 0) {
                        _arg14 = EMVParam.CREATOR.createFromParcel(data);
                    } else {
                        _arg14 = null;
                    }
                    int _result = setEmvParam(_arg09, _arg14);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                // This label has no statements and every other case returns, so only this code
                // reaches the lines after the switch.
                case 1598968902:
            }
            // The reply for that code is just the descriptor string, and the transaction counts as
            // handled.
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    /**
     * Implementation with no behaviour: each int method returns 0, and the void methods and
     * asBinder do nothing. It fits being registered through setDefaultImpl, so that proxy calls
     * the remote side does not handle still get a result.
     */
    class EMVOptDefault implements EMVOpt {
        @Override
        public int getTagData(int tagLabel, String tag) throws RemoteException {
            // Returns 0 without touching the arguments, the same as every other int method here.
            return 0;
        }

        @Override
        public int getTagLength(int tagLabel, String tag) throws RemoteException {
            return 0;
        }

        @Override
        public int checkTags(List<String> tags) throws RemoteException {
            return 0;
        }

        @Override
        public int loadTags(List<String> tags) throws RemoteException {
            return 0;
        }

        @Override
        public int initKernel() throws RemoteException {
            return 0;
        }

        @Override
        public int setConfig(EMVConfig config) throws RemoteException {
            return 0;
        }

        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override
        public void setCallback(EMVListener listener) throws RemoteException {
        }

        @Override
        public int processData(String[] dataIn, byte[] dataOut) throws RemoteException {
            return 0;
        }

        @Override
        public int processBlock(int bytesIn, byte[] iData, int cmd, byte[] oData) throws RemoteException {
            return 0;
        }

        @Override
        public int listTags(int mode, List<String> tagBuf) throws RemoteException {
            return 0;
        }

        @Override
        public void setOption(int what, int value) throws RemoteException {
        }

        @Override
        public int setEmvParam(int mode, EMVParam param) throws RemoteException {
            return 0;
        }

        @Override
        public int verifyData(byte[] cmd) throws RemoteException {
            return 0;
        }

        @Override
        public void reset() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // There is no binder behind this object, so it cannot be sent across processes; it is
            // only used in-process as a fallback.
            return null;
        }
    }
}

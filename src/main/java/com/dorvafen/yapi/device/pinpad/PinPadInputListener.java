/*
 * Defines a Binder callback for PIN entry: onSendKey reports each key press and onInputResult
 * delivers the final result. The Stub receives calls in the implementing process and unmarshals
 * them in onTransact, while the private proxy marshals calls from the other side. Both ends share
 * one descriptor, the same transaction codes and one argument order. asInterface picks the local
 * object or a new proxy. A single process-wide default implementation can take calls when transact
 * returns false.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface PinPadInputListener extends android.os.IInterface {
    /**
     * 密码输入结果回调
     * @param ksnLen 结果值
     * @param pinBlock 密码引擎加密后的数据
     * @param bundle 密码引擎返回的其他数据
     * @throws android.os.RemoteException
     */
    void onInputResult(int ksnLen, byte[] pinBlock, String bundle) throws android.os.RemoteException;

    /**
     *
     * @param keyCode 当前输入的pin 值
     *                48: 表示"0";
     *                49: 表示"1";
     *                50: 表示"2";
     *                51: 表示"3";
     *                52: 表示"4";
     *                53: 表示"5";
     *                54: 表示"6";
     *                55: 表示"7";
     *                56: 表示"8";
     *                57: 表示"9";
     *                42: 表示"*";
     *               -2 : 表示的是未输入
     *               8  : 表示回退“←”
     *               13 : 表示"确认"
     *               24 : 表示"取消"
     * @throws android.os.RemoteException
     */
    void onSendKey(byte keyCode) throws android.os.RemoteException;


    public static abstract class PinPadInputListenerStub extends android.os.Binder implements com.dorvafen.yapi.device.pinpad.PinPadInputListener {
        /**
         * Token written by the proxy and checked by enforceInterface. A peer must use this exact
         * string, which is not the interface's class name.
         */
        private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.pinpad.OnPinPadInputListener";
        /**
         * Construct the stub at attach it to the interface.
         */
        public PinPadInputListenerStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dorvafen.yapi.device.pinpad.PinPadInputListener interface,
         * generating a proxy if needed.
         */
        public static com.dorvafen.yapi.device.pinpad.PinPadInputListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means caller and stub share a process, so the object is
            // returned without a proxy. Otherwise every call goes through
            // PinPadInputListenerProxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.dorvafen.yapi.device.pinpad.PinPadInputListener))) {
                return ((com.dorvafen.yapi.device.pinpad.PinPadInputListener) iin);
            }
            return new com.dorvafen.yapi.device.pinpad.PinPadInputListener.PinPadInputListenerStub.PinPadInputListenerProxy(obj);
        }

        public static PinPadInputListener getDefaultImpl() {
                return PinPadInputListenerProxy.defaultImpl;
        }

        /**
         * Accepts only the first non-null implementation. Later calls, and calls with null, return
         * false and leave the stored one in place.
         */
        public static boolean setDefaultImpl(PinPadInputListener  impl) {
            if (PinPadInputListenerProxy.defaultImpl == null && impl != null) {
                PinPadInputListenerProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            final java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query without checking the token.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onInputResult: {
                    data.enforceInterface(descriptor);
                    // Reads ksnLen, pinBlock and bundle in the same order the proxy writes them.
                    int ksnLen = data.readInt();
                    byte[] pinBlock = data.createByteArray();
                    String bundle = data.readString();
                    this.onInputResult(ksnLen,pinBlock,bundle);
                    // Written only after the callback returns, so the proxy's readException finds
                    // a clean marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendKey: {
                    data.enforceInterface(descriptor);
                    byte keyCode = data.readByte();
                    this.onSendKey(keyCode);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which returns false for them.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class PinPadInputListenerProxy implements PinPadInputListener {
            private IBinder remote;

            PinPadInputListenerProxy(IBinder remote2) {
                this.remote = remote2;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return PinPadInputListener.PinPadInputListenerStub.DESCRIPTOR;
            }

            @Override
            public void onInputResult(int ksnLen, byte[] pinBlock, String bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadInputListener.PinPadInputListenerStub.DESCRIPTOR);
                    _data.writeInt(ksnLen);
                    _data.writeByteArray(pinBlock);
                    _data.writeString(bundle);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is set, does the call run locally
                    // on that default instead of reading the reply.
                    if (remote.transact(TRANSACTION_onInputResult, _data, _reply, 0) || PinPadInputListener.PinPadInputListenerStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PinPadInputListener.PinPadInputListenerStub.getDefaultImpl().onInputResult(ksnLen,pinBlock,bundle);
                    }
                } finally {
                    // The parcels come from a pool and go back to it in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendKey(byte keyCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadInputListener.PinPadInputListenerStub.DESCRIPTOR);
                    _data.writeByte(keyCode);
                    if (remote.transact(TRANSACTION_onSendKey, _data, _reply, 0) || PinPadInputListener.PinPadInputListenerStub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        PinPadInputListener.PinPadInputListenerStub.getDefaultImpl().onSendKey(keyCode);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by all proxies in the process and set through setDefaultImpl.
             */
            public static PinPadInputListener defaultImpl;
        }

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, and both ends must assign them
         * identically. Inserting a method shifts every later code.
         */
        static final int TRANSACTION_onInputResult = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSendKey = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * Both callbacks do nothing and asBinder returns null, so this class has no Binder of its own.
     */
    public static class PinPadInputListenerDefault implements PinPadInputListener {

        @Override
        public void onInputResult(int ksnLen, byte[] pinBlock, String bundle) throws RemoteException {

        }

        @Override
        public void onSendKey(byte keyCode) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

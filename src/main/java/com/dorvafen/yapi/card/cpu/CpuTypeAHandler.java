/*
 * Defines a three-method Binder IPC contract, with int-based protocol selection, close and APDU
 * exchange, plus its service stub, client proxy and a do-nothing default.
 * CpuTypeAHandlerStub.onTransact checks the token, unpacks each call and writes the result.
 * CpuTypeAHandlerProxy writes arguments, calls transact and reads the reply in the same order.
 * asInterface returns the local object in-process and a proxy otherwise, and a static fallback,
 * set once through setDefaultImpl, serves calls that the remote side reports it did not handle.
 */
package com.dorvafen.yapi.card.cpu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CpuTypeAHandler extends IInterface {

    int selectProtocol ( int protocol ) throws RemoteException;

    void close () throws RemoteException;

    int exchangeApdu ( byte[] sendData, byte[] recvData, int timeout ) throws RemoteException;

    abstract class CpuTypeAHandlerStub extends Binder implements CpuTypeAHandler {
        /**
         * Token checked by enforceInterface on every call, so both sides must use this exact
         * string; it differs from the tokens of the other interfaces in this package.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.cpu.CPUTypeAHandler";
        /**
         * Codes are positional from FIRST_CALL_TRANSACTION; reordering methods changes the codes
         * and both sides must change together.
         */
        static final int TRANSACTION_selectProtocol = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_exchangeApdu = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public CpuTypeAHandlerStub () {
            this.attachInterface ( this, DESCRIPTOR );
        }

        /**
         * Null in, null out; a binder from another process is wrapped in a new proxy on each call.
         */
        public static CpuTypeAHandler asInterface ( IBinder obj ) {
            if ( (obj == null) ) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface ( DESCRIPTOR );
            if ( ((iin != null) && (iin instanceof CpuTypeAHandler)) ) {
                return ((CpuTypeAHandler) iin);
            }
            return new CpuTypeAHandlerProxy ( obj );
        }

        /**
         * Keeps only the first non-null implementation and returns false for any later attempt or
         * for a null impl.
         */
        public static boolean setDefaultImpl ( CpuTypeAHandler impl ) {
            if ( (CpuTypeAHandlerProxy.sDefaultImpl != null) || (impl == null) ) {
                return false;
            }
            CpuTypeAHandlerProxy.sDefaultImpl = impl;
            return true;
        }

        public static CpuTypeAHandler getDefaultImpl () {
            return CpuTypeAHandlerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder () {
            return this;
        }

        @Override
        public boolean onTransact ( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
            // Each case reads arguments in the order the proxy wrote them and writes the
            // no-exception header before results.
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString ( descriptor );
                    return (true);
                }
                case TRANSACTION_selectProtocol: {
                    data.enforceInterface ( descriptor );
                    int _arg0;
                    // The single int is matched by position, so the proxy's parameter name
                    // baudrate and the interface's protocol denote the same value.
                    _arg0 = data.readInt ();
                    int _result = this.selectProtocol ( _arg0 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    return (true);
                }
                case TRANSACTION_close: {
                    data.enforceInterface ( descriptor );
                    this.close ();
                    reply.writeNoException ();
                    return (true);
                }
                case TRANSACTION_exchangeApdu: {
                    data.enforceInterface ( descriptor );
                    byte[] _arg0;
                    // Fresh copies from the parcel; implementation changes reach the client only
                    // through the reply.
                    _arg0 = data.createByteArray ();
                    byte[] _arg1;
                    _arg1 = data.createByteArray ();
                    int _arg2;
                    _arg2 = data.readInt ();
                    int _result = this.exchangeApdu ( _arg0, _arg1, _arg2 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    // The reply holds the result and then the first array argument, which the
                    // proxy copies back into apduCmd.
                    reply.writeByteArray ( _arg0 );
                    return (true);
                }
                default: {
                    // Unlisted codes fall to Binder.onTransact, which returns false for codes it
                    // does not know.
                    return (super.onTransact ( code, data, reply, flags ));
                }
            }
        }

        /**
         * Forwards each call over mRemote and holds no other state.
         */
        private static class CpuTypeAHandlerProxy implements CpuTypeAHandler {
            /**
             * Shared by all proxies of this interface in the process and set through
             * setDefaultImpl.
             */
            public static CpuTypeAHandler sDefaultImpl;
            private IBinder mRemote;

            CpuTypeAHandlerProxy ( IBinder remote ) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder () {
                return (mRemote);
            }

            public String getInterfaceDescriptor () {
                return DESCRIPTOR;
            }

            @Override
            public int selectProtocol ( int baudrate ) throws RemoteException {
                // Both parcels are recycled in finally even when transact or readException throws,
                // so the result is read before the block ends.
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    _data.writeInt ( baudrate );
                    // transact returns false when the remote side did not handle the code; the
                    // fallback, if set, then runs with the same argument.
                    boolean _status = mRemote.transact ( CpuTypeAHandlerStub.TRANSACTION_selectProtocol, _data, _reply, 0 );
                    if ( (!_status && CpuTypeAHandlerStub.getDefaultImpl () != null) ) {
                        return CpuTypeAHandlerStub.getDefaultImpl ().selectProtocol ( baudrate );
                    }
                    // Rethrows any exception that the service wrote into the reply header before
                    // the result is read.
                    _reply.readException ();
                    _result = _reply.readInt ();
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public void close () throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    boolean _status = mRemote.transact ( CpuTypeAHandlerStub.TRANSACTION_close, _data, _reply, 0 );
                    if ( (!_status && CpuTypeAHandlerStub.getDefaultImpl () != null) ) {
                        CpuTypeAHandlerStub.getDefaultImpl ().close ();
                        return;
                    }
                    _reply.readException ();
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
            }

            @Override
            public int exchangeApdu ( byte[] apduCmd, byte[] apduResp, int timeout ) throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    // Order must match the stub: command array, response array, then timeout.
                    _data.writeByteArray ( apduCmd );
                    _data.writeByteArray ( apduResp );
                    _data.writeInt ( timeout );
                    boolean _status = mRemote.transact ( CpuTypeAHandlerStub.TRANSACTION_exchangeApdu, _data, _reply, 0 );
                    if ( (!_status && CpuTypeAHandlerStub.getDefaultImpl () != null) ) {
                        return CpuTypeAHandlerStub.getDefaultImpl ().exchangeApdu ( apduCmd, apduResp, timeout );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    // Overwrites apduCmd in place; Parcel.readByteArray throws if the returned
                    // length differs from apduCmd.length.
                    _reply.readByteArray ( apduCmd );
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }
        }
    }

    /**
     * Returns 0 from both int methods, does nothing on close and has no binder, so it works only
     * as an in-process fallback.
     */
    class CpuTypeAHandlerDefaultImpl implements CpuTypeAHandler {
        @Override
        public int selectProtocol ( int baudrate ) throws RemoteException {
            return 0;
        }

        @Override
        public void close () throws RemoteException {
        }

        @Override
        public int exchangeApdu ( byte[] apduCmd, byte[] apduResp, int timeout ) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder () {
            return null;
        }
    }
}

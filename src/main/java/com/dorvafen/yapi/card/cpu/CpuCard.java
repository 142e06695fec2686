/*
 * Defines a Binder IPC contract for five card operations, with both ends of the channel. A service
 * extends CpuCardStub and implements the methods. Its onTransact unpacks each incoming Parcel by
 * transaction code, calls the matching method and writes the result into the reply. A client calls
 * asInterface, which returns the service object itself when it lives in the caller's process.
 * Otherwise asInterface wraps the IBinder in CpuCardProxy, which writes arguments in a fixed
 * order, calls transact and reads the reply in the order the stub wrote it. A process-wide
 * fallback, which can be set only once, serves calls that the remote side reports it did not
 * handle.
 */
package com.dorvafen.yapi.card.cpu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Array and CPUCardInfo arguments are in-out: the proxy writes them into the request and later
 * overwrites the caller's objects from the reply.
 */
public interface CpuCard extends IInterface {
    /**
     * Only the length of validBytes travels to the service; the service fills a fresh array of
     * that length and the proxy copies it back into validBytes.
     */
    int readBuffer ( byte[] validBytes ) throws RemoteException;

    void reset () throws RemoteException;

    int queryInfo ( CPUCardInfo cardInfo ) throws RemoteException;

    int exchangeApdu ( byte[] apduCmd, byte[] apduResp, int timeout ) throws RemoteException;

    boolean isPresent () throws RemoteException;


    abstract class CpuCardStub extends Binder implements CpuCard {
        /**
         * Token written at the head of every request and checked by enforceInterface, so proxy and
         * stub must use the identical string; a caller using a different value has its calls
         * rejected.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.cpu.ICpuCard";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, so inserting or reordering a method
         * shifts every later code and both sides must change together.
         */
        static final int TRANSACTION_readBuffer = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reset = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_queryInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_exchangeApdu = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isPresent = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public CpuCardStub () {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller shares the process.
            this.attachInterface ( this, DESCRIPTOR );
        }

        /**
         * Returns null for a null binder; a binder from another process yields a new proxy on each
         * call, while an in-process stub is returned as is and its calls skip marshalling.
         */
        public static CpuCard asInterface ( IBinder obj ) {
            if ( (obj == null) ) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface ( DESCRIPTOR );
            if ( ((iin != null) && (iin instanceof CpuCard)) ) {
                return ((CpuCard) iin);
            }
            return new CpuCardProxy ( obj );
        }

        /**
         * Returns false and changes nothing if a fallback is already set or impl is null, so the
         * first non-null implementation stays for the life of the process.
         */
        public static boolean setDefaultImpl ( CpuCard impl ) {
            if ( (CpuCardProxy.sDefaultImpl != null) || (impl == null) ) {
                return false;
            }
            CpuCardProxy.sDefaultImpl = impl;
            return true;
        }

        public static CpuCard getDefaultImpl () {
            return CpuCardProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder () {
            return this;
        }

        @Override
        public boolean onTransact ( int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads arguments in exactly the order its proxy method wrote them, and
            // writes writeNoException before any result because the proxy's readException consumes
            // that header first.
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answered without enforceInterface, so any caller can ask which interface this
                // binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString ( descriptor );
                    return (true);
                }
                case TRANSACTION_readBuffer: {
                    data.enforceInterface ( descriptor );
                    byte[] _arg0;
                    {
                        // A length of -1 marks a null argument from the proxy; otherwise a
                        // zero-filled array of that size is made, e.g. a 16-byte client buffer
                        // arrives as 16 and readBuffer gets new byte[16].
                        int cap = data.readInt ();
                        if ( (cap < 0) ) {
                            _arg0 = null;
                        } else {
                            _arg0 = new byte[cap];
                        }
                    }
                    int _result = this.readBuffer ( _arg0 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    // Written after the result because the proxy reads the int first and the array
                    // second.
                    reply.writeByteArray ( _arg0);
                    return (true);
                }
                case TRANSACTION_reset: {
                    data.enforceInterface ( descriptor );
                    this.reset ();
                    reply.writeNoException ();
                    return (true);
                }
                case TRANSACTION_queryInfo: {
                    data.enforceInterface ( descriptor );
                    CPUCardInfo _arg0;
                    // A leading 1 means a CPUCardInfo body follows; 0 means the client passed null
                    // and nothing else was written.
                    if ( (0 != data.readInt ()) ) {
                        _arg0 = CPUCardInfo.CREATOR.createFromParcel ( data );
                    } else {
                        _arg0 = null;
                    }
                    int _result = this.queryInfo ( _arg0 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    if ( (_arg0 != null) ) {
                        reply.writeInt ( 1 );
                        // The possibly updated object goes back behind a 1 flag so the proxy can
                        // copy it into the caller's instance.
                        _arg0.writeToParcel ( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                    } else {
                        reply.writeInt ( 0 );
                    }
                    return (true);
                }
                case TRANSACTION_exchangeApdu: {
                    data.enforceInterface ( descriptor );
                    byte[] _arg0;
                    // Both arrays are fresh copies from the parcel, so changes the implementation
                    // makes reach the client only through the reply.
                    _arg0 = data.createByteArray ();
                    byte[] _arg1;
                    _arg1 = data.createByteArray ();
                    int _arg2;
                    _arg2 = data.readInt ();
                    int _result = this.exchangeApdu ( _arg0, _arg1, _arg2 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    // The reply carries the result, then the first array argument, which the proxy
                    // reads back into apduCmd.
                    reply.writeByteArray ( _arg0 );
                    return (true);
                }
                case TRANSACTION_isPresent: {
                    data.enforceInterface ( descriptor );
                    boolean _result = this.isPresent ();
                    reply.writeNoException ();
                    // The boolean travels as 1 or 0; the proxy treats any nonzero int as true.
                    reply.writeInt ( ((_result) ? (1) : (0)) );
                    return (true);
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return (super.onTransact ( code, data, reply, flags ));
                }
            }
        }

        /**
         * Client-side implementation that forwards every call over mRemote and keeps no state
         * besides that binder.
         */
        private static class CpuCardProxy implements CpuCard {
            /**
             * Static, so one fallback serves every proxy of this interface in the process; it is
             * set through setDefaultImpl.
             */
            public static CpuCard sDefaultImpl;
            private IBinder mRemote;

            CpuCardProxy ( IBinder remote ) {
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
            public int readBuffer ( byte[] cardOutData ) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally even when transact
                // or readException throws, which is why results are read into locals inside the
                // try.
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    if ( (cardOutData == null) ) {
                        // -1 tells the stub to pass null; a non-null array sends only its length,
                        // not its contents.
                        _data.writeInt ( -1 );
                    } else {
                        _data.writeInt ( cardOutData.length );
                    }
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a fallback is set, the call is served locally with the
                    // same arguments.
                    boolean _status = mRemote.transact ( CpuCardStub.TRANSACTION_readBuffer, _data, _reply, 0 );
                    if ( (!_status && CpuCardStub.getDefaultImpl () != null) ) {
                        return CpuCardStub.getDefaultImpl ().readBuffer ( cardOutData );
                    }
                    // Rethrows an exception that the service recorded in the reply header; it must
                    // come before the result reads, which follow that header.
                    _reply.readException ();
                    _result = _reply.readInt ();
                    // Parcel.readByteArray copies into the existing array and throws if the
                    // incoming length differs from cardOutData.length.
                    _reply.readByteArray ( cardOutData );
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public void reset () throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    boolean _status = mRemote.transact ( CpuCardStub.TRANSACTION_reset, _data, _reply, 0 );
                    if ( (!_status && CpuCardStub.getDefaultImpl () != null) ) {
                        CpuCardStub.getDefaultImpl ().reset ();
                        return;
                    }
                    _reply.readException ();
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
            }

            @Override
            public int queryInfo ( CPUCardInfo cardInfo ) throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    if ( (cardInfo != null) ) {
                        _data.writeInt ( 1 );
                        // Flag 0 marks an ordinary argument rather than a return value.
                        cardInfo.writeToParcel ( _data, 0 );
                    } else {
                        _data.writeInt ( 0 );
                    }
                    boolean _status = mRemote.transact ( CpuCardStub.TRANSACTION_queryInfo, _data, _reply, 0 );
                    if ( (!_status && CpuCardStub.getDefaultImpl () != null) ) {
                        return CpuCardStub.getDefaultImpl ().queryInfo ( cardInfo );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    if ( (0 != _reply.readInt ()) ) {
                        // Fields of the caller's object are overwritten in place, which is how the
                        // queried data reaches the client.
                        cardInfo.readFromParcel ( _reply );
                    }
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public int exchangeApdu ( byte[] apduCmd, byte[] apduResp, int timeout ) throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    // Sent as command array, response array, then timeout, matching the stub's
                    // createByteArray, createByteArray, readInt order.
                    _data.writeByteArray ( apduCmd );
                    _data.writeByteArray ( apduResp );
                    _data.writeInt ( timeout );
                    boolean _status = mRemote.transact ( CpuCardStub.TRANSACTION_exchangeApdu, _data, _reply, 0 );
                    if ( (!_status && CpuCardStub.getDefaultImpl () != null) ) {
                        return CpuCardStub.getDefaultImpl ().exchangeApdu ( apduCmd, apduResp, timeout );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    _reply.readByteArray ( apduCmd );
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public boolean isPresent () throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                boolean _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    boolean _status = mRemote.transact ( CpuCardStub.TRANSACTION_isPresent, _data, _reply, 0 );
                    if ( (!_status && CpuCardStub.getDefaultImpl () != null) ) {
                        return CpuCardStub.getDefaultImpl ().isPresent ();
                    }
                    _reply.readException ();
                    // Any nonzero int from the reply counts as true.
                    _result = (0 != _reply.readInt ());
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }
        }
    }

    /**
     * Every method returns 0, false or nothing, and asBinder returns null, so this object has no
     * binder of its own; it suits setDefaultImpl as a do-nothing fallback.
     */
    class CpuCardDefaultImpl implements CpuCard {
        @Override public int readBuffer(byte[] cardOutData) throws RemoteException
        {
            return 0;
        }
        @Override public void reset() throws RemoteException
        {
        }
        @Override public int queryInfo(CPUCardInfo cardInfo) throws RemoteException
        {
            return 0;
        }
        @Override public int exchangeApdu(byte[] apduCmd, byte[] apduResp, int timeout) throws RemoteException
        {
            return 0;
        }
        @Override public boolean isPresent() throws RemoteException
        {
            return false;
        }
        @Override
        public IBinder asBinder ()
        {
            return null;
        }
    }
}

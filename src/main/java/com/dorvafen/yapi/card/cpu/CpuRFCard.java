/*
 * Defines a Binder IPC contract with seven card operations, including open and close, getAts and
 * raw frame transmission, together with both ends of the channel. A service extends CpuRFCardStub.
 * Its onTransact matches the transaction code, checks the interface token, unpacks arguments,
 * calls the method, and writes the result and any in-out array into the reply. Clients get an
 * instance through asInterface, which returns the service object directly inside its own process
 * and otherwise a CpuRFCardProxy that marshals each call through transact. A static fallback,
 * which can be set only once, answers calls that the remote side reports it did not handle.
 */
package com.dorvafen.yapi.card.cpu;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The array arguments of exchangeApdu, getAts and transmitFrame, and the CPUCardInfo of queryInfo,
 * are in-out: the proxy copies reply data back into the caller's objects.
 */
public interface CpuRFCard extends IInterface {
    int open () throws RemoteException;

    void close () throws RemoteException;

    int queryInfo ( CPUCardInfo cardInfo ) throws RemoteException;

    int exchangeApdu ( byte[] apduCmd, byte[] apduResp, int timeout ) throws RemoteException;

    boolean isPresent () throws RemoteException;

    int getAts ( byte[] ats ) throws RemoteException;

    int transmitFrame ( byte[] sndrcv ) throws RemoteException;


    abstract class CpuRFCardStub extends Binder implements CpuRFCard {
        /**
         * This token differs from the one in CpuCard, so a binder of one interface fails
         * enforceInterface for the other even though several transaction codes coincide.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.card.cpu.ICpuRFCard";

        /**
         * Positional codes from FIRST_CALL_TRANSACTION; adding a method anywhere but the end
         * shifts the codes after it on both sides.
         */
        static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_queryInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_exchangeApdu = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_isPresent = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getAts = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_transmitFrame = (IBinder.FIRST_CALL_TRANSACTION + 6);

        public CpuRFCardStub () {
            this.attachInterface ( this, DESCRIPTOR );
        }

        /**
         * Returns null for a null binder; in the service's own process queryLocalInterface finds
         * the stub, so calls run directly without parcels.
         */
        public static CpuRFCard asInterface ( IBinder obj ) {
            if ( (obj == null) ) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface ( DESCRIPTOR );
            if ( ((iin != null) && (iin instanceof CpuRFCard)) ) {
                return ((CpuRFCard) iin);
            }
            return new CpuRFCardProxy ( obj );
        }

        /**
         * Only the first non-null implementation is kept; later calls, or a null impl, return
         * false and leave the fallback unchanged.
         */
        public static boolean setDefaultImpl ( CpuRFCard impl ) {
            if ( (CpuRFCardProxy.sDefaultImpl != null) || (impl == null) ) {
                return false;
            }
            CpuRFCardProxy.sDefaultImpl = impl;
            return true;
        }

        public static CpuRFCard getDefaultImpl () {
            return CpuRFCardProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder () {
            return this;
        }

        @Override
        public boolean onTransact ( int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case must read arguments in the order the proxy wrote them and write
            // writeNoException before results, because the proxy's readException reads that header
            // first.
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answered without enforceInterface so that callers can query which interface the
                // binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString ( descriptor );
                    return (true);
                }
                case TRANSACTION_open: {
                    data.enforceInterface ( descriptor );
                    // open takes no arguments; only its int status goes back after the
                    // no-exception header.
                    int _result = this.open ();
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
                case TRANSACTION_queryInfo: {
                    data.enforceInterface ( descriptor );
                    CPUCardInfo _arg0;
                    // A leading 1 means a CPUCardInfo body follows; 0 means the client passed
                    // null.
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
                        // The object goes back behind a 1 flag so that the proxy can refresh the
                        // caller's instance with readFromParcel.
                        _arg0.writeToParcel ( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
                    } else {
                        reply.writeInt ( 0 );
                    }
                    return (true);
                }
                case TRANSACTION_exchangeApdu: {
                    data.enforceInterface ( descriptor );
                    byte[] _arg0;
                    // createByteArray returns fresh copies, so the implementation's writes reach
                    // the client only through the reply.
                    _arg0 = data.createByteArray ();
                    byte[] _arg1;
                    _arg1 = data.createByteArray ();
                    int _arg2;
                    _arg2 = data.readInt ();
                    int _result = this.exchangeApdu ( _arg0, _arg1, _arg2 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    // The reply carries the result followed by the first array argument, which the
                    // proxy reads back into apduCmd.
                    reply.writeByteArray ( _arg0 );
                    return (true);
                }
                case TRANSACTION_isPresent: {
                    data.enforceInterface ( descriptor );
                    boolean _result = this.isPresent ();
                    reply.writeNoException ();
                    // The boolean travels as 1 or 0.
                    reply.writeInt ( ((_result) ? (1) : (0)) );
                    return (true);
                }
                case TRANSACTION_getAts: {
                    data.enforceInterface ( descriptor );
                    byte[] _arg0;
                    // The whole ats array, contents included, arrives as a copy of the same size,
                    // e.g. a 20-byte client array becomes a 20-byte array here.
                    _arg0 = data.createByteArray ();
                    int _result = this.getAts ( _arg0 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    // Written after the result, matching the proxy's readInt then readByteArray
                    // order.
                    reply.writeByteArray ( _arg0 );
                    return (true);
                }
                case TRANSACTION_transmitFrame: {
                    data.enforceInterface ( descriptor );
                    byte[] _arg0;
                    // One array carries the outgoing frame and also receives the response. The
                    // implementation can only overwrite this copy in place, so the frame written
                    // back has the length the client sent.
                    _arg0 = data.createByteArray ();
                    int _result = this.transmitFrame ( _arg0 );
                    reply.writeNoException ();
                    reply.writeInt ( _result );
                    reply.writeByteArray ( _arg0 );
                    return (true);
                }
                default: {
                    // Codes not listed go to Binder.onTransact, which handles framework codes and
                    // returns false otherwise.
                    return (super.onTransact ( code, data, reply, flags ));
                }
            }
        }

        /**
         * Client-side implementation forwarding each call over mRemote; it holds no state besides
         * that binder.
         */
        private static class CpuRFCardProxy implements CpuRFCard {
            /**
             * Static, so every proxy of this interface in the process shares one fallback.
             */
            public static CpuRFCard sDefaultImpl;
            private IBinder mRemote;

            CpuRFCardProxy ( IBinder remote ) {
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
            public int open () throws RemoteException {
                // Parcels come from the pool and are recycled in finally even on an exception, so
                // results are read into locals inside the try.
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    // A false return means the remote side did not handle the code; the fallback,
                    // if set, then serves the call locally.
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_open, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        return CpuRFCardStub.getDefaultImpl ().open ();
                    }
                    // Rethrows an exception that the service recorded in the reply; it must run
                    // before the result is read.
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
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_close, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        CpuRFCardStub.getDefaultImpl ().close ();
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
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_queryInfo, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        return CpuRFCardStub.getDefaultImpl ().queryInfo ( cardInfo );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    if ( (0 != _reply.readInt ()) ) {
                        // A nonzero flag means a body follows, and the caller's object is
                        // overwritten in place from it.
                        cardInfo.readFromParcel ( _reply );
                    }
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public int exchangeApdu ( byte[] apduCmd, byte[] apduRsp, int timeout ) throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    // The order of command array, response array and timeout must match the stub's
                    // two createByteArray calls and readInt.
                    _data.writeByteArray ( apduCmd );
                    _data.writeByteArray ( apduRsp );
                    _data.writeInt ( timeout );
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_exchangeApdu, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        return CpuRFCardStub.getDefaultImpl ().exchangeApdu ( apduCmd, apduRsp, timeout );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    // Copies the returned array into apduCmd; Parcel.readByteArray throws if its
                    // length differs from apduCmd.length.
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
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_isPresent, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        return CpuRFCardStub.getDefaultImpl ().isPresent ();
                    }
                    _reply.readException ();
                    // Any nonzero int counts as true.
                    _result = (0 != _reply.readInt ());
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public int getAts ( byte[] ats ) throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    // Sends the whole array so that the service works on a buffer of the caller's
                    // size.
                    _data.writeByteArray ( ats );
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_getAts, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        return CpuRFCardStub.getDefaultImpl ().getAts ( ats );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    // The stub returns an array of the length it received, so the length check in
                    // readByteArray holds for a non-null ats.
                    _reply.readByteArray ( ats );
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }

            @Override
            public int transmitFrame ( byte[] sndrcv ) throws RemoteException {
                Parcel _data = Parcel.obtain ();
                Parcel _reply = Parcel.obtain ();
                int _result;
                try {
                    _data.writeInterfaceToken ( DESCRIPTOR );
                    // The frame to send goes out in full, and the same array is later overwritten
                    // with what comes back.
                    _data.writeByteArray ( sndrcv );
                    boolean _status = mRemote.transact ( CpuRFCardStub.TRANSACTION_transmitFrame, _data, _reply, 0 );
                    if ( (!_status && CpuRFCardStub.getDefaultImpl () != null) ) {
                        return CpuRFCardStub.getDefaultImpl ().transmitFrame ( sndrcv );
                    }
                    _reply.readException ();
                    _result = _reply.readInt ();
                    // The response overwrites sndrcv in place; its length always equals the frame
                    // sent, as the stub cannot resize the array.
                    _reply.readByteArray ( sndrcv );
                } finally {
                    _reply.recycle ();
                    _data.recycle ();
                }
                return _result;
            }
        }
    }

    /**
     * A do-nothing implementation: numeric methods return 0, isPresent returns false, close does
     * nothing and asBinder returns null; it suits setDefaultImpl as a fallback.
     */
    class CpuRFCardDefaultImpl implements CpuRFCard {
        @Override public int open() throws RemoteException
        {
            return 0;
        }
        @Override public void close() throws RemoteException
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
        @Override public int getAts(byte[] ats) throws RemoteException
        {
            return 0;
        }
        @Override public int transmitFrame(byte[] sndrcv) throws RemoteException
        {
            return 0;
        }
        @Override public IBinder asBinder()
        {
            return null;
        }
    }
}

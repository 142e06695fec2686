/*
 * Defines the callback through which a print job reports its outcome, with the Binder stub and
 * proxy that carry it across processes. The client extends ResultListenerStub and passes it to
 * IPrinter.print. On the service side, asInterface yields a ResultListenerProxy, and each callback
 * it makes is packed into a Parcel and sent under a fixed code. onTransact in the client's process
 * then dispatches it to onPrintFinish or onPrintError.
 */
package com.pos.sdk.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Printer result callback
 */
public interface PrinterResultListener extends IInterface {

    /**
     * Called back printing success
     * @throws RemoteException
     */
    void onPrintFinish() throws RemoteException;

    /**
     * Called back when printing fails
     * @param errorCode
     * @param msg
     * @throws RemoteException
     */
    void onPrintError(int errorCode, String msg) throws RemoteException;

    /**
     * Client-side base for the callback. Attaching itself under DESCRIPTOR lets asInterface return
     * this object directly when the caller is in the same process.
     */
    abstract class ResultListenerStub extends Binder implements PrinterResultListener {
        /**
         * Both ends must share this token; enforceInterface checks it before any callback runs.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.printer.IPrinterResultListener";
        /**
         * The proxy and onTransact must agree on these two codes for each callback to reach the
         * right method.
         */
        static final int TRANSACTION_onPrintFinish = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPrintError = FIRST_CALL_TRANSACTION + 1;

        public ResultListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null yields null, a local stub is returned as is, and any other binder is wrapped in a
         * ResultListenerProxy.
         */
        public static PrinterResultListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof PrinterResultListener) {
                return (PrinterResultListener) iInterface;
            }
            return new ResultListenerProxy(binder);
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
                case TRANSACTION_onPrintFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onPrintFinish();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPrintError:
                    data.enforceInterface(DESCRIPTOR);
                    // The error code is read before the message because the proxy writes them in
                    // that order; msg may be null.
                    int errorCode = data.readInt();
                    String msg = data.readString();
                    onPrintError(errorCode, msg);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Used on the service side to call a listener that lives in another process.
         */
        private static class ResultListenerProxy implements PrinterResultListener {
            private IBinder remote;

            ResultListenerProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPrintFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This transaction is not one-way, so the service's call blocks until the
                    // client's onPrintFinish returns, and readException rethrows any exception the
                    // client reports.
                    remote.transact(TRANSACTION_onPrintFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPrintError(int errorCode, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int goes first and the string second, matching the reads in onTransact;
                    // writeString also carries a null message.
                    _data.writeInt(errorCode);
                    _data.writeString(msg);
                    remote.transact(TRANSACTION_onPrintError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

/*
 * Defines a printer service that callers reach over Android Binder, plus the stub and proxy that
 * carry each call between processes. A caller gets an IPrinter from PrinterStub.asInterface, which
 * gives back the local object when the binder lives in the same process and a PrinterProxy
 * otherwise. Each proxy method writes the interface token and its arguments into a Parcel and
 * sends them under a fixed code; onTransact checks the token, reads the arguments back in the same
 * order, calls the method and writes the result. The add and option methods return an IPrinter so
 * calls can be chained before print reports to a PrinterResultListener.
 */
package com.pos.sdk.printer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.pos.sdk.printer.param.BarcodeParam;
import com.pos.sdk.printer.param.BitmapParam;
import com.pos.sdk.printer.param.ParamGroup;
import com.pos.sdk.printer.param.StyledTextParam;
import com.pos.sdk.printer.param.TextParam;

/**
 * pos printer interface
 */
public interface IPrinter extends IInterface {

    /**
     * Obtain printer status
     *
     * @return PrinterState
     * @throws RemoteException
     */
    PrinterState getStatus() throws RemoteException;

    /**
     * Get printer instance by index
     * @param index
     * @throws RemoteException
     */
    IPrinter getPrinter(int index) throws RemoteException;

    /**
     * Apply options.
     * @param params
     * @throws RemoteException
     */
    IPrinter applyOptions(Bundle params) throws RemoteException;

    /**
     * Add text.
     *
     * @param text  text
     * @throws RemoteException
     */
    IPrinter addText(StyledTextParam text) throws RemoteException;

    /**
     * Add barcode.
     * @param paramGroup
     * @throws RemoteException
     */
    IPrinter addBarcode(ParamGroup paramGroup) throws RemoteException;

    /**
     * Add image.
     * @param bitmap
     * @throws RemoteException
     */
    IPrinter addImage(BitmapParam bitmap) throws RemoteException;

    /**
     * Add qrCode.
     *
     * @param qrCode
     * @throws RemoteException
     */
    IPrinter addQrCode(TextParam qrCode) throws RemoteException;

    /**
     * Output a line.
     *
     * @param line
     * @throws RemoteException
     */
    IPrinter addLine(BarcodeParam line) throws RemoteException;

    /**
     * Whether the printer is ready.
     *
     * @throws RemoteException
     */
    boolean isReady() throws RemoteException;

    /**
     * Start executing the print task.
     * @param listener Call the result listener after printing regardless
     *                 of success or failure
     * @throws RemoteException
     */
    void print(Bundle params, PrinterResultListener listener) throws RemoteException;

    /**
     *Query printer status.
     * @param params
     * @throws RemoteException
     */
    PrinterState queryStatus(Bundle params) throws RemoteException;

    /**
     * Service-side base class: a concrete subclass implements the IPrinter methods, and Binder
     * passes each incoming call to onTransact, which decodes it and invokes those methods.
     */
    abstract class PrinterStub extends Binder implements IPrinter {

        /**
         * Every proxy call writes this token first, and enforceInterface in onTransact checks it,
         * so both ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.printer.IPrinter";

        /**
         * These codes name each method on the wire, and the proxy and onTransact must map each
         * method to the same code. Inserting or reordering an entry shifts the numbers of all
         * later methods.
         */
        static final int TRANSACTION_getStatus = Binder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPrinter = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_applyOptions = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addText = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_addBarcode = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_addImage = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_addQrCode = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_addLine = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isReady = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_print = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_queryStatus = FIRST_CALL_TRANSACTION + 10;


        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
         * asInterface gives callers in the same process the object itself instead of a proxy.
         */
        public PrinterStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder into an IPrinter. Null stays null, a binder owned by a stub in this
         * process yields that stub, and any other binder is wrapped in a new PrinterProxy that
         * forwards calls across processes. The proxy methods also call this to wrap each printer
         * binder they get back.
         */
        public static IPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IPrinter) {
                return (IPrinter) iInterface;
            }
            return new PrinterProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Service-side dispatch. For each code it validates the token, reads the arguments in
         * exactly the order the proxy wrote them, runs the method, and writes writeNoException
         * followed by any result. Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query that a remote caller uses to learn the
                // interface name; no token is checked for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    PrinterState state = getStatus();
                    reply.writeNoException();
                    // A result travels as a presence flag: 1 followed by the parcelled state, or 0
                    // alone for null. getStatus in the proxy reads it back in that order.
                    if (state != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the Parcelable it is being written
                        // as a method's return value.
                        state.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getPrinter:
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    IPrinter printer = getPrinter(index);
                    reply.writeNoException();
                    // The returned printer goes back as its binder, or as a null binder that
                    // asInterface on the client turns back into null.
                    reply.writeStrongBinder((printer != null) ? printer.asBinder() : null);
                    return true;


                // The braces confine this params variable to this case, so the print case further
                // down can declare its own params inside the same switch.
                case TRANSACTION_applyOptions: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle params;
                    // A nullable Parcelable argument arrives as a flag int and then the object. A
                    // flag of 0 means the caller passed null and wrote nothing more for it. The
                    // add cases below use the same pattern.
                    if (data.readInt() != 0) {
                        params = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        params = null;
                    }
                    // Whatever IPrinter the implementation returns is sent back as a binder, which
                    // lets clients chain further calls on it.
                    IPrinter printer1 = applyOptions(params);
                    reply.writeNoException();
                    reply.writeStrongBinder(printer1 != null ? printer1.asBinder() : null);
                    return true;
                }

                case TRANSACTION_addText:
                    data.enforceInterface(DESCRIPTOR);
                    StyledTextParam text;
                    if (data.readInt() != 0) {
                        // StyledTextParam.CREATOR must read exactly the bytes that
                        // StyledTextParam.writeToParcel wrote in the proxy, or every later read in
                        // this parcel is misaligned.
                        text = StyledTextParam.CREATOR.createFromParcel(data);
                    } else {
                        text = null;
                    }
                    IPrinter printer2 = addText(text);
                    reply.writeNoException();
                    reply.writeStrongBinder(printer2 != null ? printer2.asBinder() : null);
                    return true;

                case TRANSACTION_addBarcode:
                    data.enforceInterface(DESCRIPTOR);
                    ParamGroup barcode;
                    if (data.readInt() != 0) {
                        barcode = ParamGroup.CREATOR.createFromParcel(data);
                    } else {
                        barcode = null;
                    }
                    IPrinter printer3 = addBarcode(barcode);
                    reply.writeNoException();
                    reply.writeStrongBinder(printer3 != null ? printer3.asBinder() : null);
                    return true;


                case TRANSACTION_addImage:
                    data.enforceInterface(DESCRIPTOR);
                    BitmapParam bitmap;
                    if (data.readInt() != 0) {
                        bitmap = BitmapParam.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    // The bitmap argument is rebuilt from the parcel before addImage runs, so the
                    // implementation works on its own copy in this process.
                    IPrinter printer4 = addImage(bitmap);
                    reply.writeNoException();
                    reply.writeStrongBinder(printer4 != null ? printer4.asBinder() : null);
                    return true;

                case TRANSACTION_addQrCode:
                    data.enforceInterface(DESCRIPTOR);
                    TextParam qrCode;
                    if (data.readInt() != 0) {
                        qrCode = TextParam.CREATOR.createFromParcel(data);
                    } else {
                        qrCode = null;
                    }
                    IPrinter printer5 = addQrCode(qrCode);
                    reply.writeNoException();
                    reply.writeStrongBinder(printer5 != null ? printer5.asBinder() : null);
                    return true;

                case TRANSACTION_addLine:
                    data.enforceInterface(DESCRIPTOR);
                    BarcodeParam line;
                    if (data.readInt() != 0) {
                        line = BarcodeParam.CREATOR.createFromParcel(data);
                    } else {
                        line = null;
                    }
                    IPrinter printer6 = addLine(line);
                    reply.writeNoException();
                    reply.writeStrongBinder(printer6 != null ? printer6.asBinder() : null);
                    return true;

                case TRANSACTION_isReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean isReady = isReady();
                    reply.writeNoException();
                    // The boolean crosses as 1 or 0, and the proxy treats any non-zero value as
                    // true.
                    reply.writeInt(isReady ? 1 : 0);
                    return true;

                case TRANSACTION_print:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params;
                    if (data.readInt() != 0) {
                        params = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        params = null;
                    }
                    // The listener binder comes after the Bundle because the proxy writes it
                    // second. A null binder gives a null listener, and a remote one becomes a
                    // proxy whose callbacks cross back to the client.
                    print(params, PrinterResultListener.ResultListenerStub.asInterface(data.readStrongBinder()));
                    // Only the no-exception marker is written back; the print outcome reaches the
                    // caller through the listener.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_queryStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Named params1 because the params variable of the print case is already
                    // declared in this switch scope.
                    Bundle params1;
                    if (data.readInt() != 0) {
                        params1 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        params1 = null;
                    }
                    PrinterState printerState = queryStatus(params1);
                    reply.writeNoException();
                    if (printerState != null) {
                        reply.writeInt(1);
                        printerState.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Other codes go to Binder's own handling, which answers system transactions
                    // and reports unknown codes as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side IPrinter that packs each call into a Parcel and forwards it to the remote
         * binder.
         */
        private static class PrinterProxy implements IPrinter {

            /**
             * Binder of the remote stub; each method makes one synchronous transact on it.
             */
            private IBinder remote;

            PrinterProxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the descriptor locally, without a transaction to the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Each proxy method follows the same steps: obtain the data and reply parcels, write
             * the token and arguments, and transact with flags 0 so the call blocks until the
             * service replies. readException then rethrows any exception the service reported, the
             * result is read, and finally recycles both parcels even when the call throws.
             */
            @Override
            public PrinterState getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PrinterState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by onTransact; 0 means the service returned
                    // null.
                    if (0 != _reply.readInt())
                        _result = PrinterState.CREATOR.createFromParcel(_reply);
                    else
                        _result = null;
                } finally {
                    // The result is copied out before this point, because a recycled parcel
                    // returns to a pool and must not be read again.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IPrinter getPrinter(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    remote.transact(TRANSACTION_getPrinter, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    // asInterface runs inside try, so the reply parcel is still valid when the
                    // binder is wrapped. A null binder gives null, and a binder local to this
                    // process yields the object itself.
                    return asInterface(v);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPrinter applyOptions(Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 followed by the bundle, or 0 alone for null, matching the
                    // reads in onTransact.
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_applyOptions, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    // Each chained call on the returned printer is a further transaction of its
                    // own.
                    return asInterface(v);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPrinter addText(StyledTextParam text) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (text != null) {
                        _data.writeInt(1);
                        text.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The code selects the case in onTransact that decodes the payload as a
                    // StyledTextParam, so the code and the argument type written here must agree.
                    remote.transact(TRANSACTION_addText, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    return asInterface(v);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPrinter addBarcode(ParamGroup barcode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (barcode != null) {
                        _data.writeInt(1);
                        // ParamGroup writes itself here, and onTransact rebuilds it through
                        // ParamGroup.CREATOR starting from the same position.
                        barcode.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addBarcode, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    return asInterface(v);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public IPrinter addImage(BitmapParam bitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        // The bitmap is copied into the parcel, so the size of the image adds
                        // directly to the size of the transaction.
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addImage, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    return asInterface(v);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IPrinter addQrCode(TextParam qrCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (qrCode != null) {
                        _data.writeInt(1);
                        // The QR content travels as a TextParam, using the same flag-then-object
                        // encoding as the other add methods.
                        qrCode.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addQrCode, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    return asInterface(v);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public IPrinter addLine(BarcodeParam line) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (line != null) {
                        _data.writeInt(1);
                        // The line parameter is a BarcodeParam on both sides; onTransact reads it
                        // back through BarcodeParam.CREATOR.
                        line.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_addLine, _data, _reply, 0);
                    _reply.readException();
                    IBinder v = _reply.readStrongBinder();
                    return asInterface(v);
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
                    // Any non-zero int counts as ready; the stub writes 1 or 0.
                    return 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void print(Bundle params, PrinterResultListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The listener is passed as a binder so the service can call back into this
                    // process; null is sent as a null binder.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_print, _data, _reply, 0);
                    // Only an exception can be read back, since print returns no value.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PrinterState queryStatus(Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PrinterState _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_queryStatus, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt())
                        _result = PrinterState.CREATOR.createFromParcel(_reply);
                    else
                        _result = null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }
    }
}

/*
 * Carries the EmvHandler operations between processes over Android Binder, with both ends of the
 * wire protocol kept in one interface. A caller gets an EmvHandler from
 * EmvHandlerStub.asInterface. Inside the serving process that is the stub subclass itself;
 * anywhere else it is an EmvHandlerProxy, which writes the interface token and the arguments into
 * a Parcel, sends them with a numeric code and reads the reply. On the serving side onTransact
 * checks the token, reads the same fields in the same order, calls the abstract method and writes
 * an exception header followed by any results. When a transaction returns false, proxies fall back
 * to one process-wide default set through setDefaultImpl, and EmvHandlerDefaultImpl answers every
 * call with zero, false or null.
 */
package com.dorvafen.yapi.emv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because a proxy call can fail in the Binder transport or
 * rethrow an exception that the serving side recorded in its reply. Each method's transaction code
 * is its position in this list, from 1 for startTransaction to 56 for release. onTransact and the
 * proxy both depend on that numbering, so inserting a method in the middle shifts every later code
 * on both sides.
 */
public interface EmvHandler extends IInterface {
    /**
     * Goes out as code 1: a presence int, the Bundle when params is non-null, then the listener as
     * a binder (null when there is no listener). The int result is returned unchanged to the
     * caller.
     */
    int startTransaction(Bundle params, OnEmvProcessListener listener) throws RemoteException;

    /**
     * Code 2 carries only the optional Bundle and returns the implementation's int. The Bundle is
     * not written back, so changes the service makes to it stay on the service side.
     */
    int sendBundle(Bundle params) throws RemoteException;

    /**
     * The list is sent with writeTypedList and rebuilt with EmvTransactionParams.CREATOR. Element
     * order is kept, and a null list arrives as null rather than as an empty list.
     */
    int loadAidList(List<EmvTransactionParams> aidList) throws RemoteException;

    /**
     * Same wire shape as loadAidList, but the elements are rebuilt with EmvCardParams.CREATOR
     * under code 4. A mismatch between the element type written and the creator used to read it
     * would corrupt every later field in the parcel.
     */
    int loadCapks(List<EmvCardParams> capkList) throws RemoteException;

    /**
     * The bytes are sent one way only; a null array crosses as length -1 and arrives as null. The
     * reply holds just the int result.
     */
    int writeData(byte[] data) throws RemoteException;

    int parseData(byte[] data) throws RemoteException;

    /**
     * No arguments and no result, yet the proxy still waits for the reply and calls readException,
     * so an exception thrown by the implementation reaches the caller.
     */
    void cancel() throws RemoteException;

    void reset() throws RemoteException;

    /**
     * Returns a new list built from the reply. Through EmvHandlerDefaultImpl the result is null,
     * so callers that may hit the fallback must allow for null.
     */
    List<EmvCardParams> getCapks() throws RemoteException;

    List<EmvTransactionParams> getAidList() throws RemoteException;

    /**
     * Like readRecord, opts travels both ways. The stub writes it back after the call and the
     * proxy reads it into the caller's own Bundle object, so entries the implementation changes
     * become visible in the caller's opts. The response bytes come first in the reply.
     */
    byte[] transmitApdu(byte[] apdu, int timeoutMs, Bundle opts) throws RemoteException;

    int verifyCert(byte[] cert, byte[] data) throws RemoteException;

    /**
     * mode is written as a plain int ahead of the listener binder; onTransact reads them back in
     * that order under code 13.
     */
    int startCard(int mode, OnEmvProcessListener listener) throws RemoteException;

    int getStatus() throws RemoteException;

    /**
     * Shares the int-then-listener layout of startCard but uses code 15; swapping the codes of the
     * two would silently route each call to the other method.
     */
    int selectApp(int index, OnEmvProcessListener listener) throws RemoteException;

    void setTimeout(int timeoutMs) throws RemoteException;

    void setDebug(boolean enabled) throws RemoteException;

    void setData(byte[] data) throws RemoteException;

    void setForceOnline(boolean enabled) throws RemoteException;

    /**
     * paramType is written before the optional Bundle, and onTransact reads the type first. A null
     * Bundle is sent as presence flag 0.
     */
    void setParam(int paramType, Bundle params) throws RemoteException;

    /**
     * The boolean crosses as an int, 1 or 0, and the receiving side treats any nonzero value as
     * true.
     */
    void setPinBypass(boolean activate) throws RemoteException;

    /**
     * The record is sent as a presence flag followed by its own writeToParcel output. Nothing is
     * returned, so only a thrown exception signals failure to the caller.
     */
    void addAid(EmvTransactionParams param) throws RemoteException;

    /**
     * Same presence-flag encoding as addAid, under code 23, with the body rebuilt by
     * EmvCardParams.CREATOR.
     */
    void addCapk(EmvCardParams cardParams) throws RemoteException;

    void setLanguage(String code) throws RemoteException;

    void setTransType(int transType) throws RemoteException;

    void setAmountType(int type) throws RemoteException;

    void setCardType(int type) throws RemoteException;

    /**
     * atr is an output buffer: only its length crosses to the service, which receives a new
     * zero-filled array of that length, and the filled contents are copied back into the caller's
     * array afterwards. Example: a 32-byte atr sends the value 32, the stub allocates byte[32],
     * and the 32 bytes it writes back overwrite the caller's array. opts also travels both ways.
     */
    int readRecord(String[] commands, byte[] atr, Bundle opts) throws RemoteException;

    /**
     * The answer crosses as an int; the stub writes 1 or 0 and the proxy treats any nonzero value
     * as true. Through EmvHandlerDefaultImpl the answer is false for every feature.
     */
    boolean isSupported(int feature) throws RemoteException;

    int verifyBlock(byte[] data) throws RemoteException;

    void abort() throws RemoteException;

    void setTerminalId(String id) throws RemoteException;

    /**
     * The reply Bundle is optional on the wire: a leading 0 makes the proxy return null, and a
     * leading nonzero int is followed by the Bundle body.
     */
    Bundle queryInfo(int queryType, Bundle opts) throws RemoteException;

    void finish() throws RemoteException;

    /**
     * The config is sent with the usual presence flag under code 35, and an absent config reaches
     * the implementation as null.
     */
    int startWithConfig(CardData config) throws RemoteException;

    void stop() throws RemoteException;

    /**
     * Same layout as startTransaction (optional Bundle, then listener binder) but sent as code 37,
     * so the two calls reach different implementation methods.
     */
    int startWithParams(Bundle params, OnEmvProcessListener listener) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    /**
     * Fields are written in the order tag int, key string, value bytes. A null key or value
     * crosses as null and reaches the implementation as null.
     */
    void setTag(int tag, String key, byte[] value) throws RemoteException;

    void setFlags(int flags) throws RemoteException;

    /**
     * lockFlag is written after the optional item, and the stub reads it only once the item is
     * consumed, so the order item-then-flag must be kept on both sides.
     */
    int updateAid(EmvRecordItem item, boolean lockFlag) throws RemoteException;

    int removeAid(EmvRecordItem item) throws RemoteException;

    List<EmvRecordItem> listAids() throws RemoteException;

    int getResult() throws RemoteException;

    void setLimit(int limit) throws RemoteException;

    int getVersion() throws RemoteException;

    int getCount() throws RemoteException;

    /**
     * Uses the same item-then-flag layout as updateAid, with the payload rebuilt by
     * EmvStatusPayload.CREATOR under code 48.
     */
    int updateCapk(EmvStatusPayload payload, boolean lockFlag) throws RemoteException;

    int removeCapk(EmvStatusPayload payload) throws RemoteException;

    void setExtra(int extraType, Bundle data) throws RemoteException;

    int getState() throws RemoteException;

    int getLastError() throws RemoteException;

    /**
     * Item-then-flag layout again, with EmvDataEntry under code 53. The int result comes from the
     * implementation, or is 0 from EmvHandlerDefaultImpl.
     */
    int updateCard(EmvDataEntry entry, boolean lockFlag) throws RemoteException;

    int removeCard(EmvDataEntry entry) throws RemoteException;

    /**
     * The optional opts Bundle is written first, then the listener's binder. A null listener is
     * sent as a null binder.
     */
    void setListener(Bundle opts, CheckCardListener listener) throws RemoteException;

    /**
     * Highest code, 56. A new method would take 57 in the stub constants, the switch and the
     * proxy.
     */
    void release() throws RemoteException;

    /**
     * Base for the serving side. A service subclasses it, implements the EmvHandler methods and
     * hands this object out as its binder. Incoming transactions arrive in onTransact, which
     * decodes them and calls those methods on this same object.
     */
    abstract class EmvHandlerStub extends Binder implements EmvHandler {
        /**
         * The interface token. The constructor, asInterface, onTransact and every proxy call
         * repeat this string as a literal, so any change must be made in all of them together or
         * the token check fails.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.emv.EmvHandler";
        /**
         * Codes follow the declaration order of the interface methods. The switch in onTransact
         * and the proxy's transact calls use the same numbers as literals, so a renumbering has to
         * be applied in all three places.
         */
        static final int TRANSACTION_startTransaction = 1;
        static final int TRANSACTION_sendBundle = 2;
        static final int TRANSACTION_loadAidList = 3;
        static final int TRANSACTION_loadCapks = 4;
        static final int TRANSACTION_writeData = 5;
        static final int TRANSACTION_parseData = 6;
        static final int TRANSACTION_cancel = 7;
        static final int TRANSACTION_reset = 8;
        static final int TRANSACTION_getCapks = 9;
        static final int TRANSACTION_getAidList = 10;
        static final int TRANSACTION_transmitApdu = 11;
        static final int TRANSACTION_verifyCert = 12;
        static final int TRANSACTION_startCard = 13;
        static final int TRANSACTION_getStatus = 14;
        static final int TRANSACTION_selectApp = 15;
        static final int TRANSACTION_setTimeout = 16;
        static final int TRANSACTION_setDebug = 17;
        static final int TRANSACTION_setData = 18;
        static final int TRANSACTION_setForceOnline = 19;
        static final int TRANSACTION_setParam = 20;
        static final int TRANSACTION_setPinBypass = 21;
        static final int TRANSACTION_addAid = 22;
        static final int TRANSACTION_addCapk = 23;
        static final int TRANSACTION_setLanguage = 24;
        static final int TRANSACTION_setTransType = 25;
        static final int TRANSACTION_setAmountType = 26;
        static final int TRANSACTION_setCardType = 27;
        static final int TRANSACTION_readRecord = 28;
        static final int TRANSACTION_isSupported = 29;
        static final int TRANSACTION_verifyBlock = 30;
        static final int TRANSACTION_abort = 31;
        static final int TRANSACTION_setTerminalId = 32;
        static final int TRANSACTION_queryInfo = 33;
        static final int TRANSACTION_finish = 34;
        static final int TRANSACTION_startWithConfig = 35;
        static final int TRANSACTION_stop = 36;
        static final int TRANSACTION_startWithParams = 37;
        static final int TRANSACTION_setMode = 38;
        static final int TRANSACTION_setTag = 39;
        static final int TRANSACTION_setFlags = 40;
        static final int TRANSACTION_updateAid = 41;
        static final int TRANSACTION_removeAid = 42;
        static final int TRANSACTION_listAids = 43;
        static final int TRANSACTION_getResult = 44;
        static final int TRANSACTION_setLimit = 45;
        static final int TRANSACTION_getVersion = 46;
        static final int TRANSACTION_getCount = 47;
        static final int TRANSACTION_updateCapk = 48;
        static final int TRANSACTION_removeCapk = 49;
        static final int TRANSACTION_setExtra = 50;
        static final int TRANSACTION_getState = 51;
        static final int TRANSACTION_getLastError = 52;
        static final int TRANSACTION_updateCard = 53;
        static final int TRANSACTION_removeCard = 54;
        static final int TRANSACTION_setListener = 55;
        static final int TRANSACTION_release = 56;

        /**
         * attachInterface registers this object under the descriptor, so queryLocalInterface on
         * this binder returns it. That is what lets asInterface skip the proxy for callers in the
         * same process.
         */
        public EmvHandlerStub() {
            this.attachInterface((IInterface) this, "com.dorvafen.yapi.emv.EmvHandler");
        }

        /**
         * Picks the route to the service: a null binder gives null, a binder whose object lives in
         * this process gives that object itself, so calls become plain method calls without
         * parceling, and any other binder is wrapped in a new proxy. Each call with a remote
         * binder creates a fresh proxy object.
         */
        public static EmvHandler asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.dorvafen.yapi.emv.EmvHandler");
            // The instanceof test keeps a local object registered under this descriptor from being
            // returned unless it really implements EmvHandler; otherwise the binder is wrapped in
            // a proxy like a remote one.
            if (iInterface != null && iInterface instanceof EmvHandler) {
                return (EmvHandler) iInterface;
            }
            return new EmvHandler.EmvHandlerStub.EmvHandlerProxy(iBinder);
        }

        /**
         * Installs the process-wide fallback only once. It returns true for the first non-null
         * implementation and false for null or when one is already set, leaving the first in
         * place. Example: setDefaultImpl(a) returns true, a later setDefaultImpl(b) returns false,
         * and proxies keep delegating to a.
         */
        public static boolean setDefaultImpl(EmvHandler emvHandler) {
            if (EmvHandler.EmvHandlerStub.EmvHandlerProxy.sDefaultImpl == null && emvHandler != null) {
                EmvHandler.EmvHandlerStub.EmvHandlerProxy.sDefaultImpl = emvHandler;
                return true;
            }
            return false;
        }

        /**
         * Read by every proxy method after a transact that returns false. A null result means
         * there is no fallback, and the proxy goes on to read the reply as usual.
         */
        public static EmvHandler getDefaultImpl() {
            return EmvHandler.EmvHandlerStub.EmvHandlerProxy.sDefaultImpl;
        }

        /**
         * The stub is itself the Binder object, so the binder handed to clients, and used by
         * attachInterface, is this instance.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Decodes one incoming call. For each known code it checks the token, reads the arguments
         * in exactly the order the matching proxy method wrote them, calls the implementation,
         * then writes the exception header followed by any results. Returning true tells Binder
         * the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Same token the proxy writes first; enforceInterface compares against it in every
            // case.
            String descriptor = "com.dorvafen.yapi.emv.EmvHandler";
            // 1598968902 is IBinder.INTERFACE_TRANSACTION, the platform's descriptor query. It is
            // answered in the else branch with the descriptor string alone and skips the token
            // check, because the caller sends no token for it.
            if (code != 1598968902) {
                switch (code) {
                    case 1: {
                        // enforceInterface reads the token the proxy wrote first and throws
                        // SecurityException if it differs. A parcel meant for another interface is
                        // therefore never decoded as this call.
                        data.enforceInterface(descriptor);
                        Bundle params;
                        // A leading int says whether a Bundle follows: 0 means the proxy had null,
                        // and any other value means a Bundle body comes next and is rebuilt with
                        // Bundle.CREATOR.
                        if (data.readInt() != 0) {
                            params = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        // The listener arrives as a raw binder and is converted with
                        // OnEmvProcessListener.Stub.asInterface before the implementation sees it.
                        OnEmvProcessListener listener = OnEmvProcessListener.Stub.asInterface(data.readStrongBinder());
                        int result = this.startTransaction(params, listener);
                        // The header has to be written before the result, because the proxy calls
                        // readException first and only then reads the int. Swapping the two would
                        // make the proxy read the header as the result.
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // Decodes the single optional Bundle of sendBundle; nothing is read after it,
                    // so a trailing field added on the proxy side would be ignored here.
                    case 2: {
                        data.enforceInterface(descriptor);
                        Bundle params;
                        if (data.readInt() != 0) {
                            params = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        int result = this.sendBundle(params);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // createTypedArrayList returns null when the proxy wrote a null list as length
                    // -1, so loadAidList may receive null. The list is raw-typed here, and its
                    // elements come from EmvTransactionParams.CREATOR.
                    case 3: {
                        data.enforceInterface(descriptor);
                        List aidList = data.createTypedArrayList(EmvTransactionParams.CREATOR);
                        int result = this.loadAidList(aidList);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface(descriptor);
                        List capkList = data.createTypedArrayList(EmvCardParams.CREATOR);
                        int result = this.loadCapks(capkList);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // createByteArray returns null for the length -1 that writeByteArray(null)
                    // produces, so the implementation may see a null array.
                    case 5: {
                        data.enforceInterface(descriptor);
                        byte[] bytes = data.createByteArray();
                        int result = this.writeData(bytes);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 6: {
                        data.enforceInterface(descriptor);
                        byte[] bytes = data.createByteArray();
                        int result = this.parseData(bytes);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // Calls with no arguments or results still get a reply header, because the
                    // proxy is blocked waiting for it and calls readException.
                    case 7:
                        data.enforceInterface(descriptor);
                        this.cancel();
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface(descriptor);
                        this.reset();
                        reply.writeNoException();
                        return true;
                    // A null list from the implementation is written as length -1, which the
                    // proxy's createTypedArrayList turns back into null.
                    case 9: {
                        data.enforceInterface(descriptor);
                        List capks = this.getCapks();
                        reply.writeNoException();
                        reply.writeTypedList(capks);
                        return true;
                    }
                    case 10: {
                        data.enforceInterface(descriptor);
                        List aids = this.getAidList();
                        reply.writeNoException();
                        reply.writeTypedList(aids);
                        return true;
                    }
                    // The arguments are read in the order apdu bytes, timeout int, then presence
                    // flag and optional Bundle, matching the proxy's write order.
                    case 11: {
                        data.enforceInterface(descriptor);
                        byte[] apdu = data.createByteArray();
                        int timeout = data.readInt();
                        Bundle params;
                        if (data.readInt() != 0) {
                            params = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        byte[] response = this.transmitApdu(apdu, timeout, params);
                        reply.writeNoException();
                        reply.writeByteArray(response);
                        // params was handed to the implementation by reference, so whatever it now
                        // holds is written back after the response bytes. Flag 1 is
                        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE. A nonzero marker is written
                        // only when a Bundle was received, which lets the proxy read into its own
                        // non-null Bundle.
                        if (params != null) {
                            reply.writeInt(1);
                            params.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    // Two byte arrays are read in sequence, cert first; swapping them on either
                    // side would pass each array as the other argument.
                    case 12: {
                        data.enforceInterface(descriptor);
                        byte[] cert = data.createByteArray();
                        byte[] bytes = data.createByteArray();
                        int result = this.verifyCert(cert, bytes);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // mode is read before the listener binder, mirroring the proxy's startCard
                    // write order.
                    case 13: {
                        data.enforceInterface(descriptor);
                        int mode = data.readInt();
                        OnEmvProcessListener listener = OnEmvProcessListener.Stub.asInterface(data.readStrongBinder());
                        int result = this.startCard(mode, listener);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 14: {
                        data.enforceInterface(descriptor);
                        int status = this.getStatus();
                        reply.writeNoException();
                        reply.writeInt(status);
                        return true;
                    }
                    // index is read before the listener binder, in the same int-then-binder layout
                    // as case 13.
                    case 15: {
                        data.enforceInterface(descriptor);
                        int index = data.readInt();
                        OnEmvProcessListener listener = OnEmvProcessListener.Stub.asInterface(data.readStrongBinder());
                        int result = this.selectApp(index, listener);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 16: {
                        data.enforceInterface(descriptor);
                        int timeoutMs = data.readInt();
                        this.setTimeout(timeoutMs);
                        reply.writeNoException();
                        return true;
                    }
                    // Booleans cross as ints: the proxy writes 1 or 0, and any nonzero value reads
                    // as true here, so a raw 2 would also mean true.
                    case 17: {
                        data.enforceInterface(descriptor);
                        boolean enabled = data.readInt() != 0;
                        this.setDebug(enabled);
                        reply.writeNoException();
                        return true;
                    }
                    case 18: {
                        data.enforceInterface(descriptor);
                        byte[] bytes = data.createByteArray();
                        this.setData(bytes);
                        reply.writeNoException();
                        return true;
                    }
                    case 19: {
                        data.enforceInterface(descriptor);
                        boolean enabled = data.readInt() != 0;
                        this.setForceOnline(enabled);
                        reply.writeNoException();
                        return true;
                    }
                    // paramType is read before the presence flag, the order in which the proxy's
                    // setParam wrote them.
                    case 20: {
                        data.enforceInterface(descriptor);
                        int paramType = data.readInt();
                        Bundle params;
                        if (data.readInt() != 0) {
                            params = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        this.setParam(paramType, params);
                        reply.writeNoException();
                        return true;
                    }
                    case 21: {
                        data.enforceInterface(descriptor);
                        boolean activate = data.readInt() != 0;
                        this.setPinBypass(activate);
                        reply.writeNoException();
                        return true;
                    }
                    // The record body is rebuilt with EmvTransactionParams.CREATOR only when the
                    // flag is nonzero; with flag 0 nothing more is read and addAid receives null.
                    case 22: {
                        data.enforceInterface(descriptor);
                        EmvTransactionParams aid;
                        if (data.readInt() != 0) {
                            aid = (EmvTransactionParams) EmvTransactionParams.CREATOR.createFromParcel(data);
                        } else {
                            aid = null;
                        }

                        this.addAid(aid);
                        reply.writeNoException();
                        return true;
                    }
                    case 23: {
                        data.enforceInterface(descriptor);
                        EmvCardParams cardParams;
                        if (data.readInt() != 0) {
                            cardParams = (EmvCardParams) EmvCardParams.CREATOR.createFromParcel(data);
                        } else {
                            cardParams = null;
                        }

                        this.addCapk(cardParams);
                        reply.writeNoException();
                        return true;
                    }
                    // readString returns null when the proxy wrote a null string, so setLanguage
                    // must allow for null.
                    case 24: {
                        data.enforceInterface(descriptor);
                        String language = data.readString();
                        this.setLanguage(language);
                        reply.writeNoException();
                        return true;
                    }
                    case 25: {
                        data.enforceInterface(descriptor);
                        int transType = data.readInt();
                        this.setTransType(transType);
                        reply.writeNoException();
                        return true;
                    }
                    case 26: {
                        data.enforceInterface(descriptor);
                        int amountType = data.readInt();
                        this.setAmountType(amountType);
                        reply.writeNoException();
                        return true;
                    }
                    case 27: {
                        data.enforceInterface(descriptor);
                        int cardType = data.readInt();
                        this.setCardType(cardType);
                        reply.writeNoException();
                        return true;
                    }
                    // createStringArray returns null when the proxy wrote a null array, so
                    // readRecord may receive null commands.
                    case 28: {
                        data.enforceInterface(descriptor);
                        String[] commands = data.createStringArray();
                        // atr is rebuilt from a length alone, because the proxy sends only
                        // atr.length and none of the contents.
                        byte[] atr = null;
                        // -1 stands for a null array; any other value N gives a new zero-filled
                        // byte[N] for the implementation to fill. Example: 0 gives an empty array,
                        // not null.
                        int length = data.readInt();
                        if (length < 0) {
                            atr = null;
                        } else {
                            atr = new byte[length];
                        }

                        Bundle params;
                        if (data.readInt() != 0) {
                            params = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        int result = this.readRecord(commands, atr, params);
                        reply.writeNoException();
                        reply.writeInt(result);
                        // The reply order is result int, the atr buffer, then the optional Bundle,
                        // and the proxy reads them in that order. With a null atr, writeByteArray
                        // writes -1.
                        reply.writeByteArray(atr);
                        if (params != null) {
                            reply.writeInt(1);
                            params.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    // The feature code is the only argument read; the boolean result is then
                    // encoded as 1 or 0 for the proxy's nonzero test.
                    case 29: {
                        data.enforceInterface(descriptor);
                        int feature = data.readInt();
                        boolean supported = this.isSupported(feature);
                        reply.writeNoException();
                        reply.writeInt(supported ? 1 : 0);
                        return true;
                    }
                    case 30: {
                        data.enforceInterface(descriptor);
                        byte[] block = data.createByteArray();
                        int result = this.verifyBlock(block);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 31:
                        data.enforceInterface(descriptor);
                        this.abort();
                        reply.writeNoException();
                        return true;
                    case 32: {
                        data.enforceInterface(descriptor);
                        String id = data.readString();
                        this.setTerminalId(id);
                        reply.writeNoException();
                        return true;
                    }
                    // queryType is read first, then the optional params Bundle, mirroring the
                    // proxy's write order.
                    case 33: {
                        data.enforceInterface(descriptor);
                        int queryType = data.readInt();
                        Bundle params;
                        if (data.readInt() != 0) {
                            params = (Bundle)Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        Bundle info = this.queryInfo(queryType, params);
                        reply.writeNoException();
                        // queryInfo may return null. The presence int lets the proxy return null
                        // instead of trying to read a Bundle that was never written.
                        if (info != null) {
                            reply.writeInt(1);
                            info.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case 34:
                        data.enforceInterface(descriptor);
                        this.finish();
                        reply.writeNoException();
                        return true;
                    // The CardData body is read with CardData.CREATOR only when the flag is
                    // nonzero, so startWithConfig sees null when the caller passed null.
                    case 35: {
                        data.enforceInterface(descriptor);
                        CardData config;
                        if (data.readInt() != 0) {
                            config = (CardData)CardData.CREATOR.createFromParcel(data);
                        } else {
                            config = null;
                        }

                        int result = this.startWithConfig(config);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 36:
                        data.enforceInterface(descriptor);
                        this.stop();
                        reply.writeNoException();
                        return true;
                    // Decodes the same optional-Bundle-then-binder layout as case 1, but calls
                    // startWithParams.
                    case 37: {
                        data.enforceInterface(descriptor);
                        Bundle params;
                        if (data.readInt() != 0) {
                            params = (Bundle)Bundle.CREATOR.createFromParcel(data);
                        } else {
                            params = null;
                        }

                        OnEmvProcessListener listener = OnEmvProcessListener.Stub.asInterface(data.readStrongBinder());
                        int result = this.startWithParams(params, listener);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 38: {
                        data.enforceInterface(descriptor);
                        int mode = data.readInt();
                        this.setMode(mode);
                        reply.writeNoException();
                        return true;
                    }
                    // The fields are read in the order int, string, bytes; changing the proxy's
                    // write order without changing this one would make readString consume the
                    // wrong bytes.
                    case 39: {
                        data.enforceInterface(descriptor);
                        int tag = data.readInt();
                        String name = data.readString();
                        byte[] value = data.createByteArray();
                        this.setTag(tag, name, value);
                        reply.writeNoException();
                        return true;
                    }
                    case 40: {
                        data.enforceInterface(descriptor);
                        int flagsValue = data.readInt();
                        this.setFlags(flagsValue);
                        reply.writeNoException();
                        return true;
                    }
                    // The item is rebuilt with EmvRecordItem.CREATOR when present, and the boolean
                    // follows it in the parcel.
                    case 41: {
                        data.enforceInterface(descriptor);
                        EmvRecordItem item;
                        if (data.readInt() != 0) {
                            item = (EmvRecordItem)EmvRecordItem.CREATOR.createFromParcel(data);
                        } else {
                            item = null;
                        }

                        // lockFlag is read only after the item has been consumed, because the
                        // proxy wrote it after the item.
                        boolean lockFlag = data.readInt() != 0;
                        int result = this.updateAid(item, lockFlag);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 42: {
                        data.enforceInterface(descriptor);
                        EmvRecordItem item;
                        if (data.readInt() != 0) {
                            item = (EmvRecordItem)EmvRecordItem.CREATOR.createFromParcel(data);
                        } else {
                            item = null;
                        }

                        int result = this.removeAid(item);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // The implementation's list goes out with writeTypedList, where a null list
                    // becomes length -1 and the proxy's read gives null.
                    case 43: {
                        data.enforceInterface(descriptor);
                        List items = this.listAids();
                        reply.writeNoException();
                        reply.writeTypedList(items);
                        return true;
                    }
                    case 44: {
                        data.enforceInterface(descriptor);
                        int result = this.getResult();
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 45: {
                        data.enforceInterface(descriptor);
                        int limit = data.readInt();
                        this.setLimit(limit);
                        reply.writeNoException();
                        return true;
                    }
                    case 46: {
                        data.enforceInterface(descriptor);
                        int version = this.getVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    }
                    case 47: {
                        data.enforceInterface(descriptor);
                        int count = this.getCount();
                        reply.writeNoException();
                        reply.writeInt(count);
                        return true;
                    }
                    // Same item-then-flag decoding as case 41, here for EmvStatusPayload under
                    // code 48.
                    case 48: {
                        data.enforceInterface(descriptor);
                        EmvStatusPayload capk;
                        if (data.readInt() != 0) {
                            capk = (EmvStatusPayload)EmvStatusPayload.CREATOR.createFromParcel(data);
                        } else {
                            capk = null;
                        }

                        boolean lockFlag = data.readInt() != 0;
                        int result = this.updateCapk(capk, lockFlag);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 49: {
                        data.enforceInterface(descriptor);
                        EmvStatusPayload capk;
                        if (data.readInt() != 0) {
                            capk = (EmvStatusPayload)EmvStatusPayload.CREATOR.createFromParcel(data);
                        } else {
                            capk = null;
                        }

                        int result = this.removeCapk(capk);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // The extra type int comes before the optional Bundle; nothing is written back
                    // apart from the header.
                    case 50: {
                        data.enforceInterface(descriptor);
                        int extraType = data.readInt();
                        Bundle extra;
                        if (data.readInt() != 0) {
                            extra = (Bundle)Bundle.CREATOR.createFromParcel(data);
                        } else {
                            extra = null;
                        }

                        this.setExtra(extraType, extra);
                        reply.writeNoException();
                        return true;
                    }
                    case 51: {
                        data.enforceInterface(descriptor);
                        int state = this.getState();
                        reply.writeNoException();
                        reply.writeInt(state);
                        return true;
                    }
                    case 52: {
                        data.enforceInterface(descriptor);
                        int lastError = this.getLastError();
                        reply.writeNoException();
                        reply.writeInt(lastError);
                        return true;
                    }
                    // EmvDataEntry is read when flagged present, then the lockFlag int, as in the
                    // other update cases.
                    case 53: {
                        data.enforceInterface(descriptor);
                        EmvDataEntry entry;
                        if (data.readInt() != 0) {
                            entry = (EmvDataEntry) EmvDataEntry.CREATOR.createFromParcel(data);
                        } else {
                            entry = null;
                        }

                        boolean lockFlag = data.readInt() != 0;
                        int result = this.updateCard(entry, lockFlag);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 54: {
                        data.enforceInterface(descriptor);
                        EmvDataEntry entry;
                        if (data.readInt() != 0) {
                            entry = (EmvDataEntry) EmvDataEntry.CREATOR.createFromParcel(data);
                        } else {
                            entry = null;
                        }

                        int result = this.removeCard(entry);
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // The opts Bundle is decoded before the listener binder, which is converted
                    // with CheckCardListener.Stub.asInterface.
                    case 55: {
                        data.enforceInterface(descriptor);
                        Bundle opts;
                        if (data.readInt() != 0) {
                            opts = (Bundle) Bundle.CREATOR.createFromParcel(data);
                        } else {
                            opts = null;
                        }

                        CheckCardListener listener = CheckCardListener.Stub.asInterface(data.readStrongBinder());
                        this.setListener(opts, listener);
                        reply.writeNoException();
                        return true;
                    }
                    // Code 56 ends the codes handled here, matching release's place as the last
                    // interface method.
                    case 56:
                        data.enforceInterface(descriptor);
                        this.release();
                        reply.writeNoException();
                        return true;
                    // Codes not handled here go to Binder.onTransact, which serves the platform's
                    // own control codes and returns false for codes it does not know. That false
                    // is what makes a proxy try its default implementation.
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers the descriptor query with the descriptor string only, with no exception
                // header, which is the format the platform expects for this code.
                reply.writeString(descriptor);
                return true;
            }
        }

        /**
         * Client side of the protocol, created by asInterface for a binder in another process.
         * Each method obtains two pooled Parcels, writes the token and arguments, and makes a
         * blocking transact with the method's code. It then either delegates to the default
         * implementation when transact returns false, or reads the exception header and results.
         * Both Parcels are recycled in finally on every path.
         */
        private static class EmvHandlerProxy implements EmvHandler {
            /**
             * Process-wide fallback shared by all proxy instances. It starts as null, so there is
             * no fallback until setDefaultImpl stores the first non-null implementation.
             */
            public static EmvHandler sDefaultImpl;
            /**
             * The remote binder every call is sent through. It is set once in the constructor and
             * is also what asBinder returns, so passing this proxy to another process passes the
             * original binder rather than a wrapper.
             */
            private IBinder mRemote;

            EmvHandlerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token that each proxy method writes at the start of its parcel.
             */
            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.emv.EmvHandler";
            }

            /**
             * Shows the pattern the other proxy methods follow: token, arguments in declaration
             * order, transact with the method's code, fallback on false, then header and result.
             */
            @Override
            public int startTransaction(Bundle params, OnEmvProcessListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must come first because onTransact's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    // The presence int lets the stub tell null from a real Bundle. Flag 0 is the
                    // plain write flag, since this Bundle is only an input here.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A null listener is sent as a null binder; otherwise the listener's
                    // asBinder() result is written and the stub rebuilds a listener from it.
                    IBinder binder = listener != null ? ((IInterface) listener).asBinder() : null;
                    data.writeStrongBinder(binder);
                    // Flags 0 makes this a two-way call: the thread waits until the serving side
                    // has filled reply.
                    boolean transacted = this.mRemote.transact(1, data, reply, 0);
                    // transact returns false when the code was not handled on the serving side.
                    // Only then, and only if a fallback is set, is the call redirected with the
                    // original arguments, and the reply is not read. Without a fallback the reply
                    // is read as usual.
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().startTransaction(params, listener);
                    }

                    // readException rethrows an exception the serving side recorded in place of
                    // writeNoException; the result int is read only after that check passes.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when
                    // readException throws or the fallback path returns early.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends code 2 with just the optional Bundle and returns the int from the reply or
             * from the fallback.
             */
            @Override
            public int sendBundle(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(2, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().sendBundle(params);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeTypedList writes the element count and then each element, or -1 for a null
             * list; the stub's createTypedArrayList reverses exactly that.
             */
            @Override
            public int loadAidList(List<EmvTransactionParams> aidList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeTypedList(aidList);
                    boolean transacted = this.mRemote.transact(3, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().loadAidList(aidList);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the list under code 4. If the fallback is used, it receives the caller's
             * original list object rather than a copy from a parcel.
             */
            @Override
            public int loadCapks(List<EmvCardParams> capkList) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeTypedList(capkList);
                    boolean transacted = this.mRemote.transact(4, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().loadCapks(capkList);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The outgoing Parcel is named data1 because the parameter already uses data. The
             * bytes go out with writeByteArray, so a null array is sent as length -1.
             */
            @Override
            public int writeData(byte[] data) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data1.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data1.writeByteArray(data);
                    boolean transacted = this.mRemote.transact(5, data1, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().writeData(data);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
            }

            /**
             * Same one-way byte layout as writeData but code 6. The int result is read only after
             * the exception header.
             */
            @Override
            public int parseData(byte[] data) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data1.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data1.writeByteArray(data);
                    boolean transacted = this.mRemote.transact(6, data1, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().parseData(data);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
            }

            /**
             * Sends only the token under code 7. The reply carries just the exception header,
             * which readException checks.
             */
            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(7, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().cancel();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Identical in shape to cancel, differing only in code 8; a code typo between the two
             * would silently swap their effects.
             */
            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(8, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().reset();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The reply list is rebuilt with EmvCardParams.CREATOR into a new list, or null when
             * the stub wrote -1. If EmvHandlerDefaultImpl is the installed fallback and transact
             * returns false, the result is null too.
             */
            @Override
            public List<EmvCardParams> getCapks() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(9, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getCapks();
                    }

                    reply.readException();
                    return reply.createTypedArrayList(EmvCardParams.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirrors getCapks with code 10, rebuilding the elements with
             * EmvTransactionParams.CREATOR.
             */
            @Override
            public List<EmvTransactionParams> getAidList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(10, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getAidList();
                    }

                    reply.readException();
                    return reply.createTypedArrayList(EmvTransactionParams.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * response is kept outside the try so it can be returned after finally has recycled
             * the parcels. Unlike the input-only methods, this one also reads the params Bundle
             * back from the reply.
             */
            @Override
            public byte[] transmitApdu(byte[] apdu, int timeout, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                byte[] response;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeByteArray(apdu);
                    data.writeInt(timeout);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Arguments were written as apdu, timeout, presence flag and Bundle, the order
                    // onTransact case 11 reads them.
                    boolean transacted = this.mRemote.transact(11, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().transmitApdu(apdu, timeout, params);
                    }

                    reply.readException();
                    response = reply.createByteArray();
                    // A nonzero marker appears only when the stub held a non-null Bundle, which
                    // happens only when a non-null params was sent here, so params is non-null
                    // whenever readFromParcel runs. It overwrites the caller's Bundle contents
                    // with the service's version.
                    if (reply.readInt() != 0) {
                        params.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return response;
            }

            /**
             * The parcel is named data1 because the second parameter is data. cert is written
             * before data, matching the stub's read order.
             */
            @Override
            public int verifyCert(byte[] cert, byte[] data) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data1.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data1.writeByteArray(cert);
                    data1.writeByteArray(data);
                    boolean transacted = this.mRemote.transact(12, data1, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().verifyCert(cert, data);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
            }

            /**
             * mode is written before the listener binder. A null listener is written as a null
             * binder.
             */
            @Override
            public int startCard(int mode, OnEmvProcessListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(mode);
                    IBinder binder = listener != null ? listener.asBinder() : null;

                    data.writeStrongBinder(binder);
                    boolean transacted = this.mRemote.transact(13, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().startCard(mode, listener);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments; the int comes from the reply, or is 0 when the fallback is
             * EmvHandlerDefaultImpl.
             */
            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(14, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getStatus();
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same int-then-binder layout as startCard but code 15, carrying the selected index.
             */
            @Override
            public int selectApp(int index, OnEmvProcessListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(index);
                    IBinder binder = listener != null ? ((IInterface) listener).asBinder() : null;
                    data.writeStrongBinder(binder);
                    boolean transacted = this.mRemote.transact(15, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().selectApp(index, listener);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends timeoutMs unchanged as an int; any range checking happens, if at all, in the
             * implementation.
             */
            @Override
            public void setTimeout(int timeoutMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(timeoutMs);
                    boolean transacted = this.mRemote.transact(16, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setTimeout(timeoutMs);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Encodes the boolean as 1 or 0. The stub reads any nonzero value as true.
             */
            @Override
            public void setDebug(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(enable ? 1 : 0);
                    boolean transacted = this.mRemote.transact(17, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setDebug(enable);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the bytes under code 18 with no result, so only an exception from
             * readException reports a problem.
             */
            @Override
            public void setData(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeByteArray(bytes);
                    boolean transacted = this.mRemote.transact(18, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setData(bytes);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Boolean as 1 or 0 under code 19, decoded in onTransact with a nonzero test.
             */
            @Override
            public void setForceOnline(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(enable ? 1 : 0);
                    boolean transacted = this.mRemote.transact(19, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setForceOnline(enable);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * type is written before the optional Bundle, matching the stub's read order for code
             * 20.
             */
            @Override
            public void setParam(int type, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(type);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(20, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setParam(type, params);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Boolean as 1 or 0 under code 21; the stub names it activate.
             */
            @Override
            public void setPinBypass(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(enable ? 1 : 0);
                    boolean transacted = this.mRemote.transact(21, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setPinBypass(enable);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A non-null record is written as flag 1 followed by its own writeToParcel output;
             * null becomes a lone 0.
             */
            @Override
            public void addAid(EmvTransactionParams aid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (aid != null) {
                        data.writeInt(1);
                        aid.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(22, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().addAid(aid);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same presence-flag encoding as addAid, under code 23.
             */
            @Override
            public void addCapk(EmvCardParams cardParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (cardParams != null) {
                        data.writeInt(1);
                        cardParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(23, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().addCapk(cardParams);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeString preserves null, so a null language arrives as null at the
             * implementation.
             */
            @Override
            public void setLanguage(String language) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeString(language);
                    boolean transacted = this.mRemote.transact(24, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setLanguage(language);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the int unchanged under code 25.
             */
            @Override
            public void setTransType(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(type);
                    boolean transacted = this.mRemote.transact(25, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setTransType(type);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the int unchanged under code 26.
             */
            @Override
            public void setAmountType(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(type);
                    boolean transacted = this.mRemote.transact(26, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setAmountType(type);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Parcel is named data1 here, though no parameter is called data; the encoding matches
             * setAmountType with code 27.
             */
            @Override
            public void setCardType(int type) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data1.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data1.writeInt(type);
                    boolean transacted = this.mRemote.transact(27, data1, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setCardType(type);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
            }

            /**
             * result is kept outside the try so it can be returned after the parcels are recycled.
             * The reply is read in the order result, atr contents, optional Bundle.
             */
            @Override
            public int readRecord(String[] commands, byte[] atr, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeStringArray(commands);
                    // Only atr's length is sent, -1 for null. The stub allocates its own array of
                    // that size, so the caller's existing contents never reach the service.
                    if (atr == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(atr.length);
                    }

                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(28, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().readRecord(commands, atr, params);
                    }

                    reply.readException();
                    result = reply.readInt();
                    // readByteArray copies the returned bytes into the caller's array and needs
                    // the length in the reply to equal atr.length. That holds because the stub
                    // writes back the array it allocated from the length sent here.
                    reply.readByteArray(atr);
                    // As in transmitApdu, the nonzero marker is written only when a non-null
                    // params was sent, so params is non-null here.
                    if (reply.readInt() != 0) {
                        params.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * The feature code is the only argument, under code 29.
             */
            @Override
            public boolean isSupported(int feature) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(feature);
                    boolean transacted = this.mRemote.transact(29, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().isSupported(feature);
                    }

                    reply.readException();
                    // Any nonzero int reads as true. The stub writes 1 for true and 0 for false.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The parcel is named data1; the bytes go out under code 30 and the int result comes
             * back after the header.
             */
            @Override
            public int verifyBlock(byte[] block) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data1.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data1.writeByteArray(block);
                    boolean transacted = this.mRemote.transact(30, data1, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().verifyBlock(block);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
            }

            /**
             * Token only, code 31; the reply carries the exception header alone.
             */
            @Override
            public void abort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(31, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().abort();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeString preserves null, so a null id arrives as null.
             */
            @Override
            public void setTerminalId(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeString(id);
                    boolean transacted = this.mRemote.transact(32, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setTerminalId(id);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The fallback result is returned from inside the try, and finally still recycles both
             * parcels. A remote null result is signalled by a leading 0 in the reply.
             */
            @Override
            public Bundle queryInfo(int queryType, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(queryType);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(33, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        result = EmvHandler.EmvHandlerStub.getDefaultImpl().queryInfo(queryType, params);
                        return result;
                    }

                    reply.readException();
                    // A leading 0 means the stub had a null Bundle; returning here skips reading a
                    // body that is not there.
                    if (reply.readInt() == 0) {
                        return null;
                    }

                    result = (Bundle) Bundle.CREATOR.createFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * Token only, code 34.
             */
            @Override
            public void finish() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(34, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().finish();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The config is written with the presence flag and its writeToParcel output; the int
             * result is read after the header.
             */
            @Override
            public int startWithConfig(CardData config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(35, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().startWithConfig(config);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Token only, code 36.
             */
            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(36, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().stop();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as startTransaction, optional Bundle then listener binder, under code
             * 37.
             */
            @Override
            public int startWithParams(Bundle params, OnEmvProcessListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    IBinder binder = listener != null ? listener.asBinder() : null;
                    data.writeStrongBinder(binder);
                    boolean transacted = this.mRemote.transact(37, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().startWithParams(params, listener);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends mode unchanged as an int under code 38.
             */
            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(mode);
                    boolean transacted = this.mRemote.transact(38, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setMode(mode);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Fields go out as tag, name, value, which is the order case 39 reads them in.
             */
            @Override
            public void setTag(int tag, String name, byte[] value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(tag);
                    data.writeString(name);
                    data.writeByteArray(value);
                    boolean transacted = this.mRemote.transact(39, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setTag(tag, name, value);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The parameter named flags is the caller's value; the transact flags argument stays
             * 0, so the call remains two-way.
             */
            @Override
            public void setFlags(int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(flags);
                    boolean transacted = this.mRemote.transact(40, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setFlags(flags);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The item is followed by the lockFlag int, and the result int is read after the
             * header.
             */
            @Override
            public int updateAid(EmvRecordItem item, boolean lockFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Written after the item, never before, because the stub reads the item first
                    // and then this int.
                    data.writeInt(lockFlag ? 1 : 0);
                    boolean transacted = this.mRemote.transact(41, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().updateAid(item, lockFlag);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same presence-flag item encoding as updateAid, but no flag follows, under code 42.
             */
            @Override
            public int removeAid(EmvRecordItem item) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(42, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().removeAid(item);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Elements are rebuilt with EmvRecordItem.CREATOR; a -1 count from the stub yields
             * null.
             */
            @Override
            public List<EmvRecordItem> listAids() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(43, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().listAids();
                    }

                    reply.readException();
                    return reply.createTypedArrayList(EmvRecordItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments, code 44; the int comes from the reply after the header.
             */
            @Override
            public int getResult() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(44, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getResult();
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the limit unchanged as an int under code 45.
             */
            @Override
            public void setLimit(int limit) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(limit);
                    boolean transacted = this.mRemote.transact(45, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setLimit(limit);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments, code 46; returns 0 when EmvHandlerDefaultImpl is the fallback in use.
             */
            @Override
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(46, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getVersion();
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments, code 47; the value is taken straight from the reply.
             */
            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(47, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getCount();
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Item-then-flag layout with EmvStatusPayload under code 48.
             */
            @Override
            public int updateCapk(EmvStatusPayload capk, boolean lockFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (capk != null) {
                        data.writeInt(1);
                        capk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(lockFlag ? 1 : 0);
                    boolean transacted = this.mRemote.transact(48, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().updateCapk(capk, lockFlag);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Presence-flag payload without a flag, under code 49.
             */
            @Override
            public int removeCapk(EmvStatusPayload capk) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (capk != null) {
                        data.writeInt(1);
                        capk.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(49, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().removeCapk(capk);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Here data is the Parcel and data1 the Bundle, the reverse of the naming in writeData
             * and setListener. type goes out before the optional Bundle.
             */
            @Override
            public void setExtra(int type, Bundle data1) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    data.writeInt(type);
                    if (data1 != null) {
                        data.writeInt(1);
                        data1.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(50, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setExtra(type, data1);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments, code 51.
             */
            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(51, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getState();
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments, code 52; the int is read only after readException confirms no
             * exception was recorded.
             */
            @Override
            public int getLastError() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(52, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().getLastError();
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Item-then-flag layout with EmvDataEntry under code 53.
             */
            @Override
            public int updateCard(EmvDataEntry entry, boolean lockFlag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (entry != null) {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeInt(lockFlag ? 1 : 0);
                    boolean transacted = this.mRemote.transact(53, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().updateCard(entry, lockFlag);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Presence-flag entry without a flag, under code 54.
             */
            @Override
            public int removeCard(EmvDataEntry entry) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (entry != null) {
                        data.writeInt(1);
                        entry.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean transacted = this.mRemote.transact(54, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        return EmvHandler.EmvHandlerStub.getDefaultImpl().removeCard(entry);
                    }

                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * data is the Bundle and data1 the Parcel. The optional Bundle is written before the
             * listener binder, as case 55 expects.
             */
            @Override
            public void setListener(Bundle data, CheckCardListener listener) throws RemoteException {
                Parcel data1 = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data1.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    if (data != null) {
                        data1.writeInt(1);
                        data.writeToParcel(data1, 0);
                    } else {
                        data1.writeInt(0);
                    }

                    IBinder binder = listener != null ? ((IInterface) listener).asBinder() : null;
                    data1.writeStrongBinder(binder);
                    boolean transacted = this.mRemote.transact(55, data1, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().setListener(data, listener);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data1.recycle();
                }
            }

            /**
             * Token only, code 56; the last transaction code.
             */
            @Override
            public void release() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dorvafen.yapi.emv.EmvHandler");
                    boolean transacted = this.mRemote.transact(56, data, reply, 0);
                    if (!transacted && EmvHandler.EmvHandlerStub.getDefaultImpl() != null) {
                        EmvHandler.EmvHandlerStub.getDefaultImpl().release();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Inert implementation of every method: results are 0, false or null, and void methods do
     * nothing. It suits setDefaultImpl as a fallback that keeps proxy calls from failing when
     * transact returns false.
     */
    class EmvHandlerDefaultImpl implements EmvHandler {
        /**
         * Returns 0 without using the Bundle or listener, so the listener is never called through
         * this implementation.
         */
        @Override
        public int startTransaction(Bundle params, OnEmvProcessListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int sendBundle(Bundle params) throws RemoteException {
            return 0;
        }

        @Override
        public int loadAidList(List<EmvTransactionParams> aidList) throws RemoteException {
            return 0;
        }

        @Override
        public int loadCapks(List<EmvCardParams> capkList) throws RemoteException {
            return 0;
        }

        @Override
        public int writeData(byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int parseData(byte[] data) throws RemoteException {
            return 0;
        }

        /**
         * Does nothing; void calls through this fallback complete without error.
         */
        @Override
        public void cancel() throws RemoteException {
        }

        @Override
        public void reset() throws RemoteException {
        }

        /**
         * Returns null rather than an empty list, so callers of getCapks, getAidList and listAids
         * must handle null on this path.
         */
        @Override
        public List<EmvCardParams> getCapks() throws RemoteException {
            return null;
        }

        @Override
        public List<EmvTransactionParams> getAidList() throws RemoteException {
            return null;
        }

        /**
         * Returns null and leaves params untouched, so a caller's Bundle keeps its contents on
         * this path.
         */
        @Override
        public byte[] transmitApdu(byte[] apdu, int timeout, Bundle params) throws RemoteException {
            return null;
        }

        @Override
        public int verifyCert(byte[] cert, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int startCard(int mode, OnEmvProcessListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }

        @Override
        public int selectApp(int index, OnEmvProcessListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public void setTimeout(int timeoutMs) throws RemoteException {
        }

        @Override
        public void setDebug(boolean enable) throws RemoteException {
        }

        @Override
        public void setData(byte[] bytes) throws RemoteException {
        }

        @Override
        public void setForceOnline(boolean enable) throws RemoteException {
        }

        @Override
        public void setParam(int type, Bundle params) throws RemoteException {
        }

        @Override
        public void setPinBypass(boolean enable) throws RemoteException {
        }

        @Override
        public void addAid(EmvTransactionParams aid) throws RemoteException {
        }

        @Override
        public void addCapk(EmvCardParams cardParams) throws RemoteException {
        }

        @Override
        public void setLanguage(String language) throws RemoteException {
        }

        @Override
        public void setTransType(int type) throws RemoteException {
        }

        @Override
        public void setAmountType(int type) throws RemoteException {
        }

        @Override
        public void setCardType(int type) throws RemoteException {
        }

        /**
         * Returns 0 and does not write into atr, so the caller's buffer keeps its previous bytes
         * on this path.
         */
        @Override
        public int readRecord(String[] commands, byte[] atr, Bundle params) throws RemoteException {
            return 0;
        }

        /**
         * Reports false for every feature.
         */
        @Override
        public boolean isSupported(int feature) throws RemoteException {
            return false;
        }

        @Override
        public int verifyBlock(byte[] block) throws RemoteException {
            return 0;
        }

        @Override
        public void abort() throws RemoteException {
        }

        @Override
        public void setTerminalId(String id) throws RemoteException {
        }

        /**
         * Returns null, the same value a remote call yields when the service answers with no
         * Bundle.
         */
        @Override
        public Bundle queryInfo(int queryType, Bundle params) throws RemoteException {
            return null;
        }

        @Override
        public void finish() throws RemoteException {
        }

        @Override
        public int startWithConfig(CardData config) throws RemoteException {
            return 0;
        }

        @Override
        public void stop() throws RemoteException {
        }

        @Override
        public int startWithParams(Bundle params, OnEmvProcessListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public void setMode(int mode) throws RemoteException {
        }

        @Override
        public void setTag(int tag, String name, byte[] value) throws RemoteException {
        }

        @Override
        public void setFlags(int flags) throws RemoteException {
        }

        @Override
        public int updateAid(EmvRecordItem item, boolean lockFlag) throws RemoteException {
            return 0;
        }

        @Override
        public int removeAid(EmvRecordItem item) throws RemoteException {
            return 0;
        }

        /**
         * Null, consistent with the other list-returning methods of this class.
         */
        @Override
        public List<EmvRecordItem> listAids() throws RemoteException {
            return null;
        }

        @Override
        public int getResult() throws RemoteException {
            return 0;
        }

        @Override
        public void setLimit(int limit) throws RemoteException {
        }

        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override
        public int getCount() throws RemoteException {
            return 0;
        }

        @Override
        public int updateCapk(EmvStatusPayload capk, boolean lockFlag) throws RemoteException {
            return 0;
        }

        @Override
        public int removeCapk(EmvStatusPayload capk) throws RemoteException {
            return 0;
        }

        @Override
        public void setExtra(int type, Bundle data) throws RemoteException {
        }

        @Override
        public int getState() throws RemoteException {
            return 0;
        }

        @Override
        public int getLastError() throws RemoteException {
            return 0;
        }

        @Override
        public int updateCard(EmvDataEntry entry, boolean lockFlag) throws RemoteException {
            return 0;
        }

        @Override
        public int removeCard(EmvDataEntry entry) throws RemoteException {
            return 0;
        }

        @Override
        public void setListener(Bundle data, CheckCardListener listener) throws RemoteException {
        }

        @Override
        public void release() throws RemoteException {
        }

        /**
         * Returns null because this object is not backed by any binder, so it cannot be sent to
         * another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}

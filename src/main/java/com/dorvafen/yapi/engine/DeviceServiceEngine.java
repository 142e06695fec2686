/*
 * Exposes a device service to other processes over Android Binder IPC. One call runs a String
 * command with an optional Bundle of parameters. A few calls read or set configuration values, and
 * most calls return handles to further remote objects for peripherals and card types. Stub is the
 * service side: a service subclasses it, and onTransact unpacks each numbered transaction from a
 * Parcel, calls the matching method on itself and writes the result back. Proxy2 is the client
 * side: asInterface wraps a foreign IBinder in it, and each proxy method writes its arguments in
 * the same order the Stub reads them, sends the shared code and reads the reply. A static
 * fallback, installed once through Stub.setDefaultImpl, takes over in the proxy whenever transact
 * reports that the code was not handled. Default is an implementation whose methods return null,
 * zero or nothing.
 */
package com.dorvafen.yapi.engine;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorvafen.yapi.card.at24cxx.IAT24CxxCard;
import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.card.cpu.CpuCard;
import com.dorvafen.yapi.card.cpu.CpuRFCard;
import com.dorvafen.yapi.card.cpu.CpuTypeAHandler;
import com.dorvafen.yapi.card.emulate.EmulateCardHandler;
import com.dorvafen.yapi.card.felica.Felica;
import com.dorvafen.yapi.card.industry.ISL4442Card;
import com.dorvafen.yapi.card.industry.IndustryCardHandler;
import com.dorvafen.yapi.card.industry.NTagCard;
import com.dorvafen.yapi.card.m1card.M1Card;
import com.dorvafen.yapi.card.mfulc.MFULCCard;
import com.dorvafen.yapi.card.mfulev1.MfulEv1Card;
import com.dorvafen.yapi.card.mifare.M0CHandler;
import com.dorvafen.yapi.card.mifare.M1CardHandler;
import com.dorvafen.yapi.card.mifare.MifareHandler;
import com.dorvafen.yapi.card.ntag215.Ntag215Card;
import com.dorvafen.yapi.card.psam.IPsam;
import com.dorvafen.yapi.card.sle4442.Sle4442Card;
import com.dorvafen.yapi.device.beeper.Beeper;
import com.dorvafen.yapi.device.cashbox.CashBoxDriver;
import com.dorvafen.yapi.device.dukpt.Dukpt;
import com.dorvafen.yapi.device.hsm.Hsm;
import com.dorvafen.yapi.device.led.LedDriver;
import com.dorvafen.yapi.device.logrecorder.LogRecorder;
import com.dorvafen.yapi.device.modem.ModemDriver;
import com.dorvafen.yapi.device.ped.PedInterface;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.pinpad.SecureArea;
import com.dorvafen.yapi.device.printer.IPrinter;
import com.dorvafen.yapi.device.printer.MultiAppPrinter;
import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.mag.IMagCardReader;
import com.dorvafen.yapi.device.scanner.InnerScanner;
import com.dorvafen.yapi.device.serialport.SerialPort;
import com.dorvafen.yapi.device.serialport.SerialPortDriver;
import com.dorvafen.yapi.device.tpm.TpmManager;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.emv.EmvRupayService;
import com.dorvafen.yapi.network.NetWorkHandler;

/**
 * Every method declares RemoteException because a call may cross processes. Extending IInterface
 * adds asBinder: Stub answers it with itself, Proxy2 with the remote binder it wraps, and Default
 * with null.
 */
public interface DeviceServiceEngine extends IInterface {

    /**
     * Takes a String and an optional Bundle and returns the implementation's int. A null Bundle is
     * allowed, because the proxy writes a presence flag before it and the stub rebuilds null when
     * that flag is 0.
     */
    public int execute(Bundle param, String cmdContent) throws RemoteException;

    /**
     * Has no arguments and no result. Across processes, only the exception header comes back, so
     * the caller learns only whether the remote side threw.
     */
    public void abort() throws RemoteException;

    /**
     * For a remote caller the returned Bundle is rebuilt from the reply Parcel, so it is a
     * separate object from the one the service returned. A caller in the same process gets the
     * service's own object, because asInterface then skips parceling.
     */
    public Bundle getInfo() throws RemoteException;

    /**
     * Like the other getters that return an interface type, this hands back a reference to an
     * object in the service's process; its methods are again IPC calls when the caller is in
     * another process.
     */
    public Beeper getBeeper() throws RemoteException;

    public LedDriver getLed() throws RemoteException;

    public IPrinter getPrinter() throws RemoteException;

    public InnerScanner getScanner() throws RemoteException;

    public ModemDriver getModem() throws RemoteException;

    /**
     * The port number travels as a plain int, and the stub passes it on unchanged, so only the
     * implementation decides which numbers are valid and what happens for an unknown one.
     */
    public SerialPortDriver getSerialPort(int port) throws RemoteException;

    public IMagCardReader getMagReader() throws RemoteException;

    /**
     * The slot number is carried like the port in getSerialPort: an int passed through unchanged,
     * with range checks, if any, left to the implementation.
     */
    public IccCardReader getIccReader(int slotNo) throws RemoteException;

    /**
     * The reader argument, for example one returned by getIccReader, crosses as a binder reference
     * rather than as data. getMifareCardCtl, getMifareAuth, getMifareBasic, getIndustryCardA,
     * getIndustryCardB and getIndustryCardC take a reader in the same way.
     */
    public CPUCardHandler getCpuCard(IccCardReader reader) throws RemoteException;

    public M1CardHandler getMifareCardCtl(IccCardReader reader) throws RemoteException;

    public MifareHandler getMifareAuth(IccCardReader reader) throws RemoteException;

    public M0CHandler getMifareBasic(IccCardReader reader) throws RemoteException;

    public NTagCard getIndustryCardA(IccCardReader reader) throws RemoteException;

    public ISL4442Card getIndustryCardB(IccCardReader reader) throws RemoteException;

    public PinPad getPinpad() throws RemoteException;

    public EmvHandler getEmv() throws RemoteException;

    public NetWorkHandler getNetwork() throws RemoteException;

    /**
     * The proxy sends this with flags 0, so even a void setter like this one waits for the reply
     * and rethrows any exception the service reports.
     */
    public void setLogTag(String logTag) throws RemoteException;

    public void setMode(int mode) throws RemoteException;

    /**
     * The three Strings go over the wire in the order key, defaultV, path. Reordering them on only
     * one side would shift every value into the wrong parameter with no error.
     */
    public void setProperty(String key, String defaultV, String path) throws RemoteException;

    /**
     * Returns a Bundle or null. As with getInfo, a remote caller receives a copy rebuilt from the
     * reply.
     */
    public Bundle queryConfig(String path) throws RemoteException;

    public CashBoxDriver getCashbox() throws RemoteException;

    public IndustryCardHandler getIndustryCardC(IccCardReader reader) throws RemoteException;

    /**
     * The listener is a binder owned by the caller. Any call the service makes on it travels back
     * across IPC into the process that registered it.
     */
    public void setListener(String appPkgName, UninstallAppListener listener)
            throws RemoteException;

    public MultiAppPrinter getPrinterEx() throws RemoteException;

    public LogRecorder getLogRecorder() throws RemoteException;

    public EmvRupayService getEmvKernel() throws RemoteException;

    public SerialPort getSerialPortByName(String port) throws RemoteException;

    /**
     * Either the key or the returned value may be null, because Parcel.writeString and readString
     * carry null as a distinct value.
     */
    public String getProperty(String key) throws RemoteException;

    public SecureArea getPinpadV2() throws RemoteException;

    public Hsm getHsm() throws RemoteException;

    public PedInterface getPed() throws RemoteException;

    public CpuTypeAHandler getCpuCardC() throws RemoteException;

    public EmulateCardHandler getCardEmulator() throws RemoteException;

    /**
     * Sends its Bundle the same way execute does, with a 1 or 0 presence flag in front, and
     * returns the implementation's int unchanged.
     */
    public int validate(Bundle param) throws RemoteException;

    public Dukpt getDukpt() throws RemoteException;

    public TpmManager getTpm() throws RemoteException;

    public IAT24CxxCard getAt24cxx() throws RemoteException;

    public CpuCard getCpuCardD() throws RemoteException;

    public CpuRFCard getCpuCardE() throws RemoteException;

    public Felica getFelica() throws RemoteException;

    public M1Card getM1Card() throws RemoteException;

    public MFULCCard getMfulc() throws RemoteException;

    public MfulEv1Card getMfulEv1() throws RemoteException;

    public Ntag215Card getNtag215() throws RemoteException;

    public IPsam getPsam() throws RemoteException;

    public Sle4442Card getSle4442() throws RemoteException;

    /**
     * A null array survives the round trip: writeByteArray records it as a length of -1, and
     * createByteArray on the proxy side turns that back into null.
     */
    public byte[] getRawData(String type) throws RemoteException;

    /**
     * Sets the device clock; the time is yyyyMMddHHmmss. Returns 0 when set.
     */
    public int setSystemTime(String dateTime) throws RemoteException;

    /**
     * The service extends Stub and implements the interface methods, then hands the instance out
     * as its IBinder. Incoming transactions run onTransact on Binder threads, so calls from
     * several clients can arrive at the same time.
     */
    public static abstract class Stub extends Binder implements DeviceServiceEngine {

        /**
         * The same text is written by the proxy as its interface token, checked by
         * enforceInterface, and looked up by asInterface. Proxy2 spells it out as a literal in
         * each method, so the literal and this constant must stay equal.
         */
        private static final String DESCRIPTOR = "com.dorvafen.yapi.engine.DeviceServiceEngine";
        /**
         * Each code stands for one method on the wire, and both ends of a connection must use the
         * same numbering. Renumbering or reusing a code makes an existing peer run a different
         * method on data laid out for another one.
         */
        static final int TRANSACTION_execute = 1;
        static final int TRANSACTION_abort = 2;
        static final int TRANSACTION_getInfo = 3;
        static final int TRANSACTION_getBeeper = 4;
        static final int TRANSACTION_getLed = 5;
        static final int TRANSACTION_getPrinter = 6;
        static final int TRANSACTION_getScanner = 7;
        static final int TRANSACTION_getModem = 8;
        static final int TRANSACTION_getSerialPort = 9;
        static final int TRANSACTION_getMagReader = 10;
        static final int TRANSACTION_getIccReader = 11;
        static final int TRANSACTION_getCpuCard = 12;
        static final int TRANSACTION_getMifareCardCtl = 13;
        static final int TRANSACTION_getMifareAuth = 14;
        static final int TRANSACTION_getMifareBasic = 15;
        static final int TRANSACTION_getIndustryCardA = 16;
        static final int TRANSACTION_getIndustryCardB = 17;
        static final int TRANSACTION_getPinpad = 18;
        static final int TRANSACTION_getEmv = 19;
        static final int TRANSACTION_getNetwork = 20;
        static final int TRANSACTION_setLogTag = 21;
        static final int TRANSACTION_setMode = 22;
        static final int TRANSACTION_setProperty = 23;
        static final int TRANSACTION_queryConfig = 24;
        static final int TRANSACTION_getCashbox = 25;
        static final int TRANSACTION_getIndustryCardC = 26;
        static final int TRANSACTION_setListener = 27;
        static final int TRANSACTION_getPrinterEx = 28;
        static final int TRANSACTION_getLogRecorder = 29;
        static final int TRANSACTION_getEmvKernel = 30;
        static final int TRANSACTION_getSerialPortByName = 31;
        static final int TRANSACTION_getProperty = 32;
        static final int TRANSACTION_getPinpadV2 = 33;
        static final int TRANSACTION_getHsm = 34;
        static final int TRANSACTION_getPed = 35;
        static final int TRANSACTION_getCpuCardC = 36;
        static final int TRANSACTION_getCardEmulator = 37;
        static final int TRANSACTION_validate = 38;
        static final int TRANSACTION_getDukpt = 39;
        static final int TRANSACTION_getTpm = 40;
        static final int TRANSACTION_getAt24cxx = 41;
        static final int TRANSACTION_getCpuCardD = 42;
        static final int TRANSACTION_getCpuCardE = 43;
        static final int TRANSACTION_getFelica = 44;
        static final int TRANSACTION_getM1Card = 45;
        static final int TRANSACTION_getMfulc = 46;
        static final int TRANSACTION_getMfulEv1 = 47;
        static final int TRANSACTION_getNtag215 = 48;
        static final int TRANSACTION_getPsam = 49;
        static final int TRANSACTION_getSle4442 = 50;
        static final int TRANSACTION_getRawData = 51;
        static final int TRANSACTION_setSystemTime = 52;

        /**
         * attachInterface records this object under DESCRIPTOR. That record lets
         * queryLocalInterface in asInterface find the object when client and service share a
         * process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Converts a raw IBinder into a callable DeviceServiceEngine. A null binder gives null, a
         * binder whose local interface is a DeviceServiceEngine gives that object directly, and
         * any other binder is wrapped in a new Proxy2.
         */
        public static DeviceServiceEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process, calls go straight to the Stub subclass with no Parcel in
            // between. Arguments and results are therefore the caller's own objects, and transport
            // failures cannot occur.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof DeviceServiceEngine) {
                return (DeviceServiceEngine) iin;
            }
            // Each call makes a fresh wrapper around the same binder. The wrappers share no state
            // except the static defaultImpl.
            return new DeviceServiceEngine.Stub.Proxy2(obj);
        }

        /**
         * Sets the fallback used by every Proxy2. It succeeds only while no fallback is installed
         * and impl is non-null: the first such call returns true, and later calls or a null impl
         * return false and leave the field unchanged.
         */
        public static boolean setDefaultImpl(DeviceServiceEngine impl) {
            if (Proxy2.defaultImpl == null && impl != null) {
                Proxy2.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Each proxy method calls this after a failed transact to decide between the fallback and
         * reading the reply.
         */
        public static DeviceServiceEngine getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        /**
         * The Stub is itself the Binder, so it returns this. A DeviceServiceEngine passed into a
         * Parcel therefore sends the service object itself.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * For every numbered code, the case checks the interface token, reads the arguments in the
         * order the matching proxy method wrote them, and calls that method on this object. It
         * then writes the no-exception header followed by any result. Returning true tells Binder
         * that the code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Scratch locals shared by the cases. _result holds int results and also the int
            // arguments read for getSerialPort, getIccReader and setMode. _arg0 and _arg1 hold
            // String arguments.
            int _result;
            String descriptor = DESCRIPTOR;
            String _arg0;

            String _arg1;
            // 1598968902 is the interface transaction: answer with the descriptor
            if (code != 1598968902) {
                switch (code) {
                    case TRANSACTION_execute:
                        // Throws SecurityException if the token at the front of the parcel is not
                        // DESCRIPTOR. The check runs before any argument is read, so a parcel
                        // meant for another interface is never parsed as this one's data.
                        data.enforceInterface(descriptor);
                        // Reads the presence flag first: 0 gives null, any other value means a
                        // Bundle follows. Example: when the proxy sent a null param, the parcel
                        // holds the token, 0 and then the String, so _arg0_7 is null. The String
                        // is read on the next line only after the Bundle is consumed, because Java
                        // evaluates call arguments left to right.
                        Bundle _arg0_7 = 0 != data.readInt() ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                        _result = this.execute(_arg0_7, data.readString());
                        // This is reached only if execute returned. When it throws, neither the
                        // header nor the result is written by this case.
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    case TRANSACTION_abort:
                        data.enforceInterface(descriptor);
                        // Nothing but the header is written back, which matches the proxy, whose
                        // abort reads only the exception status.
                        this.abort();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getInfo:
                        data.enforceInterface(descriptor);
                        Bundle _result4 = this.getInfo();
                        reply.writeNoException();

                        // The 1 or 0 written first tells the proxy whether a Bundle follows. The
                        // flag 1 given to writeToParcel marks the write as a return value.
                        if (_result4 != null) {
                            reply.writeInt(1);
                            _result4.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    case TRANSACTION_getBeeper:
                        data.enforceInterface(descriptor);
                        Beeper _result3 = this.getBeeper();
                        reply.writeNoException();

                        // A handle travels as a binder reference: the object's asBinder is
                        // written, or a null binder when the getter returned null. The proxy turns
                        // it back into a Beeper through that type's asInterface.
                        reply.writeStrongBinder(_result3 != null ? _result3.asBinder() : null);
                        return true;
                    case TRANSACTION_getLed:
                        data.enforceInterface(descriptor);
                        LedDriver _result2 = this.getLed();
                        reply.writeNoException();

                        // Same pattern as the beeper: only the IBinder of the returned LedDriver
                        // crosses, and the object stays in the service's process.
                        reply.writeStrongBinder(_result2 != null ? _result2.asBinder() : null);
                        return true;
                    case TRANSACTION_getPrinter:
                        data.enforceInterface(descriptor);
                        IPrinter _result1 = this.getPrinter();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result1 != null ? _result1.asBinder() : null);
                        return true;
                    case TRANSACTION_getScanner:
                        data.enforceInterface(descriptor);
                        InnerScanner _result9 = this.getScanner();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result9 != null ? _result9.asBinder() : null);
                        return true;
                    case TRANSACTION_getModem:

                        data.enforceInterface(descriptor);
                        ModemDriver _result10 = this.getModem();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result10 != null ? _result10.asBinder() : null);
                        return true;
                    case TRANSACTION_getSerialPort:
                        data.enforceInterface(descriptor);
                        // Here _result holds the port number read from the parcel, not a return
                        // value. It is the only argument the proxy writes after the token.
                        _result = data.readInt();
                        SerialPortDriver _result17 = this.getSerialPort(_result);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result17 != null ? _result17.asBinder() : null);
                        return true;
                    case TRANSACTION_getMagReader:
                        data.enforceInterface(descriptor);
                        IMagCardReader _result20 = this.getMagReader();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result20 != null ? _result20.asBinder() : null);
                        return true;
                    case TRANSACTION_getIccReader:
                        data.enforceInterface(descriptor);
                        // _result is reused again, this time for the slot number passed to
                        // getIccReader.
                        _result = data.readInt();
                        IccCardReader _result22 = this.getIccReader(_result);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result22 != null ? _result22.asBinder() : null);
                        return true;
                    case TRANSACTION_getCpuCard:

                        data.enforceInterface(descriptor);
                        // The reader comes back to life through IccCardReaderStub.asInterface
                        // before the call. The proxy wrote null when the caller passed null, so
                        // this line gets a null binder to convert.
                        IccCardReader _arg0_0 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        CPUCardHandler _result16 = this.getCpuCard(_arg0_0);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result16 != null ? _result16.asBinder() : null);
                        return true;
                    case TRANSACTION_getMifareCardCtl:
                        data.enforceInterface(descriptor);
                        // The argument is decoded the same way as for getCpuCard. Only the
                        // returned handler type differs.
                        IccCardReader _arg0_1 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        M1CardHandler _result23 = this.getMifareCardCtl(_arg0_1);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result23 != null ? _result23.asBinder() : null);
                        return true;
                    case TRANSACTION_getMifareAuth:

                        data.enforceInterface(descriptor);
                        IccCardReader _arg0_2 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        MifareHandler _result26 = this.getMifareAuth(_arg0_2);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result26 != null ? _result26.asBinder() : null);
                        return true;
                    case TRANSACTION_getMifareBasic:
                        data.enforceInterface(descriptor);
                        IccCardReader _arg0_3 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        M0CHandler _result29 = this.getMifareBasic(_arg0_3);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result29 != null ? _result29.asBinder() : null);
                        return true;
                    case TRANSACTION_getIndustryCardA:
                        data.enforceInterface(descriptor);
                        IccCardReader _arg0_4 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        NTagCard _result32 = this.getIndustryCardA(_arg0_4);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result32 != null ? _result32.asBinder() : null);
                        return true;
                    case TRANSACTION_getIndustryCardB:
                        data.enforceInterface(descriptor);
                        IccCardReader _arg0_5 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        ISL4442Card _result35 = this.getIndustryCardB(_arg0_5);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result35 != null ? _result35.asBinder() : null);
                        return true;
                    case TRANSACTION_getPinpad:
                        data.enforceInterface(descriptor);
                        PinPad _result7 = this.getPinpad();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result7 != null ? _result7.asBinder() : null);
                        return true;
                    case TRANSACTION_getEmv:
                        data.enforceInterface(descriptor);
                        EmvHandler _result5 = this.getEmv();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result5 != null ? _result5.asBinder() : null);
                        return true;
                    case TRANSACTION_getNetwork:
                        data.enforceInterface(descriptor);
                        NetWorkHandler _result6 = this.getNetwork();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result6 != null ? _result6.asBinder() : null);
                        return true;
                    case TRANSACTION_setLogTag:
                        data.enforceInterface(descriptor);
                        // The single String argument is read into the shared _arg0 local and
                        // passed on.
                        _arg0 = data.readString();
                        this.setLogTag(_arg0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setMode:
                        data.enforceInterface(descriptor);
                        // The mode value arrives as the only int after the token.
                        _result = data.readInt();
                        this.setMode(_result);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setProperty:
                        data.enforceInterface(descriptor);
                        // The three reads follow the proxy's write order key, defaultV, path.
                        // Example: for setProperty("a", "b", "c") the reads give "a", "b" and "c"
                        // in that order.
                        _arg0 = data.readString();
                        _arg1 = data.readString();
                        String _arg2 = data.readString();
                        this.setProperty(_arg0, _arg1, _arg2);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_queryConfig:
                        data.enforceInterface(descriptor);
                        // The path String is read inline as the call's only argument.
                        Bundle _result37 = this.queryConfig(data.readString());
                        reply.writeNoException();

                        // Written like getInfo's result: a 1 and the Bundle, or a lone 0 for null.
                        if (_result37 != null) {
                            reply.writeInt(1);
                            _result37.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    case TRANSACTION_getCashbox:
                        data.enforceInterface(descriptor);
                        CashBoxDriver _result8 = this.getCashbox();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result8 != null ? _result8.asBinder() : null);
                        return true;
                    case TRANSACTION_getIndustryCardC:

                        data.enforceInterface(descriptor);
                        IccCardReader _arg0_6 = IccCardReader.IccCardReaderStub.asInterface(data.readStrongBinder());
                        IndustryCardHandler _result41 = this.getIndustryCardC(_arg0_6);
                        reply.writeNoException();

                        reply.writeStrongBinder(_result41 != null ? _result41.asBinder() : null);
                        return true;
                    case TRANSACTION_setListener:

                        data.enforceInterface(descriptor);
                        _arg0 = data.readString();
                        // The caller's listener binder is converted with
                        // UninstallAppListener.Stub.asInterface, so the implementation receives an
                        // interface it can call back on.
                        UninstallAppListener _arg1_0 = UninstallAppListener.Stub.asInterface(data.readStrongBinder());
                        this.setListener(_arg0, _arg1_0);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getPrinterEx:
                        data.enforceInterface(descriptor);
                        MultiAppPrinter _result38 = this.getPrinterEx();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result38 != null ? _result38.asBinder() : null);
                        return true;
                    case TRANSACTION_getLogRecorder:
                        data.enforceInterface(descriptor);
                        LogRecorder _result39 = this.getLogRecorder();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result39 != null ? _result39.asBinder() : null);
                        return true;
                    case TRANSACTION_getEmvKernel:
                        data.enforceInterface(descriptor);
                        EmvRupayService _result40 = this.getEmvKernel();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result40 != null ? _result40.asBinder() : null);
                        return true;
                    case TRANSACTION_getSerialPortByName:
                        data.enforceInterface(descriptor);
                        SerialPort _result11 = this.getSerialPortByName(data.readString());
                        reply.writeNoException();

                        reply.writeStrongBinder(_result11 != null ? _result11.asBinder() : null);
                        return true;
                    case TRANSACTION_getProperty:
                        data.enforceInterface(descriptor);
                        // A null key is passed through as null, and a null result is written as a
                        // null String that readString on the proxy side returns as null.
                        String _result21 = this.getProperty(data.readString());
                        reply.writeNoException();
                        reply.writeString(_result21);
                        return true;
                    case TRANSACTION_getPinpadV2:
                        data.enforceInterface(descriptor);
                        SecureArea _result33 = this.getPinpadV2();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result33 != null ? _result33.asBinder() : null);
                        return true;
                    case TRANSACTION_getHsm:
                        data.enforceInterface(descriptor);
                        Hsm _result14 = this.getHsm();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result14 != null ? _result14.asBinder() : null);
                        return true;
                    case TRANSACTION_getPed:
                        data.enforceInterface(descriptor);
                        PedInterface _result25 = this.getPed();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result25 != null ? _result25.asBinder() : null);
                        return true;
                    case TRANSACTION_getCpuCardC:
                        data.enforceInterface(descriptor);
                        CpuTypeAHandler _result18 = this.getCpuCardC();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result18 != null ? _result18.asBinder() : null);
                        return true;
                    case TRANSACTION_getCardEmulator:
                        data.enforceInterface(descriptor);
                        EmulateCardHandler _result36 = this.getCardEmulator();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result36 != null ? _result36.asBinder() : null);
                        return true;
                    case TRANSACTION_validate:
                        data.enforceInterface(descriptor);
                        // Decodes the optional Bundle exactly as the execute case does. No String
                        // follows it this time.
                        Bundle _arg0_8 = 0 != data.readInt() ? (Bundle) Bundle.CREATOR.createFromParcel(data) : null;
                        _result = this.validate(_arg0_8);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    case TRANSACTION_getDukpt:
                        data.enforceInterface(descriptor);
                        Dukpt _result12 = this.getDukpt();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result12 != null ? _result12.asBinder() : null);
                        return true;
                    case TRANSACTION_getTpm:
                        data.enforceInterface(descriptor);
                        TpmManager _result19 = this.getTpm();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result19 != null ? _result19.asBinder() : null);
                        return true;
                    case TRANSACTION_getAt24cxx:
                        data.enforceInterface(descriptor);
                        IAT24CxxCard _result24 = this.getAt24cxx();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result24 != null ? _result24.asBinder() : null);
                        return true;
                    case TRANSACTION_getCpuCardD:
                        data.enforceInterface(descriptor);
                        CpuCard _result28 = this.getCpuCardD();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result28 != null ? _result28.asBinder() : null);
                        return true;
                    case TRANSACTION_getCpuCardE:
                        data.enforceInterface(descriptor);
                        CpuRFCard _result30 = this.getCpuCardE();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result30 != null ? _result30.asBinder() : null);
                        return true;
                    case TRANSACTION_getFelica:
                        data.enforceInterface(descriptor);
                        Felica _result31 = this.getFelica();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result31 != null ? _result31.asBinder() : null);
                        return true;
                    case TRANSACTION_getM1Card:
                        data.enforceInterface(descriptor);
                        M1Card _result34 = this.getM1Card();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result34 != null ? _result34.asBinder() : null);
                        return true;
                    case TRANSACTION_getMfulc:
                        data.enforceInterface(descriptor);
                        MFULCCard _result42 = this.getMfulc();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result42 != null ? _result42.asBinder() : null);
                        return true;
                    case TRANSACTION_getMfulEv1:
                        data.enforceInterface(descriptor);
                        MfulEv1Card _result43 = this.getMfulEv1();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result43 != null ? _result43.asBinder() : null);
                        return true;
                    case TRANSACTION_getNtag215:
                        data.enforceInterface(descriptor);
                        Ntag215Card _result44 = this.getNtag215();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result44 != null ? _result44.asBinder() : null);
                        return true;
                    case TRANSACTION_getPsam:
                        data.enforceInterface(descriptor);
                        IPsam _result27 = this.getPsam();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result27 != null ? _result27.asBinder() : null);
                        return true;
                    case TRANSACTION_getSle4442:
                        data.enforceInterface(descriptor);
                        Sle4442Card _result45 = this.getSle4442();
                        reply.writeNoException();

                        reply.writeStrongBinder(_result45 != null ? _result45.asBinder() : null);
                        return true;
                    case TRANSACTION_getRawData:
                        data.enforceInterface(descriptor);
                        byte[] _result15 = this.getRawData(data.readString());
                        reply.writeNoException();
                        // writeByteArray carries both the length and the bytes, or a length of -1
                        // for null. This lets the proxy's createByteArray rebuild the array or
                        // null.
                        reply.writeByteArray(_result15);
                        return true;
                    case TRANSACTION_setSystemTime:
                        data.enforceInterface(descriptor);
                        // The dateTime String goes straight to setSystemTime without any format
                        // check here. The int result follows the header.
                        _result = this.setSystemTime(data.readString());
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    default:
                        // Codes outside 1..52 fall through to Binder.onTransact, which answers the
                        // standard system codes and returns false for anything else. That false
                        // return is what makes a Proxy2 on the calling side switch to its default
                        // implementation, if one is installed.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(descriptor);
                return true;
            }
        }

        /**
         * Each interface method obtains two pooled Parcels and writes the interface token and
         * arguments. It then calls transact with flags 0, which blocks until the service replies.
         * If transact returns false and a fallback is installed, the call goes to defaultImpl;
         * otherwise the method reads the exception header and the result. Both Parcels are
         * recycled in finally.
         */
        private static class Proxy2 implements DeviceServiceEngine {
            /**
             * The binder of the service object. All calls from this wrapper go through it.
             */
            private IBinder remote;
            /**
             * Shared by all Proxy2 instances. It is used only after transact returns false, and
             * Stub.setDefaultImpl fills it only while it is null.
             */
            public static DeviceServiceEngine defaultImpl;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder rather than this. Passing the proxy into another IPC call
             * therefore sends a reference to the original service object.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Must match DESCRIPTOR, because the stub compares the token against that constant.
             */
            public String getInterfaceDescriptor() {
                return "com.dorvafen.yapi.engine.DeviceServiceEngine";
            }

            /**
             * Example: execute(null, "x") writes the token, then 0 for the missing Bundle, then
             * "x". The stub reads them back in that order. The int it writes after the header
             * becomes the return value.
             */
            public int execute(Bundle param, String cmdContent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    // The token goes first because the stub's enforceInterface reads it before
                    // anything else.
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    // The 1 or 0 lets the stub tell a null param from a present one. writeToParcel
                    // gets flag 0 because this is an argument, not a return value.
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(cmdContent);
                    // transact returns false when the remote onTransact did not handle the code.
                    // That happens when Binder.onTransact receives a code it does not know.
                    boolean _status = this.remote.transact(TRANSACTION_execute, _data, _reply, 0);

                    // The fallback gets the original arguments. The reply Parcel is not read in
                    // this branch.
                    if (!_status && DeviceServiceEngine.Stub.getDefaultImpl() != null) {
                        _result = DeviceServiceEngine.Stub.getDefaultImpl().execute(param, cmdContent);
                        return _result;
                    } else {
                        // Rethrows an exception the service side wrote into the reply. When the
                        // header reports no exception, it consumes the header so that the next
                        // readInt sees the result.
                        _reply.readException();

                        _result = _reply.readInt();
                        return _result;
                    }
                } finally {
                    // Runs on every path, including the early returns and any exception. The
                    // result is already copied into a local before the Parcels go back to the
                    // pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void abort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // abort has no arguments and no result, so only the token is written and only
                    // the exception header is read.
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_abort, _data, _reply, 0);

                    // Same decision as in execute: the fallback runs only when transact reported
                    // the code unhandled and a fallback exists.
                    if (!_status && DeviceServiceEngine.Stub.getDefaultImpl() != null) {
                        DeviceServiceEngine.Stub.getDefaultImpl().abort();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle getInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Bundle _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    boolean _status = this.remote.transact(TRANSACTION_getInfo, _data, _reply, 0);

                    // This is the test from execute written the other way round. When transact
                    // succeeded or there is no fallback, the reply is read. Otherwise the
                    // fallback's Bundle is kept and returned after the finally block.
                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // Mirrors the stub's flag: 0 means the service returned null. Example: a
                        // reply holding header, 0 gives null, while header, 1 and a Bundle gives a
                        // new Bundle built from those bytes.
                        if (_reply.readInt() != 0) {
                            _result = (Bundle) Bundle.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }

                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getInfo();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Beeper getBeeper() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                Beeper _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    boolean _status = this.remote.transact(TRANSACTION_getBeeper, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // Rebuilds the handle from the binder in the reply. The resulting Beeper
                        // is what the caller uses for any later calls on that device.
                        _result = Beeper.BeeperStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getBeeper();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public LedDriver getLed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                LedDriver _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    boolean _status = this.remote.transact(TRANSACTION_getLed, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // Each getter reads its handle with the asInterface of its own type.
                        // Pairing a getter with another type's stub would give an object that
                        // speaks the wrong interface.
                        _result = LedDriver.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getLed();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IPrinter getPrinter() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IPrinter _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    boolean _status = this.remote.transact(TRANSACTION_getPrinter, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // IPrinter is decoded through its nested PrinterStub. The stub name
                        // differs per type, but the pattern is the same.
                        _result = IPrinter.PrinterStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getPrinter();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public InnerScanner getScanner() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                InnerScanner _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    boolean _status = this.remote.transact(TRANSACTION_getScanner, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // The scanner handle is read the same way, using InnerScanner.Stub.
                        _result = InnerScanner.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getScanner();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public ModemDriver getModem() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ModemDriver _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");

                    boolean _status = this.remote.transact(TRANSACTION_getModem, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // Only the binder is read from the reply. Any state of the modem stays on
                        // the service side.
                        _result = ModemDriver.ModemDriverStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getModem();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public SerialPortDriver getSerialPort(int port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                SerialPortDriver _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The port int is the only argument after the token. If the call goes to the
                    // fallback, that same port value is passed on.
                    _data.writeInt(port);
                    boolean _status = this.remote.transact(TRANSACTION_getSerialPort, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // The returned driver belongs to the requested port number as the service
                        // mapped it. The proxy has no view of that mapping.
                        _result = SerialPortDriver.SerialPortDriverStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getSerialPort(port);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IMagCardReader getMagReader() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IMagCardReader _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getMagReader, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // The magnetic reader handle is read through MagCardReaderStub.
                        _result = IMagCardReader.MagCardReaderStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getMagReader();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IccCardReader getIccReader(int slotNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IccCardReader _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // slotNo is written as a raw int, so a value the service rejects is found out
                    // only by what it returns or throws.
                    _data.writeInt(slotNo);
                    boolean _status = this.remote.transact(TRANSACTION_getIccReader, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // The returned reader can be passed to getCpuCard and the other methods
                        // that take an IccCardReader.
                        _result = IccCardReader.IccCardReaderStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getIccReader(slotNo);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public CPUCardHandler getCpuCard(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                CPUCardHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // A null reader is written as a null binder rather than failing here. What
                    // happens next is up to the service's implementation.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getCpuCard, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        // The handler is decoded with CPUCardHandler.Stub, which matches the type
                        // the stub wrote.
                        _result = CPUCardHandler.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getCpuCard(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public M1CardHandler getMifareCardCtl(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                M1CardHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The reader is written as a binder reference before the transact, the same as
                    // in getCpuCard.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getMifareCardCtl, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        _result = M1CardHandler.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getMifareCardCtl(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public MifareHandler getMifareAuth(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                MifareHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // Same encoding of the reader argument as the other calls that take an
                    // IccCardReader.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getMifareAuth, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        _result = MifareHandler.MifareHandlerStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getMifareAuth(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public M0CHandler getMifareBasic(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                M0CHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The reader is sent the same way. The result is read through M0CHandler.Stub.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getMifareBasic, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        _result = M0CHandler.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getMifareBasic(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public NTagCard getIndustryCardA(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                NTagCard _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The reader goes out as a binder, and an NTagCard handle comes back through
                    // NTagCardStub.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getIndustryCardA, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();

                        _result = NTagCard.NTagCardStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getIndustryCardA(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public ISL4442Card getIndustryCardB(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISL4442Card _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // Here ISL4442Card.Stub decodes the result instead of NTagCardStub.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getIndustryCardB, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = ISL4442Card.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getIndustryCardB(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public PinPad getPinpad() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PinPad _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getPinpad, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The PIN pad handle is read with PinPad.Stub.
                        _result = PinPad.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getPinpad();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public EmvHandler getEmv() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                EmvHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getEmv, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The EMV handler comes back through its nested EmvHandlerStub.
                        _result = EmvHandler.EmvHandlerStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getEmv();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public NetWorkHandler getNetwork() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                NetWorkHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getNetwork, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The network handler is decoded with NetWorkHandler.Stub.
                        _result = NetWorkHandler.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getNetwork();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void setLogTag(String logTag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The tag may be null, because writeString accepts null. The service receives
                    // exactly what was sent.
                    _data.writeString(logTag);
                    boolean _status = this.remote.transact(TRANSACTION_setLogTag, _data, _reply, 0);

                    // For void methods the fallback branch returns early. Otherwise readException
                    // is the only read, and it surfaces any remote failure.
                    if (!_status && DeviceServiceEngine.Stub.getDefaultImpl() != null) {
                        DeviceServiceEngine.Stub.getDefaultImpl().setLogTag(logTag);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The mode int is the only argument. The proxy does not check its value.
                    _data.writeInt(mode);
                    boolean _status = this.remote.transact(TRANSACTION_setMode, _data, _reply, 0);

                    if (!_status && DeviceServiceEngine.Stub.getDefaultImpl() != null) {
                        DeviceServiceEngine.Stub.getDefaultImpl().setMode(mode);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setProperty(String key, String defaultV, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // This write order must match the reads in the stub's setProperty case: key,
                    // then defaultV, then path.
                    _data.writeString(key);
                    _data.writeString(defaultV);
                    _data.writeString(path);
                    boolean _status = this.remote.transact(TRANSACTION_setProperty, _data, _reply, 0);

                    if (!_status && DeviceServiceEngine.Stub.getDefaultImpl() != null) {
                        DeviceServiceEngine.Stub.getDefaultImpl().setProperty(key, defaultV, path);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public Bundle queryConfig(String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The path String is sent, and the reply is decoded below with the same 1 or 0
                    // presence rule used for getInfo.
                    _data.writeString(path);
                    boolean _status = this.remote.transact(TRANSACTION_queryConfig, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // A 0 flag from the service gives null here, so callers must handle a null
                        // configuration Bundle.
                        if (_reply.readInt() != 0) {
                            _result = (Bundle) Bundle.CREATOR.createFromParcel(_reply);
                        } else {
                            _result = null;
                        }
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().queryConfig(path);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public CashBoxDriver getCashbox() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                com.dorvafen.yapi.device.cashbox.CashBoxDriver _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getCashbox, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The cash box handle is decoded with CashBoxDriverStub.
                        _result = CashBoxDriver.CashBoxDriverStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }

                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getCashbox();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public IndustryCardHandler getIndustryCardC(IccCardReader reader) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IndustryCardHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The reader is encoded the same way as in getCpuCard. An IndustryCardHandler
                    // handle comes back.
                    _data.writeStrongBinder(reader != null ? reader.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_getIndustryCardC, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = IndustryCardHandler.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getIndustryCardC(reader);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public void setListener(String appPkgName, UninstallAppListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    _data.writeString(appPkgName);
                    // The listener is sent as a binder reference, so the service can call into
                    // this process later. A null listener is sent as a null binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.remote.transact(TRANSACTION_setListener, _data, _reply, 0);

                    if (!_status && DeviceServiceEngine.Stub.getDefaultImpl() != null) {
                        DeviceServiceEngine.Stub.getDefaultImpl().setListener(appPkgName, listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public MultiAppPrinter getPrinterEx() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MultiAppPrinter _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getPrinterEx, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The second printer type has its own stub, MultiAppPrinter.Stub, which is
                        // separate from the IPrinter stub used by getPrinter.
                        _result = MultiAppPrinter.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getPrinterEx();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public LogRecorder getLogRecorder() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                LogRecorder _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getLogRecorder, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The log recorder handle is decoded with LogRecorder.Stub.
                        _result = LogRecorder.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getLogRecorder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public EmvRupayService getEmvKernel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                EmvRupayService _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getEmvKernel, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The EMV kernel handle comes back through EmvRupayService.Stub.
                        _result = EmvRupayService.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getEmvKernel();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public SerialPort getSerialPortByName(String port) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SerialPort _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // Unlike getSerialPort, the port is named by a String, and a different handle
                    // type, SerialPort, is returned.
                    _data.writeString(port);
                    boolean _status = this.remote.transact(TRANSACTION_getSerialPortByName, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = SerialPort.SerialPortStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getSerialPortByName(port);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getProperty(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    _data.writeString(key);
                    boolean _status = this.remote.transact(TRANSACTION_getProperty, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Reads the String the stub wrote, which may be null.
                        _result = _reply.readString();
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getProperty(key);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public SecureArea getPinpadV2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SecureArea _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getPinpadV2, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The secure area handle is decoded with SecureAreaStub.
                        _result = SecureArea.SecureAreaStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getPinpadV2();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Hsm getHsm() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Hsm _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getHsm, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The HSM handle is decoded with Hsm.Stub.
                        _result = Hsm.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getHsm();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public PedInterface getPed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PedInterface _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getPed, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The PED handle is decoded with its nested PedStub.
                        _result = PedInterface.PedStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getPed();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public CpuTypeAHandler getCpuCardC() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CpuTypeAHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getCpuCardC, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Unlike getCpuCard, this takes no reader argument. Only the token is
                        // sent.
                        _result = CpuTypeAHandler.CpuTypeAHandlerStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getCpuCardC();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public EmulateCardHandler getCardEmulator() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                EmulateCardHandler _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getCardEmulator, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The card emulator handle is decoded with EmulateCardHandler.Stub.
                        _result = EmulateCardHandler.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getCardEmulator();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int validate(Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // Same presence-flag encoding as in execute. The stub reads the flag before
                    // deciding whether to parse a Bundle.
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.remote.transact(TRANSACTION_validate, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The int result follows the header directly. There is no flag because an
                        // int cannot be null.
                        _result = _reply.readInt();
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().validate(param);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Dukpt getDukpt() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Dukpt _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getDukpt, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The DUKPT handle is decoded through DukptStub.
                        _result = Dukpt.DukptStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getDukpt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public TpmManager getTpm() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                TpmManager _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getTpm, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The TPM handle is decoded through TpmManagerStub.
                        _result = TpmManager.TpmManagerStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getTpm();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IAT24CxxCard getAt24cxx() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IAT24CxxCard _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getAt24cxx, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The calls from getAt24cxx onward take no reader argument. Each sends
                        // only the token and reads one handle back.
                        _result = IAT24CxxCard.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getAt24cxx();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public CpuCard getCpuCardD() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CpuCard _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getCpuCardD, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // CpuCard uses its nested CpuCardStub, while getCpuCardE below uses
                        // CpuRFCardStub.
                        _result = CpuCard.CpuCardStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getCpuCardD();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public CpuRFCard getCpuCardE() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                CpuRFCard _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getCpuCardE, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The CpuRFCard handle is read through its own nested stub.
                        _result = CpuRFCard.CpuRFCardStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getCpuCardE();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Felica getFelica() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Felica _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getFelica, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The Felica handle is decoded with Felica.Stub.
                        _result = Felica.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getFelica();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public M1Card getM1Card() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                M1Card _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getM1Card, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The M1Card handle is read through M1CardStub. That is a different type
                        // from the M1CardHandler returned by getMifareCardCtl.
                        _result = M1Card.M1CardStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getM1Card();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public MFULCCard getMfulc() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MFULCCard _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getMfulc, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The MFULCCard handle is decoded with MFULCCardStub.
                        _result = MFULCCard.MFULCCardStub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getMfulc();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public MfulEv1Card getMfulEv1() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                MfulEv1Card _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getMfulEv1, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The MfulEv1Card handle is decoded with MfulEv1Card.Stub.
                        _result = MfulEv1Card.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getMfulEv1();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Ntag215Card getNtag215() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Ntag215Card _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getNtag215, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The Ntag215Card handle is decoded with Ntag215Card.Stub.
                        _result = Ntag215Card.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getNtag215();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public IPsam getPsam() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IPsam _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getPsam, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The IPsam handle is decoded with IPsam.Stub.
                        _result = IPsam.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getPsam();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public Sle4442Card getSle4442() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Sle4442Card _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    boolean _status = this.remote.transact(TRANSACTION_getSle4442, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The Sle4442Card handle is decoded with Sle4442Card.Stub.
                        _result = Sle4442Card.Stub.asInterface(_reply.readStrongBinder());
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getSle4442();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public byte[] getRawData(String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The type String is sent as is. The reply carries either a length-prefixed
                    // array or -1 for null.
                    _data.writeString(type);
                    boolean _status = this.remote.transact(TRANSACTION_getRawData, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Builds a new array from the reply. A null result from the service comes
                        // back as null, not as an empty array.
                        _result = _reply.createByteArray();
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().getRawData(type);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int setSystemTime(String dateTime) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.dorvafen.yapi.engine.DeviceServiceEngine");
                    // The proxy sends the String as given, including null or a value not in the
                    // documented format. Only the implementation checks it.
                    _data.writeString(dateTime);
                    boolean _status = this.remote.transact(TRANSACTION_setSystemTime, _data, _reply, 0);

                    if (_status || DeviceServiceEngine.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The int is whatever the service's setSystemTime returned, read right
                        // after the header.
                        _result = _reply.readInt();
                        return _result;
                    }
                    _result = DeviceServiceEngine.Stub.getDefaultImpl().setSystemTime(dateTime);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * An implementation with no behaviour. Each getter and getRawData returns null, execute,
     * validate and setSystemTime return 0, and the void methods ignore their arguments. It can be
     * handed to Stub.setDefaultImpl as the fallback for proxies.
     */
    public static class Default implements DeviceServiceEngine {

        /**
         * Returns 0 for any param and cmdContent, including null.
         */
        public int execute(Bundle param, String cmdContent) throws RemoteException {
            return 0;
        }

        public void abort() throws RemoteException {}

        public Bundle getInfo() throws RemoteException {
            return null;
        }

        public Beeper getBeeper() throws RemoteException {
            return null;
        }

        public LedDriver getLed() throws RemoteException {
            return null;
        }

        public IPrinter getPrinter() throws RemoteException {
            return null;
        }

        public InnerScanner getScanner() throws RemoteException {
            return null;
        }

        public ModemDriver getModem() throws RemoteException {
            return null;
        }

        public SerialPortDriver getSerialPort(int port) throws RemoteException {
            return null;
        }

        public IMagCardReader getMagReader() throws RemoteException {
            return null;
        }

        public IccCardReader getIccReader(int slotNo) throws RemoteException {
            return null;
        }

        public CPUCardHandler getCpuCard(IccCardReader reader) throws RemoteException {
            return null;
        }

        public M1CardHandler getMifareCardCtl(IccCardReader reader) throws RemoteException {
            return null;
        }

        public MifareHandler getMifareAuth(IccCardReader reader) throws RemoteException {
            return null;
        }

        public M0CHandler getMifareBasic(IccCardReader reader) throws RemoteException {
            return null;
        }

        public NTagCard getIndustryCardA(IccCardReader reader) throws RemoteException {
            return null;
        }

        public ISL4442Card getIndustryCardB(IccCardReader reader) throws RemoteException {
            return null;
        }

        public PinPad getPinpad() throws RemoteException {
            return null;
        }

        public EmvHandler getEmv() throws RemoteException {
            return null;
        }

        public NetWorkHandler getNetwork() throws RemoteException {
            return null;
        }

        public void setLogTag(String logTag) throws RemoteException {}

        public void setMode(int mode) throws RemoteException {}

        public void setProperty(String key, String defaultV, String path) throws RemoteException {}

        /**
         * Returns null, the same result a caller sees when the service sends a 0 flag for its
         * Bundle.
         */
        public Bundle queryConfig(String path) throws RemoteException {
            return null;
        }

        public CashBoxDriver getCashbox() throws RemoteException {
            return null;
        }

        public IndustryCardHandler getIndustryCardC(IccCardReader reader) throws RemoteException {
            return null;
        }

        public void setListener(String appPkgName, UninstallAppListener listener) throws RemoteException {}

        public MultiAppPrinter getPrinterEx() throws RemoteException {
            return null;
        }

        public LogRecorder getLogRecorder() throws RemoteException {
            return null;
        }

        public EmvRupayService getEmvKernel() throws RemoteException {
            return null;
        }

        public SerialPort getSerialPortByName(String port) throws RemoteException {
            return null;
        }

        public String getProperty(String key) throws RemoteException {
            return null;
        }

        public SecureArea getPinpadV2() throws RemoteException {
            return null;
        }

        public Hsm getHsm() throws RemoteException {
            return null;
        }

        public PedInterface getPed() throws RemoteException {
            return null;
        }

        public CpuTypeAHandler getCpuCardC() throws RemoteException {
            return null;
        }

        public EmulateCardHandler getCardEmulator() throws RemoteException {
            return null;
        }

        /**
         * Returns 0 whatever the Bundle holds.
         */
        public int validate(Bundle param) throws RemoteException {
            return 0;
        }

        public Dukpt getDukpt() throws RemoteException {
            return null;
        }

        public TpmManager getTpm() throws RemoteException {
            return null;
        }

        public IAT24CxxCard getAt24cxx() throws RemoteException {
            return null;
        }

        public CpuCard getCpuCardD() throws RemoteException {
            return null;
        }

        public CpuRFCard getCpuCardE() throws RemoteException {
            return null;
        }

        public Felica getFelica() throws RemoteException {
            return null;
        }

        public M1Card getM1Card() throws RemoteException {
            return null;
        }

        public MFULCCard getMfulc() throws RemoteException {
            return null;
        }

        public MfulEv1Card getMfulEv1() throws RemoteException {
            return null;
        }

        public Ntag215Card getNtag215() throws RemoteException {
            return null;
        }

        public IPsam getPsam() throws RemoteException {
            return null;
        }

        public Sle4442Card getSle4442() throws RemoteException {
            return null;
        }

        /**
         * Returns null, the same value a caller sees when the service writes a null array.
         */
        public byte[] getRawData(String type) throws RemoteException {
            return null;
        }

        /**
         * Returns 0 without touching the clock, whatever dateTime holds.
         */
        public int setSystemTime(String dateTime) throws RemoteException {
            return 0;
        }

        /**
         * Returns null because no Binder stands behind this object. Writing it into a Parcel
         * through asBinder would send a null binder.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}

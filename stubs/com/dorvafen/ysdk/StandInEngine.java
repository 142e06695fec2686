// Stand-in for the vendor's device service engine (package com.dorvafen.ysdk), the binder that the
// service hands to the terminal on bind. It keeps one device set: beeper, LEDs, contact (slot 1)
// and contactless (slot 7) readers, magnetic reader, printer, PIN pad, EMV part and serial ports,
// plus the clock the terminal sets. The devices this device lacks come back null; the calls that
// no code of this application makes are refused.
package com.dorvafen.ysdk;

import android.os.Bundle;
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
import com.dorvafen.yapi.engine.DeviceServiceEngine;
import com.dorvafen.yapi.engine.UninstallAppListener;
import com.dorvafen.yapi.network.NetWorkHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StandInEngine extends DeviceServiceEngine.Stub {
    static final int CONTACT = 1, CONTACTLESS = 7;
    static final String SERVICE_VERSION = "1.0.0", HARDWARE_VERSION = "V1.0";

    public final StandInBeeper beeper = new StandInBeeper();
    public final StandInLed led = new StandInLed();
    public final StandInIccReader contactReader = new StandInIccReader(CONTACT);
    public final StandInIccReader contactlessReader = new StandInIccReader(CONTACTLESS);
    public final StandInMagReader magReader = new StandInMagReader();
    public final StandInPrinter printer = new StandInPrinter();
    public final StandInPinPad pinPad = new StandInPinPad();
    public final StandInEmv emv = new StandInEmv();
    private final Map<String, StandInSerialPort> serialPorts = new HashMap<>();

    private volatile String model;
    private final String serialNumber;
    private final String hardware;
    private boolean loggedIn;
    private Date clock;

    public StandInEngine(String model, String serialNumber, String hardware) {
        this.model = model;
        this.serialNumber = serialNumber;
        this.hardware = hardware;
    }

    /**
     * The model the service reports (an H9PRO drives the MP70 PIN pad on its USB link).
     */
    public void setModel(String model) {
        this.model = model;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * The time the terminal last set, null before.
     */
    public synchronized Date getClock() {
        return clock;
    }

    public StandInSerialPort serialPort(String name) throws RemoteException {
        return (StandInSerialPort) getSerialPortByName(name);
    }

    @Override
    public int execute(Bundle param, String cmdContent) throws RemoteException {
        // cmdContent 00000000 is the login of the terminal application.
        loggedIn = "00000000".equals(cmdContent);
        return loggedIn ? 0 : -1;
    }

    @Override
    public void abort() throws RemoteException {
        throw new UnsupportedOperationException("abort");
    }

    @Override
    public Bundle getInfo() throws RemoteException {
        Bundle info = new Bundle();
        info.putString("COMMOM_MODEL_EX", model);
        info.putString("sn", serialNumber);
        info.putString("vendor", "Dorvafen");
        info.putString("os_ver", android.os.Build.VERSION.RELEASE);
        info.putString("service_ver", SERVICE_VERSION);
        info.putString("hardware", hardware);
        info.putString("HardwareVer", HARDWARE_VERSION);
        return info;
    }

    @Override
    public Beeper getBeeper() throws RemoteException {
        return beeper;
    }

    @Override
    public LedDriver getLed() throws RemoteException {
        return led;
    }

    @Override
    public IPrinter getPrinter() throws RemoteException {
        return printer.status;
    }

    @Override
    public InnerScanner getScanner() throws RemoteException {
        return null;
    }

    @Override
    public ModemDriver getModem() throws RemoteException {
        return null;
    }

    @Override
    public SerialPortDriver getSerialPort(int port) throws RemoteException {
        return null;
    }

    @Override
    public IMagCardReader getMagReader() throws RemoteException {
        return magReader;
    }

    @Override
    public IccCardReader getIccReader(int slotNo) throws RemoteException {
        return slotNo == CONTACT ? contactReader : slotNo == CONTACTLESS ? contactlessReader : null;
    }

    @Override
    public CPUCardHandler getCpuCard(IccCardReader reader) throws RemoteException {
        if (reader == contactReader) return new StandInCpuCard(contactReader);
        if (reader == contactlessReader) return new StandInCpuCard(contactlessReader);
        return null;
    }

    @Override
    public M1CardHandler getMifareCardCtl(IccCardReader reader) throws RemoteException {
        return null;
    }

    @Override
    public MifareHandler getMifareAuth(IccCardReader reader) throws RemoteException {
        return null;
    }

    @Override
    public M0CHandler getMifareBasic(IccCardReader reader) throws RemoteException {
        return null;
    }

    @Override
    public NTagCard getIndustryCardA(IccCardReader reader) throws RemoteException {
        return null;
    }

    @Override
    public ISL4442Card getIndustryCardB(IccCardReader reader) throws RemoteException {
        return null;
    }

    @Override
    public PinPad getPinpad() throws RemoteException {
        return pinPad;
    }

    @Override
    public EmvHandler getEmv() throws RemoteException {
        return emv;
    }

    @Override
    public NetWorkHandler getNetwork() throws RemoteException {
        return null;
    }

    @Override
    public void setLogTag(String logTag) throws RemoteException {
        throw new UnsupportedOperationException("setLogTag");
    }

    @Override
    public void setMode(int mode) throws RemoteException {
        throw new UnsupportedOperationException("setMode");
    }

    @Override
    public void setProperty(String key, String defaultV, String path) throws RemoteException {
        throw new UnsupportedOperationException("setProperty");
    }

    @Override
    public Bundle queryConfig(String path) throws RemoteException {
        throw new UnsupportedOperationException("queryConfig");
    }

    @Override
    public CashBoxDriver getCashbox() throws RemoteException {
        return null;
    }

    @Override
    public IndustryCardHandler getIndustryCardC(IccCardReader reader) throws RemoteException {
        return null;
    }

    @Override
    public void setListener(String appPkgName, UninstallAppListener listener) throws RemoteException {
        throw new UnsupportedOperationException("setListener");
    }

    @Override
    public MultiAppPrinter getPrinterEx() throws RemoteException {
        return printer.shared;
    }

    @Override
    public LogRecorder getLogRecorder() throws RemoteException {
        return null;
    }

    @Override
    public EmvRupayService getEmvKernel() throws RemoteException {
        return null;
    }

    @Override
    public SerialPort getSerialPortByName(String port) throws RemoteException {
        synchronized (serialPorts) {
            StandInSerialPort serialPort = serialPorts.get(port);
            if (serialPort == null) {
                serialPort = new StandInSerialPort();
                serialPorts.put(port, serialPort);
            }
            return serialPort;
        }
    }

    @Override
    public String getProperty(String key) throws RemoteException {
        throw new UnsupportedOperationException("getProperty");
    }

    @Override
    public SecureArea getPinpadV2() throws RemoteException {
        return null;
    }

    @Override
    public Hsm getHsm() throws RemoteException {
        return null;
    }

    @Override
    public PedInterface getPed() throws RemoteException {
        return null;
    }

    @Override
    public CpuTypeAHandler getCpuCardC() throws RemoteException {
        return null;
    }

    @Override
    public EmulateCardHandler getCardEmulator() throws RemoteException {
        return null;
    }

    @Override
    public int validate(Bundle param) throws RemoteException {
        throw new UnsupportedOperationException("validate");
    }

    @Override
    public Dukpt getDukpt() throws RemoteException {
        return null;
    }

    @Override
    public TpmManager getTpm() throws RemoteException {
        return null;
    }

    @Override
    public IAT24CxxCard getAt24cxx() throws RemoteException {
        return null;
    }

    @Override
    public CpuCard getCpuCardD() throws RemoteException {
        return null;
    }

    @Override
    public CpuRFCard getCpuCardE() throws RemoteException {
        return null;
    }

    @Override
    public Felica getFelica() throws RemoteException {
        return null;
    }

    @Override
    public M1Card getM1Card() throws RemoteException {
        return null;
    }

    @Override
    public MFULCCard getMfulc() throws RemoteException {
        return null;
    }

    @Override
    public MfulEv1Card getMfulEv1() throws RemoteException {
        return null;
    }

    @Override
    public Ntag215Card getNtag215() throws RemoteException {
        return null;
    }

    @Override
    public IPsam getPsam() throws RemoteException {
        return null;
    }

    @Override
    public Sle4442Card getSle4442() throws RemoteException {
        return null;
    }

    @Override
    public byte[] getRawData(String type) throws RemoteException {
        throw new UnsupportedOperationException("getRawData");
    }

    @Override
    public int setSystemTime(String dateTime) throws RemoteException {
        try {
            Date time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateTime);
            synchronized (this) {
                clock = time;
            }
            return 0;
        } catch (ParseException e) {
            return -1;
        }
    }
}

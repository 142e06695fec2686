package com.torrovik.cardterminal.hal.dorvafen;

import android.content.Context;
import android.os.RemoteException;
import android.util.SparseArray;

import com.dorvafen.yapi.card.cpu.CPUCardHandler;
import com.dorvafen.yapi.device.beeper.Beeper;
import com.dorvafen.yapi.device.led.LedDriver;
import com.dorvafen.yapi.device.pinpad.PinPad;
import com.dorvafen.yapi.device.printer.IPrinter;
import com.dorvafen.yapi.device.printer.MultiAppPrinter;
import com.dorvafen.yapi.device.reader.icc.IccCardReader;
import com.dorvafen.yapi.device.reader.mag.IMagCardReader;
import com.dorvafen.yapi.device.serialport.SerialPort;
import com.dorvafen.yapi.emv.EmvHandler;
import com.dorvafen.yapi.engine.DeviceServiceEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the devices of the bound device service. Each device is asked of the service once and
 * kept until reset, which the terminal calls on every (re)connect before initDevices.
 */
public final class DeviceHelper {
    private static DorvafenTerminal terminal;

    private static Beeper beeper;
    private static LedDriver led;
    private static IMagCardReader magCardReader;
    private static MultiAppPrinter multipleAppPrinter;
    private static IPrinter printer;
    private static PinPad pinpad;
    private static EmvHandler emvHandler;
    private static final SparseArray<IccCardReader> iccCardReaders = new SparseArray<>();
    private static final Map<String, SerialPort> serialPorts = new HashMap<>();

    private DeviceHelper() {
    }

    public static synchronized void initDevices(DorvafenTerminal dorvafenTerminal, Context context) {
        terminal = dorvafenTerminal;
    }

    public static synchronized void reset() {
        beeper = null;
        led = null;
        magCardReader = null;
        multipleAppPrinter = null;
        printer = null;
        pinpad = null;
        emvHandler = null;
        iccCardReaders.clear();
        serialPorts.clear();
    }

    /**
     * Throws while the service is not connected, as a call to a dead service would.
     */
    public static DeviceServiceEngine getDeviceService(Context context) throws RemoteException {
        DeviceServiceEngine engine = terminal != null ? terminal.getDeviceService() : null;
        if (engine == null) {
            throw new RemoteException("Device service is not connected");
        }
        return engine;
    }

    public static synchronized Beeper getBeeper(Context context) throws RemoteException {
        if (beeper == null) beeper = getDeviceService(context).getBeeper();
        return beeper;
    }

    public static synchronized LedDriver getLed(Context context) throws RemoteException {
        if (led == null) led = getDeviceService(context).getLed();
        return led;
    }

    /**
     * Slot 1 is the contact reader, slot 7 the contactless one.
     */
    public static synchronized IccCardReader getIccCardReader(int slot, Context context) throws RemoteException {
        IccCardReader reader = iccCardReaders.get(slot);
        if (reader == null) {
            reader = getDeviceService(context).getIccReader(slot);
            iccCardReaders.put(slot, reader);
        }
        return reader;
    }

    public static synchronized IMagCardReader getMagCardReader(Context context) throws RemoteException {
        if (magCardReader == null) magCardReader = getDeviceService(context).getMagReader();
        return magCardReader;
    }

    /**
     * A new handler each call: it belongs to the card in the reader at the time.
     */
    public static CPUCardHandler getCpuCardHandler(IccCardReader reader, Context context) throws RemoteException {
        return getDeviceService(context).getCpuCard(reader);
    }

    public static synchronized MultiAppPrinter getMultipleAppPrinter(Context context) throws RemoteException {
        if (multipleAppPrinter == null) multipleAppPrinter = getDeviceService(context).getPrinterEx();
        return multipleAppPrinter;
    }

    public static synchronized IPrinter getPrinter(Context context) throws RemoteException {
        if (printer == null) printer = getDeviceService(context).getPrinter();
        return printer;
    }

    public static synchronized PinPad getPinpad(Context context) throws RemoteException {
        if (pinpad == null) pinpad = getDeviceService(context).getPinpad();
        return pinpad;
    }

    public static synchronized EmvHandler getEmvHandler(Context context) throws RemoteException {
        if (emvHandler == null) emvHandler = getDeviceService(context).getEmv();
        return emvHandler;
    }

    public static synchronized SerialPort getUsbSerialPort(String name, Context context) throws RemoteException {
        SerialPort port = serialPorts.get(name);
        if (port == null) {
            port = getDeviceService(context).getSerialPortByName(name);
            serialPorts.put(name, port);
        }
        return port;
    }
}

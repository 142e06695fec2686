// Stand-in for the terminal vendor's device service binder (not served by any registry): one
// simulated module per hardware part. Modules the terminal does not have (PSAM, CPU card, decoder,
// shell monitor, pedestal, EMV level 2 kernels, scan camera) are absent: their binder is null.
package com.android.topwise.topusdkservice.service;

import android.os.IBinder;

import com.topwise.cloudpos.aidl.AidlDeviceService;

public class DeviceServiceBinder extends AidlDeviceService.Stub {
    private final SystemInfo systemInfo = new SystemInfo();
    private final Beeper beeper = new Beeper();
    private final Leds leds = new Leds();
    private final Pinpad pinpad = new Pinpad();
    private final Printer printer = new Printer();
    private final IcReader icReader = new IcReader();
    private final RfReader rfReader = new RfReader();
    private final MagReader magReader = new MagReader();
    private final SerialPort serialPort = new SerialPort();

    public SystemInfo systemInfo() {
        return systemInfo;
    }

    public Beeper beeper() {
        return beeper;
    }

    public Leds leds() {
        return leds;
    }

    public Pinpad pinpad() {
        return pinpad;
    }

    public Printer printer() {
        return printer;
    }

    public IcReader icReader() {
        return icReader;
    }

    public RfReader rfReader() {
        return rfReader;
    }

    public MagReader magReader() {
        return magReader;
    }

    public SerialPort serialPort() {
        return serialPort;
    }

    @Override
    public IBinder getSystemService() {
        return systemInfo;
    }

    @Override
    public IBinder getBuzzer() {
        return beeper;
    }

    @Override
    public IBinder getDecoder() {
        return null;
    }

    @Override
    public IBinder getLed() {
        return leds;
    }

    /** The terminal has one built-in PIN pad, index 0. */
    @Override
    public IBinder getPinPad(int index) {
        return index == 0 ? pinpad : null;
    }

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    @Override
    public IBinder getInsertCardReader() {
        return icReader;
    }

    @Override
    public IBinder getRFIDReader() {
        return rfReader;
    }

    @Override
    public IBinder getPSAMReader(int slotNo) {
        return null;
    }

    @Override
    public IBinder getMagCardReader() {
        return magReader;
    }

    @Override
    public IBinder getCPUCard() {
        return null;
    }

    /** Every port index leads to the one loopback port. */
    @Override
    public IBinder getSerialPort(int index) {
        return serialPort;
    }

    @Override
    public IBinder getShellMonitor() {
        return null;
    }

    @Override
    public IBinder getPedestal() {
        return null;
    }

    @Override
    public IBinder getL2Emv() {
        return null;
    }

    @Override
    public IBinder getL2Pure() {
        return null;
    }

    @Override
    public IBinder getL2Paypass() {
        return null;
    }

    @Override
    public IBinder getL2Paywave() {
        return null;
    }

    @Override
    public IBinder getL2Entry() {
        return null;
    }

    @Override
    public IBinder getL2Amex() {
        return null;
    }

    @Override
    public IBinder getL2Qpboc() {
        return null;
    }

    @Override
    public IBinder getCameraManager() {
        return null;
    }
}

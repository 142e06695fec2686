// Stand-in for the terminal's system device service (the vendor app that DevicesFactory binds with
// the action "com.pos.sdk.device"): its IDeviceManager binder and one binder per device.
package com.pos.sdk.service;

import android.os.IBinder;

import com.pos.sdk.DeviceType;
import com.pos.sdk.IDeviceManager;

/**
 * Hands out the binder of each device it has; null for a device this terminal lacks.
 */
public class DeviceManagerService extends IDeviceManager.IDeviceManagerStub {
    private final PinPadDevice pinPad = new PinPadDevice();
    private final IcCardDevice icCard = new IcCardDevice();
    private final RfCardDevice rfCard = new RfCardDevice();
    private final MagCardDevice magCard = new MagCardDevice();
    private final BeepDevice beep = new BeepDevice();
    private final LedDevice led = new LedDevice();
    private final PrinterDevice printer = new PrinterDevice();
    private final SystemDevice system;
    private final SerialPortDevice serialPort = new SerialPortDevice();

    public DeviceManagerService(String serialNumber, String firmware) {
        system = new SystemDevice(serialNumber, firmware);
    }

    @Override
    public IBinder getDeviceBinder(DeviceType deviceType) {
        switch (deviceType) {
            case PINPAD:
                return pinPad;
            case IC_CARD:
                return icCard;
            case RF_CARD:
                return rfCard;
            case MAG_CARD:
                return magCard;
            case BEEP:
                return beep;
            case LED:
                return led;
            case PRINTER:
                return printer;
            case SYSTEM:
                return system;
            case SERIAL_PORT:
                return serialPort;
            default:
                return null;
        }
    }

    public PinPadDevice getPinPad() {
        return pinPad;
    }

    public IcCardDevice getIcCard() {
        return icCard;
    }

    public RfCardDevice getRfCard() {
        return rfCard;
    }

    public MagCardDevice getMagCard() {
        return magCard;
    }

    public BeepDevice getBeep() {
        return beep;
    }

    public LedDevice getLed() {
        return led;
    }

    public PrinterDevice getPrinter() {
        return printer;
    }

    public SystemDevice getSystem() {
        return system;
    }

    public SerialPortDevice getSerialPort() {
        return serialPort;
    }
}

/*
 * Gives typed access to each hardware device of a remote service through one device manager
 * handle. Each getter passes a DeviceType to fetchService, which asks the manager for that
 * device's binder. The getter then turns the binder into a typed interface with the matching
 * stub's asInterface and wraps it in a new client object. Nothing is cached: every call makes a
 * fresh remote lookup and a new wrapper. The manager, set once at construction, is the only state,
 * and remote failures surface as unchecked RuntimeException.
 */
package com.pos.sdk;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * 设备集合
 */
public class DeviceSet {

    /**
     * Only the constructor assigns it. DevicesFactory.connect reads it through getDeviceManager
     * and treats a set whose manager is null as not connected.
     */
    private volatile IDeviceManager deviceManager;

    /**
     * Receives the local object or proxy that DevicesFactory builds from the service binder in
     * onServiceConnected.
     */
    public DeviceSet(IDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Dukpt加密
     */
    public com.pos.sdk.dukpt.DukptClient getDukpt(){
        // As in every getter here, the wrapper receives whatever asInterface makes of the
        // looked-up binder. A RemoteException from the lookup arrives as RuntimeException before
        // any wrapper is created.
        return new com.pos.sdk.dukpt.DukptClient(com.pos.sdk.dukpt.DukptService.Stub.asInterface(fetchService(DeviceType.DUKPT)));
    }

    /**
     * 密码键盘
     */
    public com.pos.sdk.pinpad.KeyManagerImpl getPinpad() {
        return new com.pos.sdk.pinpad.KeyManagerImpl(com.pos.sdk.pinpad.PinPadRemote.PinPadStub.asInterface(fetchService(DeviceType.PINPAD)));
    }

    /**
     * 外接密码键盘
     */
    public com.pos.sdk.pinpad.PinPadClient getExternalPinpad(){
        return new com.pos.sdk.pinpad.PinPadClient(com.pos.sdk.pinpad.ExternalPinPad.Stub.asInterface(fetchService(DeviceType.EXTERNAL_PINPAD)));
    }

    /**
     * 持久化存储
     */
    public com.pos.sdk.pinpad.PinPadStorage getPersistStorage() {
        return new com.pos.sdk.pinpad.PinPadStorage(com.pos.sdk.pinpad.PersistStorage.Stub.asInterface(fetchService(DeviceType.PERSIST_STORAGE)));
    }

    /**
     * 系统设置
     */
    public com.pos.sdk.sys.SystemSettingClient getSystem() {
        return new com.pos.sdk.sys.SystemSettingClient(com.pos.sdk.sys.SystemSettingService.SystemSettingServiceStub.asInterface(fetchService(DeviceType.SYSTEM)));
    }

    /**
     * 权限接口
     */
    public com.pos.sdk.authority.MethodAuthClient getMethodAuth() {
        return new com.pos.sdk.authority.MethodAuthClient(com.pos.sdk.authority.IMethodAuth.MethodAuthStub.asInterface(fetchService(DeviceType.METHOD_AUTH)));
    }

    /**
     * 蜂鸣器接口
     */
    public com.pos.sdk.beep.BeepController getBeep() {
        return new com.pos.sdk.beep.BeepController(com.pos.sdk.beep.IBeep.BeepStub.asInterface(fetchService(DeviceType.BEEP)));
    }

    /**
     * 扫码器接口
     */
    public com.pos.sdk.scan.ScannerClient getScanner() {
        return new com.pos.sdk.scan.ScannerClient(com.pos.sdk.scan.Scanner2.ScannerStub.asInterface(fetchService(DeviceType.SCANNER)));
    }

    /**
     * ScanPro扫码器接口
     */
    public com.pos.sdk.scan.ScanProClient getScanPro() {
        return new com.pos.sdk.scan.ScanProClient(com.pos.sdk.scanpro.ScanPro.ScanProStub.asInterface(fetchService(DeviceType.SCANPRO)));
    }

    /**
     * 指示灯
     */
    public com.pos.sdk.led.LedClient getLed() {
        return new com.pos.sdk.led.LedClient(com.pos.sdk.led.Led.LedStub.asInterface(fetchService(DeviceType.LED)));
    }

    /**
     * 打印机
     */
    public com.pos.sdk.printer.PrinterBuilder getPrinter() {
        return new com.pos.sdk.printer.PrinterBuilder(com.pos.sdk.printer.IPrinter.PrinterStub.asInterface(fetchService(DeviceType.PRINTER)));
    }

    /**
     * EMV设备接口
     */
    public com.pos.sdk.emv.EmvKernelManager getEmv() {
        return new com.pos.sdk.emv.EmvKernelManager(com.pos.sdk.emv.EmvKernel.Stub.asInterface(fetchService(DeviceType.EMV)));
    }

    /**
     * IC读卡器
     */
    public com.pos.sdk.iccard.IcCardClient getIcCard() {
        return new com.pos.sdk.iccard.IcCardClient(com.pos.sdk.iccard.IcCard.IcCardStub.asInterface(fetchService(DeviceType.IC_CARD)));
    }

    /**
     * 射频卡
     */
    public com.pos.sdk.rfcard.RfCardService getRfCard() {
        return new com.pos.sdk.rfcard.RfCardService(com.pos.sdk.rfcard.IRFCard.Stub.asInterface(fetchService(DeviceType.RF_CARD)));
    }

    /**
     * 磁条卡
     */
    public com.pos.sdk.magcard.MagCardClient getMagCard() {
        return new com.pos.sdk.magcard.MagCardClient(com.pos.sdk.magcard.IMagCard.Stub.asInterface(fetchService(DeviceType.MAG_CARD)));
    }

    /**
     * 非接卡
     */
    public com.pos.sdk.mifare.MifareClient getMifare() {
        return new com.pos.sdk.mifare.MifareClient(com.pos.sdk.mifare.IMifare.Stub.asInterface(fetchService(DeviceType.MIFARE)));
    }

    /**
     * 串口
     */
    public com.pos.sdk.serialport.SerialPortClient getSerialPort() {
        return new com.pos.sdk.serialport.SerialPortClient(com.pos.sdk.serialport.ISerialPort.SerialPortStub.asInterface(fetchService(DeviceType.SERIAL_PORT)));
    }

    /**
     * K9的底座
     */
    public com.pos.sdk.dock.DockWrapper getK9Dock() {
        return new com.pos.sdk.dock.DockWrapper(com.pos.sdk.dock.IDock.DockStub.asInterface(fetchService(DeviceType.K9DOCK)));
    }

    /**
     * 6个psam服务
     *
     * @param index 1-6个
     */
    public com.pos.sdk.psam.PsamService getPsam(int index) {
        // Indexes map one to one onto PSAM1 to PSAM6. Any other value, such as 0 or 7, matches no
        // branch and falls through to return null, so callers must check the result.
        if (index == 1) {
            return new com.pos.sdk.psam.PsamService(com.pos.sdk.psam.IPsam.Stub.asInterface(fetchService(DeviceType.PSAM1)));
        } else if (index == 2) {
            return new com.pos.sdk.psam.PsamService(com.pos.sdk.psam.IPsam.Stub.asInterface(fetchService(DeviceType.PSAM2)));
        } else if (index == 3) {
            return new com.pos.sdk.psam.PsamService(com.pos.sdk.psam.IPsam.Stub.asInterface(fetchService(DeviceType.PSAM3)));
        } else if (index == 4) {
            return new com.pos.sdk.psam.PsamService(com.pos.sdk.psam.IPsam.Stub.asInterface(fetchService(DeviceType.PSAM4)));
        } else if (index == 5) {
            return new com.pos.sdk.psam.PsamService(com.pos.sdk.psam.IPsam.Stub.asInterface(fetchService(DeviceType.PSAM5)));
        } else if (index == 6) {
            return new com.pos.sdk.psam.PsamService(com.pos.sdk.psam.IPsam.Stub.asInterface(fetchService(DeviceType.PSAM6)));
        }
        return null;
    }

    /**
     * 人脸识别
     */
    public com.pos.sdk.face.FaceRecogClient getFace() {
        return new com.pos.sdk.face.FaceRecogClient(com.pos.sdk.face.FaceRecogInterface.FaceRecogStub.asInterface(fetchService(DeviceType.FACE)));
    }

    /**
     * 扩展串口：index为1时为串口1，否则为串口2
     */
    public com.pos.sdk.exserialport.ExSerialPortClient getExSerialPort(int index) {
        // Only 1 selects EX_SERIAL_PORT_1; every other value, including 0, 2 or -1, selects
        // EX_SERIAL_PORT_2, so this never returns null.
        if (index == 1) {
            return new com.pos.sdk.exserialport.ExSerialPortClient(com.pos.sdk.exserialport.ExSerialPortInterface.ExSerialPortStub.asInterface(fetchService(DeviceType.EX_SERIAL_PORT_1)));
        } else {
            return new com.pos.sdk.exserialport.ExSerialPortClient(com.pos.sdk.exserialport.ExSerialPortInterface.ExSerialPortStub.asInterface(fetchService(DeviceType.EX_SERIAL_PORT_2)));
        }
    }

    /**
     * 获取IBinder服务
     */
    public IBinder fetchService(DeviceType type) {
        // Every getter reaches the manager through this call. A RemoteException is logged and
        // rethrown wrapped in RuntimeException, so callers need no checked handling; a null
        // manager fails here with NullPointerException instead.
        try {
            return deviceManager.getDeviceBinder(type);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the same manager instance given to the constructor, which DevicesFactory uses to
     * test whether an existing set is still usable.
     */
    public IDeviceManager getDeviceManager() {
        return deviceManager;
    }
}

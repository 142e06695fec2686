package com.dorvovan.oaf.apiv3;

import app.device.DeviceApi;
import com.dorvovan.oaf.apiv3.card.cpu.CpuCard;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardDriver;
import com.dorvovan.oaf.apiv3.card.mifare.ApduChannel;
import com.dorvovan.oaf.apiv3.card.mifare.MifareCardOperations;
import com.dorvovan.oaf.apiv3.card.mifare.MifareCommandSet;
import com.dorvovan.oaf.apiv3.card.ntag.NtagCommands;
import com.dorvovan.oaf.apiv3.card.rf15693.Rf15693Device;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightCardApi;
import com.dorvovan.oaf.apiv3.card.ultralight.UltralightDdiApi;
import com.dorvovan.oaf.apiv3.device.beeper.Beeper;
import com.dorvovan.oaf.apiv3.device.led.LedController;
import com.dorvovan.oaf.apiv3.device.mdb.led.MdbLedController;
import com.dorvovan.oaf.apiv3.device.mdb.serialport.MdbSerialPort;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;
import com.dorvovan.oaf.apiv3.device.printer.Printer2;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReaderApi;
import com.dorvovan.oaf.apiv3.device.reader.SlotType;
import com.dorvovan.oaf.apiv3.device.scanner.BarcodeScanner;
import com.dorvovan.oaf.apiv3.device.scanner.ScanEngine;
import com.dorvovan.oaf.apiv3.device.serialport.SerialDevice;
import com.dorvovan.oaf.apiv3.device.usbserial.UsbSerialPort2;
import com.dorvovan.oaf.apiv3.emv.EmvKernel;
import com.dorvovan.oaf.apiv3.emv.LegacyEmvKernel;
import com.dorvovan.oaf.apiv3.facedetect.FaceDetector;
import com.dorvovan.oaf.apiv3.hsm.HsmDevice;
import com.dorvovan.oaf.apiv3.platform.PlatformService;

/**
 * 设备引擎：按需创建并缓存终端上的各个设备对象
 */
public interface DeviceEngine {
    Beeper getBeeper();

    LedController getLed();

    Printer getPrinter();

    Printer2 getPrinterV2();

    SerialDevice getSerialPort(int devIndex);

    CardReaderApi getCardReader();

    CpuCard getCpuCard(SlotType slotType);

    MifareCommandSet getMifareCard();

    MemoryCardDriver getMemoryCard(SlotType slotType);

    MifareCardOperations getMifareOperator();

    HsmDevice getHsm();

    PinpadController getPinpad();

    DeviceApi getNumberKeyboard();

    LegacyEmvKernel getEmvHandler(String appPackageName);

    EmvKernel getEmvHandler2(String appPackageName);

    ScanEngine getScanner();

    BarcodeScanner getScannerSecondary();

    FaceDetector getFaceDetect();

    void setSystemClock(String timestamp);

    int checkPackageAsync(String path, ResultCallback callback);

    int verifyPackageAsync(String path, ResultCallback callback);

    DeviceInfo getDeviceInfo();

    UltralightDdiApi getUltralight();

    Rf15693Device getRf15693Card();

    PlatformService getPlatform();

    UsbSerialPort2 getUsbSerial();

    UltralightCardApi getUltralightTag();

    NtagCommands getNtag();

    MdbLedController getMdbLed();

    MdbSerialPort getMdbSerialPort();

    ApduChannel getMifarePlus();
}

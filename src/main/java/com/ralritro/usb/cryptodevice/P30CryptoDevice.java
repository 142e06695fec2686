/*
 * Drives a P30 pinpad through native PinpadApi and LcdExApi calls, serving both as the crypto
 * device passed to the base class and as the pinpad object that hands out card reader, customer
 * screen, LED and buzzer. The constructor builds those helpers and, only if the pinpad already
 * answers the state check, starts a backlight keep-alive, shows the welcome text and marks the
 * reader contactless-only when the reported name contains the model code. open loads the native
 * library and opens the port; the other methods query the device or return fixed values.
 */
package com.ralritro.usb.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.utils.logger.Logger;
import com.ex.trans.api.LcdExApi;
import com.ex.trans.api.PinpadApi;
import com.ex.utils.ByteUtils;
import com.ralritro.usb.Buzzer;
import com.ralritro.usb.CardReader;
import com.ralritro.usb.CustomerScreen;
import com.ralritro.usb.LedController;
import com.ralritro.usb.PortManager;
import com.sdk.common.Translator;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class P30CryptoDevice extends AbstractCryptoDevice implements BasePinPad {
    private final static String logTag = "com.p30.cryptodevice.i";
    private final static String modelCode = "V10MP";
    private final BaseCryptoDevice cryptoDevice;
    private final CardReader cardReader;
    private final CustomerScreen customerScreen;
    private final QrDisplay qrDisplay;
    private final LedController led;
    private final Buzzer buzzer;
    /**
     * Static, so the keep-alive task is scheduled once per process however many devices are
     * constructed.
     */
    private static boolean backlightScheduled = false;

    public P30CryptoDevice(BaseCryptoDevice cryptoDevice) {
        super(PinPadKeyManager.getInstance(cryptoDevice), new OnlinePinEntryHandler(PinPadKeyManager.getInstance(cryptoDevice)), null);
        cardReader = new CardReader(this);
        led = new LedController();
        buzzer = new Buzzer();
        // qrDisplay must exist before customerScreen, which is built around it; qrDisplay keeps
        // this device so it can ask whether the card reader is idle before drawing.
        qrDisplay = new QrDisplay(this);
        customerScreen = new CustomerScreen(qrDisplay);
        // Status 0 from the same state check isConnected uses means the pinpad responds; otherwise
        // the constructor skips every device set-up call.
        if (PinpadApi.PPCheckState_Api(150) == 0) {
            startBacklightKeepAlive();
            customerScreen.displayWelcomeStr();
            final boolean isContactlessOnlyDevice = getPinpadName().contains(modelCode);
            cardReader.setOnlyContactless(isContactlessOnlyDevice);
        }
        this.cryptoDevice = cryptoDevice;
    }

    private boolean lessThan(int a, int b) {
        return a < b;
    }

    // Entries are a 20-byte key, one length byte and a value of that length
    private HashMap<String, String> parseKeyValues(byte[] data) {
        final HashMap<String, String> map = new HashMap<>();
        int pos = 0;
        final int keyBytes = 20;

        // Parsing ends at a zero byte where an entry would start, or at the end of the buffer.
        // Example: key in bytes 0 to 19, length 5 at byte 20, value in bytes 21 to 25, next entry
        // at 26; with a 100-byte buffer 26 is below 100, so the entry is kept.
        while (pos < data.length && data[pos] != 0) {
            int lengthPos = pos + keyBytes;
            int valuePos = pos + keyBytes + 1;
            // At least one byte must follow the length byte, or there is no room for a value.
            if (!lessThan(valuePos, data.length)) {
                break;
            }

            String key = ByteUtils.subBytesToString(data, pos, keyBytes).trim();
            short length = data[lengthPos];
            // Stops when the value would reach or pass the end of the buffer, so that entry and
            // everything after it are dropped.
            if (!lessThan( valuePos + length, data.length)) {
                break;
            }

            String value = ByteUtils.subBytesToString(data, valuePos, length).trim();
            map.put(key, value);
            pos += keyBytes + length + 1;
        }
        return map;
    }

    private static void startBacklightKeepAlive() {
        if (!backlightScheduled) {
            backlightScheduled = true;
            // Runs the backlight call at once and then 5 minutes after each previous run ends, on
            // its own single-thread pool.
            Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(() ->
                    LcdExApi.ScrBackLightEx_Api(0), 0L, 5, TimeUnit.MINUTES);
        }
    }

    private static String getPinpadName() {
        // The whole 20-byte buffer is decoded, so trailing zero bytes stay in the string; the
        // contains check in the constructor still works with them.
        byte[] name = new byte[20];
        PinpadApi.GetPinpadNameEx_Api(name);
        final String nameStr = new String(name, StandardCharsets.UTF_8);
        Logger.instance().e(logTag, "P30 name: " + nameStr);
        return nameStr;
    }

    @Override
    public synchronized void open(Context ctx, OpenPortCallback callback) throws CryptoDeviceException {
        try {
            // The native library must be loaded before any port call; a missing library shows up
            // as UnsatisfiedLinkError and, like any exception here, becomes CANT_OPEN_PIN_PAD.
            System.loadLibrary("ExPinpadCore");
            PortManager.openPort(0, ctx, callback);
            customerScreen.showFaceText(Translator.getInstance().get("PLEASE_WAIT"));
            customerScreen.displayWelcomeStr();
        } catch (Exception | UnsatisfiedLinkError e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANT_OPEN_PIN_PAD);
        }
    }

    @Override
    public synchronized boolean isConnected() {
        int statusCode = PinpadApi.PPCheckState_Api(150);
        Logger.instance().i(logTag, "Check connected = " + statusCode);
        return statusCode == 0;
    }

    @Override
    public BaseCryptoDevice getCryptoDevice() {
        return cryptoDevice;
    }

    @Override
    public BaseCardReader getCardReader() {
        return cardReader;
    }

    @Override
    public BaseBuzzer getBuzzer() {
        return buzzer;
    }

    @Override
    public BaseLED getLed() {
        return led;
    }

    @Override
    public BaseCustomerScreen getCustomerScreen() {
        return customerScreen;
    }

    @Override
    public boolean getLastExternalPinpadStatus() {
        return false;
    }

    @Override
    public boolean checkIfExternalPinpadConnected() {
        return true;
    }

    /**
     * Switching is not offered by this device: both switch requests report false, the requested
     * working pinpad is ignored and the working pinpad is reported as 1.
     */
    @Override
    public boolean switchToExternalPinpad() {
        return false;
    }

    @Override
    public boolean switchToInternalPinpad() {
        return false;
    }

    @Override
    public String getExternalPinpadSerialNumber() {
        byte[] serialNumber = new byte[100];
        int result = PinpadApi.PPReadPinPadSn_Api(serialNumber);
        if (result == 0) {
            // trim also removes the zero bytes left in the 100-byte buffer, since it strips every
            // char up to and including space.
            return new String(serialNumber, StandardCharsets.US_ASCII).trim();
        } else {
            Logger.instance().w(logTag, "Get pinpad serial number failed with error = " + result);
        }
        return "Unknown";
    }

    @Override
    public void setWorkingPinpad(int i) {

    }

    @Override
    public int getWorkingPinpad() {
        return 1;
    }

    public boolean isQrIdle() {
        return !qrDisplay.isDrawing();
    }

    /**
     * Package-private so QrDisplay can hold off drawing while the card reader is busy.
     */
    boolean isCardReaderIdle() {
        return !cardReader.isBusy();
    }

    @Override
    public void showQr(String qrData, Boolean showQrCode) {
        qrDisplay.showQrData(qrData, showQrCode);
    }

    /**
     * Get the pinpad version.
     *
     * @return The pinpad version if succeeds, else "Unknown"
     */
    @Override
    public String getExternalPinpadVersion() {
        byte[] verData = new byte[100];
        // The returned length is not read; parseKeyValues relies on the zero byte that ends the
        // entries.
        byte[] verDataLen = new byte[10];
        final String appVer = "PINPAD_APPVER";

        int result = PinpadApi.PPGetVersion_Api(verData, verDataLen);
        if (result == 0) {
            HashMap<String, String> keyValues = parseKeyValues(verData);
            if (keyValues.containsKey(appVer)) {
                return keyValues.get(appVer);
            }
        }
        // Also reached when the call succeeded but PINPAD_APPVER was absent, in which case the
        // logged error is 0.
        Logger.instance().w(logTag, "Get pinpad version failed with error = " + result);
        return "Unknown";
    }

    @Override
    public String getExternalPinpadModel() {
        return "P30";
    }
}

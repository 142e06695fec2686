/*
 * Builds and exposes the hardware objects of one payment terminal on top of the vendor
 * DeviceEngine. getInstance creates a single instance on first use and stores it in the shared
 * AbstractTerminal.ourInstance. init must then succeed before the getters return anything, since
 * it creates the crypto device, printer, card reader, buzzer, LED and serial wrappers and sets
 * initialized. The pin pad and customer screen are empty placeholders. Model, serial number,
 * firmware and info text are read from the engine's device info on each call; the remaining
 * methods set the clock, start an APK install and supply port names and the DUKPT serial port.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.CustomerScreenEmpty;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.n5.cryptodevice.CryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.dorvovan.oaf.apiv3.DeviceEngine;
import com.dorvovan.oaf.apiv3.DeviceManager2;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLocation;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadController;
import com.dorvovan.oaf.apiv3.device.printer.Printer;
import com.dorvovan.oaf.apiv3.device.reader.CardReaderApi;
import com.sdk.R;
import com.sdk.common.utils.TextUtils2;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.io.File;
import java.io.IOException;

public class N5Terminal extends AbstractTerminal implements TamperStatus {
    /**
     * Lock for creating the single instance; it is static so every caller shares it.
     */
    private static final Object mutex = new Object();
    private CheckPrinter printer;
    private CryptoDevice cryptoDevice;
    private Buzzer buzzer;
    private CustomerScreenEmpty customerScreen;
    private LED led;
    private DeviceEngine deviceEngine;
    private CardReader cardReader;
    private Serial serial;
    /**
     * The DUKPT port is always built as RS232.
     */
    private final BaseSerial.PortType portType = BaseSerial.PortType.RS232;
    private PinPadEmpty pinPad;

    /**
     * Double-checked creation: the first read skips locking once the instance exists. The second
     * read under the lock keeps two threads from both creating an instance.
     */
    public static AbstractTerminal getInstance() {
        AbstractTerminal result = AbstractTerminal.ourInstance;
        if (result == null) {
            synchronized (mutex) {
                result = AbstractTerminal.ourInstance;
                if (result == null) {
                    result = AbstractTerminal.ourInstance = new N5Terminal();
                }
            }
        }
        return result;
    }

    @Override
    public void init(Context context, DataStore preferences, RemovableDataStore encryptPreferences, final InitCallback callback) {
        // Preferences are stored before device setup, so they stay set even when init fails later.
        setPreferences(preferences);
        setEncryptPreferences(encryptPreferences);
        try {
            // Without an engine no device can be opened, so init reports the error and stops
            // before setting initialized.
            deviceEngine = DeviceManager2.getInstance(context);
            if (deviceEngine == null) {
                String message = "DeviceEngine is null";
                Logger.instance().e(TAG, message);
                callback.onError(new Exception(message));
                return;
            }
            PinpadController pinpadController = deviceEngine.getPinpad();
            // The pin pad is set to the internal location before the crypto device is built on it.
            pinpadController.configure(PinpadLocation.INTERNAL);
            cryptoDevice = new CryptoDevice(pinpadController, preferences, context);

            Printer devicePrinter = deviceEngine.getPrinter();
            // The printer is reset once here, before CheckPrinter wraps it.
            devicePrinter.resetPrinter();
            CardReaderApi cardReaderApi = deviceEngine.getCardReader();
            printer = new CheckPrinter(devicePrinter);
            cardReader = new CardReader(cardReaderApi, deviceEngine);
            com.dorvovan.oaf.apiv3.device.beeper.Beeper beeper = deviceEngine.getBeeper();
            buzzer = new Buzzer(beeper);
            com.dorvovan.oaf.apiv3.device.led.LedController ledController = deviceEngine.getLed();
            led = new LED(ledController);
            serial = new Serial(context);
            pinPad = new PinPadEmpty();
            customerScreen = new CustomerScreenEmpty();
            // initialized is set only after every wrapper is built, just before onSuccess.
            initialized = true;
            callback.onSuccess();
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            callback.onError(e);
        }
    }

    /**
     * These getters return the fields set by init, or null if init has not completed.
     */
    @Override
    protected BaseBuzzer getBuzzerInternal() {
        return buzzer;
    }

    @Override
    protected BaseLED getLEDInternal() {
        return led;
    }

    @Override
    protected BaseCryptoDevice getCryptoDeviceInternal() {
        return cryptoDevice;
    }

    @Override
    protected BaseCheckPrinter getPrinterInternal() {
        return printer;
    }

    @Override
    protected BaseCardReader getCardReaderInternal() {
        return cardReader;
    }

    @Override
    protected BaseSerial getSerialInternal() {
        return serial;
    }

    @Override
    protected BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Override
    protected BaseCustomerScreen getCustomerScreenInternal() {
        return customerScreen;
    }

    @Override
    protected String getModelInternal() {
        // The comparison ignores case, so "un20" returns "UN20". Any model other than UN20 or N86
        // is reported as N5.
        if (deviceEngine.getDeviceInfo().getModel().equalsIgnoreCase("UN20")) {
            return "UN20";
        }
        if (deviceEngine.getDeviceInfo().getModel().equalsIgnoreCase("N86")) {
            return "N86";
        }
        return "N5";
    }

    @Override
    protected String getSNInternal() {
        return deviceEngine.getDeviceInfo().getSn();
    }

    @Override
    public String getInfo() {
        // Gives one labeled field per line; the tamper field is always "-".
        return "Firmware: " + deviceEngine.getDeviceInfo().getFirmwareVersion() + "\n" +
                "Kernel  : " + deviceEngine.getDeviceInfo().getKernelVersion() + "\n" +
                "OS      : " + deviceEngine.getDeviceInfo().getOsVersion() + "\n" +
                "SDK     : " + deviceEngine.getDeviceInfo().getSdkVersion() + "\n" +
                "Vendor  : " + deviceEngine.getDeviceInfo().getVendor() + "\n" +
                "Tamper  : "
                + getTamperMessage();
    }

    @Override
    public String getFirmware() {
        return deviceEngine.getDeviceInfo().getFirmwareVersion();
    }

    @Override
    public String getVendor() {
        return deviceEngine.getDeviceInfo().getVendor();
    }

    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Acts only when both strings have six characters. The clock gets "20" followed by date
        // and time as a 14-character string, so "aabbcc" and "ddeeff" give "20aabbccddeeff"; any
        // other input is ignored.
        if (date != null && time != null && date.length() == 6 && time.length() == 6) {
            String newDate = "20" + date + time;
            deviceEngine.setSystemClock(newDate);
        }
    }

    @Override
    protected void updateSoftwareInternal(Context context, File updateFile) {
        if (updateFile != null && updateFile.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The update file is moved to external storage, and the install screen starts only
                // if the moved file exists.
                File mediaFile = FilesUtils.moveFile(updateFile, FilesUtils.getExternalStorageDirectory());
                if (mediaFile.exists()) {
                    // The file is shared through a content URI. FLAG_GRANT_READ_URI_PERMISSION
                    // lets the receiving app read it, and FLAG_ACTIVITY_NEW_TASK allows starting
                    // from a context that is not an activity.
                    intent.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context,mediaFile), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            } catch (IOException e) {
                Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are requested for this device.
        return new String[0];
    }

    @Override
    public String getTamperMessage() {
        return "-";
    }

    @Override
    public String[] getPortsNames(Context context) {
        // Read from the n5_array_ports resource; getPortsDescriptions reads the matching hint
        // array.
        return context.getResources().getStringArray(R.array.n5_array_ports);
    }

    @Override
    public String[] getPortsDescriptions(Context context) {
        return context.getResources().getStringArray(R.array.n5_array_ports_hint);
    }

    @Override
    public BaseSerial.Port getDukptSerialPort(Context context) {
        // The stored setting falls back to "/dev/ttyUSB1". TextUtils2 splits the path into the
        // base name and number used to build the port.
        String port = LocalePreferences.getString(context,PreferencesConstants.SETTING_DUKPT_PORT,"/dev/ttyUSB1");
        return new BaseSerial.Port(portType,TextUtils2.getPortBaseName(port), TextUtils2.getPortNumber(port));
    }
}

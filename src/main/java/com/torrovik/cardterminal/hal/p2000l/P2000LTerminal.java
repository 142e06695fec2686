/*
 * Drives this payment terminal through the basewin ServiceManager and PosAccessoryManager SDKs.
 * init stores the preferences, starts the service manager and builds the printer and serial port.
 * It then has createCryptoDevice choose either an external pinpad or the internal devices and
 * deliver them through a Waiter callback, which fills the device fields, sets initialized and
 * reports success. The protected get...Internal accessors return those fields, so they stay null
 * until that callback has run. Device info, firmware and tamper text come from the SDK, while
 * clock changes and app installs are sent as broadcast or service intents.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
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
import com.torrovik.cardterminal.hal.InstallPackageState;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.p2000l.cryptodevice.CryptoDevice;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.DataStore;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.pinpad.hal.PinpadConnector;
import com.torrovik.utils.logger.Logger;
import com.basewin.services.DeviceInfoBinder;
import com.basewin.services.ServiceManager;
import com.ralritro.usb.cryptodevice.P30CryptoDevice;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.sdk.R;
import com.sdk.common.utils.TextUtils2;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class P2000LTerminal extends AbstractTerminal implements TamperStatus {

    /**
     * Static monitor for getInstance's double-checked locking; the instance itself lives in the
     * ourInstance field inherited from AbstractTerminal.
     */
    private static final Object lock = new Object();
    private BaseCryptoDevice cryptoDevice;
    private CheckPrinter printer;
    private BaseCardReader cardReader;
    private BaseBuzzer buzzer;
    private BaseLED led;
    private Serial serial;
    private BasePinPad pinPad;
    private BaseCustomerScreen customerScreen;
    private final BaseSerial.PortType portType = BaseSerial.PortType.USB;
    /**
     * True only while the external pinpad is in use: it is set from createExternalPinpad's result
     * and cleared again if the pinpad's connection callback later reports failure. showQr reads it
     * to decide whether to forward the code to the pinpad.
     */
    private boolean externalPinpadConnected = false;
    /**
     * Created only inside the Waiter callback during init, so showQr skips it until device setup
     * has finished.
     */
    private PinpadConnector connector = null;
    /**
     * Matched exactly against getModelInternal's result, which has spaces replaced by underscores,
     * to deny overlay support.
     */
    private final String[] modelsNotCompatibleWithOverlay = {"P3000", "P2000L", "P1000"};
    /**
     * Created and registered by the first updateSoftwareInternal call and reused for every later
     * install.
     */
    private InstallAppHideReceiver installAppHideReceiver = null;
    /**
     * Translates the SDK's install result codes into InstallPackageState; a code absent from this
     * map leaves the install state unchanged.
     */
    private final HashMap<Integer, InstallPackageState> mapSDKInstallState = new HashMap<Integer, InstallPackageState>() {{
        put(0, InstallPackageState.SUCCESS);
        put(-100, InstallPackageState.FAILED);
        put(-101, InstallPackageState.FAILED_INVALID_APK);
        put(-102, InstallPackageState.FAILED_PERMISSION_FAILED);
        put(-103, InstallPackageState.FAILED_NO_SPACE);
        put(-104, InstallPackageState.FAILED_SIGNATURE_FAILED);
        put(-107, InstallPackageState.FAILED_VERSION_DOWNGRADE);
    }};

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance == null) {
            synchronized (lock) {
                if (ourInstance == null) {
                    ourInstance = new P2000LTerminal();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Receives all six devices in one call, so each caller hands over a complete device set
     * together.
     */
    interface Waiter {
        void devicesWasInit(BasePinPad pinPad, BaseCryptoDevice cryptoDevice, BaseCardReader cardReader, BaseBuzzer buzzer, BaseLED led, BaseCustomerScreen customerScreen);
    }

    /**
     * The external pinpad is tried first; internal devices are handed over when opening it
     * throws CryptoDeviceException or its open callback reports no connection.
     */
    private void createCryptoDevice(Context context, final Waiter waiter) throws Exception {
        // The internal CryptoDevice is built first on both paths: the external pinpad wraps it,
        // and it is also the crypto device handed over when the internal set is used.
        final CryptoDevice cryptoDevice = new CryptoDevice(ServiceManager.getInstence().getPinpad(), getPreferences(), context);
        // A true result returns without calling waiter here, because the external pinpad's open
        // callback is responsible for delivering the devices.
        externalPinpadConnected = createExternalPinpad(context, waiter, cryptoDevice);
        if (externalPinpadConnected) return;

        Logger.instance().i(TAG, "Internal pinpad is selected");
        // Internal set: there is no physical pinpad or customer screen, so empty implementations
        // fill those slots while the card reader, buzzer and LED use the SDK services.
        waiter.devicesWasInit(new PinPadEmpty(), cryptoDevice, new CardReader(), new Buzzer(ServiceManager.getInstence().getBeeper()),
                new LED(ServiceManager.getInstence().getLed()), new CustomerScreenEmpty());
    }

    private boolean createExternalPinpad(Context context, final Waiter waiter, BaseCryptoDevice cryptoDevice) {
        // True while open() runs: a failure reported then is thrown, so open() fails and the
        // caller hands over the internal devices; a later failure hands them over here.
        final boolean[] opening = {true};
        try {
            // pinPad is assigned before open so that the callback can query its connection state
            // and its devices.
            pinPad = new P30CryptoDevice(cryptoDevice);
            pinPad.open(context, connected -> {
                // The callback result and the pinpad's own state must both report a connection
                // before external devices are handed over; otherwise the internal ones are.
                if (!connected || !pinPad.isConnected()) {
                    if (opening[0]) throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_CONNECT_PIN_PAD);
                    Logger.instance().d(TAG, "The try to open external pinpad finished with result " + CryptoDeviceErrors.CANNOT_CONNECT_PIN_PAD);
                    externalPinpadConnected = false;
                    Logger.instance().i(TAG, "Internal pinpad is selected");
                    waiter.devicesWasInit(new PinPadEmpty(), cryptoDevice, new CardReader(), new Buzzer(ServiceManager.getInstence().getBeeper()),
                            new LED(ServiceManager.getInstence().getLed()), new CustomerScreenEmpty());
                    return;
                }

                Logger.instance().i(TAG, "External pinpad is selected");
                waiter.devicesWasInit(pinPad, pinPad.getCryptoDevice(), pinPad.getCardReader(), pinPad.getBuzzer(), pinPad.getLed(), pinPad.getCustomerScreen());

            });
            opening[0] = false;
            return true;
        }
        catch (CryptoDeviceException e) {
            // pinPad still points at the P30CryptoDevice here, but createCryptoDevice then passes
            // a PinPadEmpty to init's Waiter, which overwrites the field.
            Logger.instance().d(TAG, "The try to open external pinpad finished with result " + e.getMessage());
        }
        return false;
    }

    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "SameParameterValue"})
    private boolean chmodePermission(final String mode) {
        // Runs a shell chmod 777 on the given path. The result is true only when the process exits
        // with status 0; an IO or interrupt failure logs the error and returns false.
        try {
            String command = "chmod 777 " + mode;
            return Runtime.getRuntime().exec(command).waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Logger.instance().e(TAG, "chmod is fail");
            e.printStackTrace();
        }
        return false;
    }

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
    protected String getModelInternal() {
        try {
            DeviceInfoBinder deviceInfoBinder = ServiceManager.getInstence().getDeviceinfo();
            // Spaces become underscores so that the model compares against
            // modelsNotCompatibleWithOverlay. Any SDK failure yields an empty string, which
            // matches none of the listed models.
            return deviceInfoBinder.getDeviceType().replace(' ', '_');
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    @Override
    protected String getSNInternal() {
        try {
            DeviceInfoBinder deviceInfoBinder = ServiceManager.getInstence().getDeviceinfo();
            // Returns an empty string instead of throwing when the device info service fails.
            return deviceInfoBinder.getSN();
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return "";
        }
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
    public String getInfo() {
        try {
            DeviceInfoBinder binder = ServiceManager.getInstence().getDeviceinfo();
            // Each numeric argument selects which accessory version string is read, and the label
            // beside it names how that string is shown. Any exception, including one from
            // getTamperMessage, yields an empty string.
            return "Kernel version  : " +
                    PosAccessoryManager.getDefault().getVersion(9) + "\n" +
                    "Hardware version: " +
                    PosAccessoryManager.getDefault().getVersion(4) + "\n" +
                    "Baseband version: " +
                    PosAccessoryManager.getDefault().getVersion(2) + "\n" +
                    "Tamper status   : " + getTamperMessage() + "\n" +
                    "Software version: " + binder.getSystemVersion() + "\n" +
                    "SDK version     : " + binder.getSDKVersion();
        }
        catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getFirmware() {
        // Uses the same accessory version selector as the Hardware version line in getInfo.
        return PosAccessoryManager.getDefault().getVersion(4);
    }

    @Override
    public boolean hasOverlayCapability() {
        // Listed models are denied outright; every other model, including the empty result of a
        // failed model lookup, defers to the base class.
        if (Arrays.asList(modelsNotCompatibleWithOverlay).contains(getModelInternal())) return false;

        return super.hasOverlayCapability();
    }

    @Override
    public String getVendor() {
        try {
            DeviceInfoBinder deviceInfoBinder = ServiceManager.getInstence().getDeviceinfo();
            return deviceInfoBinder.getVName();
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            // Fallback text, so callers still get a printable value when the device info service
            // fails.
            return "no vendor";
        }
    }

    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Both strings must be exactly six characters; anything else returns without touching the
        // clock.
        if (date == null || time == null || date.length() != 6 || time.length() != 6) return;

        // The joined twelve characters are read as six two-digit pairs: year, month, day, hour,
        // minute and second. A pair that does not parse leaves its slot at 0.
        int digitCount = 6;
        int []values = new int[digitCount];
        String datetime = date + time;
        for (int i = 0; i < digitCount; i++) {
            String strValue = datetime.substring(i * 2, i * 2 + 2);
            try {
                values[i] = Integer.parseInt(strValue);
            } catch (Exception ignored) {}
        }

        Calendar c = Calendar.getInstance();
        // The two-digit year is added to 2000, and the month is shifted to Calendar's zero-based
        // form, so a month pair of 12 becomes 11. Milliseconds keep the current value from
        // Calendar.getInstance().
        c.set(values[0] + 2000, values[1] - 1, values[2], values[3], values[4], values[5]);
        // The new time reaches the system as epoch milliseconds inside a broadcast, not through a
        // direct clock call.
        Intent i = new Intent("com.sfexpress.setSystemTime");
        i.putExtra("system_time",c.getTimeInMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            i.addFlags(0x01000000);
        }
        context.sendBroadcast(i);
    }

    @Override
    protected void updateSoftwareInternal(Context context, File apkFile) {
        // A null or missing file returns silently, and no install state is reported.
        if (apkFile == null || !apkFile.exists()) return;

        // Registering only once means this receiver's callback handles the results of this install
        // and of every later one.
        if (installAppHideReceiver == null) {
            installAppHideReceiver = new InstallAppHideReceiver(context, resultCode -> {
                // Only known codes update the install state; the switch below just logs and never
                // changes the state.
                if (mapSDKInstallState.containsKey(resultCode)) {
                    setInstallState(mapSDKInstallState.get(resultCode));
                }

                switch (resultCode) {
                    case 0:
                        Logger.instance().d(TAG, "installing app success!");
                        break;
                    case -100:
                        Logger.instance().d(TAG, "install app falied:Default failed");
                        break;
                    case -102:
                        Logger.instance().d(TAG, "install app falied:Insufficient installation rights");
                        break;
                    case -103:
                        Logger.instance().d(TAG, "install app falied:Insufficient space");
                        break;
                    case -104:
                        Logger.instance().d(TAG, "install app falied:Signature faided");
                        break;
                    case -101:
                        Logger.instance().d(TAG, "install app falied:Illegal APK type");
                        break;
                    case -107:
                        Logger.instance().d(TAG, "install app falied:A higher version of the same name is already installed");
                        break;
                }
            });
            IntentFilter filter = new IntentFilter("android.intent.action.INSTALL_APP_HIDE");
            // RECEIVER_EXPORTED lets the result broadcast arrive from another app's process.
            context.registerReceiver(installAppHideReceiver, filter, Context.RECEIVER_EXPORTED);
        }

        try {
            Intent intent_install = new Intent("android.intent.action.VIEW.HIDE");
            // The APK is moved into the external storage directory first, and the install is
            // requested only if the moved file exists. A failed move is dropped silently, and no
            // install state is reported.
            File mFile = FilesUtils.moveFile(apkFile, FilesUtils.getExternalStorageDirectory());
            if (mFile != null && mFile.exists()) {
                Uri data = Uri.fromFile(mFile);
                intent_install.putExtra("displayWaitName", "TorroVik.POS");
                intent_install.setDataAndType(data, "application/vnd.android.package-archive");
                intent_install.setFlags(0x10000000);
                intent_install.addFlags(0x00000001);
                intent_install.setDataAndType(data, "application/vnd.android.package-archive");
                // The install request goes out as a service start; its outcome arrives later as
                // the broadcast handled by installAppHideReceiver.
                context.startService(intent_install);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context, final DataStore preferences, RemovableDataStore encryptPreferences, final InitCallback callback) {
        // The preferences must be set first, because createCryptoDevice reads them through
        // getPreferences().
        setPreferences(preferences);
        setEncryptPreferences(encryptPreferences);

        // The service manager is initialised before any of the getInstence() device lookups that
        // follow.
        ServiceManager.getInstence().init(context);

        try {
            printer = new CheckPrinter();
            Logger.instance().i(TAG, "Load printer: " + (printer == null ? "Failed" : "Success"));

            serial = new Serial();
            Logger.instance().i(TAG, "Load serial: " + (serial == null ? "Failed" : "Success"));

            // The lambda runs when a device set is handed over. That happens synchronously for the
            // internal set, or from the external pinpad's open callback. Only there are the fields
            // filled, initialized set and onSuccess called, so init can return before success is
            // reported.
            createCryptoDevice(context, (pinPad, cryptoDevice, cardReader, buzzer, led, customerScreen) -> {
                this.pinPad = pinPad;
                Logger.instance().i(TAG, "Load pinPad " + (this.pinPad == null ? "Failed" : "Success"));

                this.cryptoDevice = cryptoDevice;
                Logger.instance().i(TAG, "Load cryptoDevice " + (this.cryptoDevice == null ? "Failed" : "Success"));

                this.cardReader = cardReader;
                Logger.instance().i(TAG, "Load cardReader: " + (this.cardReader == null ? "Failed" : "Success"));

                this.buzzer = buzzer;
                Logger.instance().i(TAG, "Load buzzer: " + (this.buzzer == null ? "Failed" : "Success"));

                this.led = led;
                Logger.instance().i(TAG, "Load led: " + (this.led == null ? "Failed" : "Success"));

                this.customerScreen = customerScreen;
                Logger.instance().i(TAG, "Load customerScreen " + (this.customerScreen == null ? "Failed" : "Success"));
                connector = new PinpadConnector(context);

                initialized = true;
                callback.onSuccess();
            });

        } catch (Exception e) {
            // Failures while building the printer, the serial port or the crypto device before any
            // set is chosen are reported through onError, and initialized is left untouched.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            callback.onError(e);
        }
    }

    @Override
    public void showQr(String qrCode, Boolean previewVisible) {
        // The connector receives the code once init has completed; the external pinpad also shows
        // it, but only while it is marked connected.
        if (connector != null) connector.sendEncodedMessage(qrCode);
        if (externalPinpadConnected) pinPad.showQr(qrCode, previewVisible);
    }

    @Override
    public String[] getPermissions() {
        List<String> permissions = new ArrayList<>(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                "com.pos.permission.SECURITY",
                "com.pos.permission.ACCESSORY_DATETIME",
                "com.pos.permission.ACCESSORY_LED",
                "com.pos.permission.ACCESSORY_BEEP",
                "com.pos.permission.CARD_READER_ICC",
                "com.pos.permission.CARD_READER_PICC",
                "com.pos.permission.CARD_READER_MAG",
                "com.pos.permission.COMMUNICATION",
                "com.pos.permission.PRINTER",
                "com.pos.permission.ACCESSORY_RFREGISTER",
                "com.pos.permission.ACCESSORY_SCANNER_LED",
                "com.pos.permission.EMVCORE"
        ));

        // FOREGROUND_SERVICE exists as a permission only from Android P onward, so it is appended
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        }

        return permissions.toArray(new String[0]);
    }

    @Override
    public String getTamperMessage() {
        // The tamper text is the accessory version string at selector 1, the same value shown on
        // getInfo's Tamper status line.
        return PosAccessoryManager.getDefault().getVersion(1);
    }

    @Override
    public String[] getPortsNames(Context context) {
        // Port names and their hints come from two parallel string arrays in the SDK resources.
        return context.getResources().getStringArray(R.array.p2000l_array_ports);
    }

    @Override
    public String[] getPortsDescriptions(Context context) {
        return context.getResources().getStringArray(R.array.p2000l_array_ports_hint);
    }

    @Override
    public BaseSerial.Port getDukptSerialPort(Context context) {
        // The stored port string defaults to /dev/ttyGS0, and TextUtils2 splits it into a base
        // name and a number. The port type is always USB because portType is final.
        final String port = LocalePreferences.getString(context, PreferencesConstants.SETTING_DUKPT_PORT, "/dev/ttyGS0");
        return new BaseSerial.Port(portType, TextUtils2.getPortBaseName(port), TextUtils2.getPortNumber(port));
    }
}

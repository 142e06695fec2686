/*
 * Provides the hardware layer for this terminal model as a lazily created singleton whose
 * components come from a device service. init stores the preferences and binds the service through
 * DeviceHelper. Once the service connects, init builds the buzzer, LED, printer, serial port,
 * crypto device and card reader, plus empty pin pad and customer screen objects, then sets
 * initialized and calls back. Until that listener runs, every component getter returns null.
 * Model, serial number, firmware and OS versions are read from the device manager on each call,
 * and failures there are logged and returned as null.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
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
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.dx8000.cryptodevice.CryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DX8000Terminal extends AbstractTerminal implements TamperStatus {

    private final String TAG = DX8000Terminal.class.getCanonicalName();
    /**
     * Guards only the first creation in getInstance.
     */
    private static final Object mutex = new Object();

    /**
     * Filled in by the service listener in init. They stay null before it runs, and after a
     * failure part way through.
     */
    private Buzzer buzzer;
    private LED led;
    private CheckPrinter printer;
    private CryptoDevice cryptoDevice;
    private CardReader cardReader;
    private Serial serial;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;
    private Logger logger;

    /**
     * Source of device info and the clock. The methods that use it assume the service listener in
     * init has set it.
     */
    private UDeviceManager driverManager;

    /**
     * Get singleton instance of DX8000Terminal
     *
     * @return Singleton instance of class DX8000Terminal
     */
    public static AbstractTerminal getInstance() {

        // Double-checked. The unlocked read avoids locking once an instance exists, and the second
        // read under mutex keeps two first callers from each creating one.
        AbstractTerminal result = ourInstance;
        if (result == null) {
            synchronized (mutex) {
                result = ourInstance;
                if (result == null) {
                    ourInstance = result = new DX8000Terminal();
                }

            }
        }
        return result;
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
        // Each call queries the service anew and returns null on RemoteException.
        try {
            return driverManager.getDeviceInfo().getModel();
        } catch (RemoteException e) {
            logger.e(TAG, "GetModelInternal exception " + Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    protected String getSNInternal() {
        try {
            return driverManager.getDeviceInfo().getSerialNo();
        } catch (RemoteException e) {
            logger.e(TAG, "GetSNInternal exception " + Log.getStackTraceString(e));
            return null;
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
            // getFirmware returns null on its own failure, which concatenation shows as "null".
            // Only the kernel and OS lookups here can throw into this catch.
            return "Firmware: " + getFirmware() + "\nKernel  : " + driverManager.getDeviceInfo().getAndroidKernelVersion() + "\nOS      : " + driverManager.getDeviceInfo().getAndroidOSVersion() + "\nTamper  : " + getTamperMessage();
        } catch (RemoteException e) {
            logger.e(TAG, "GetInfo exception " + Log.getStackTraceString(e));
            return null;
        }
    }

    @Override
    public String getFirmware() {
        try {

            return driverManager.getDeviceInfo().getFirmwareVersion();
        } catch (RemoteException e) {
            logger.e(TAG, "GetFirmware exception " + Log.getStackTraceString(e));
            return null;

        }
    }

    /**
     * No vendor name is reported for this model.
     */
    @Override
    public String getVendor() {
        return null;
    }

    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Both parts must be six characters. "20" is prefixed to give a fourteen-character string
        // for the device, and nulls or other lengths are ignored without notice.
        if (date != null && time != null) {
            try {
                if (date.length() == 6 && time.length() == 6) {
                    driverManager.updateSystemDatetime("20" + date + time);
                }
            } catch (RemoteException e) {
                logger.e(TAG, "SetDateTimeInternal exception " + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    protected void updateSoftwareInternal(Context context, File file) {
        // A null or missing file returns without effect.
        if (file == null || !file.exists()) return;
        Intent intent;
        try {
            intent = new Intent("android.intent.action.VIEW");
            // The package is moved to external storage first, and the installer opens only if the
            // moved file exists. It gets a file-provider URI with read permission. NEW_TASK is
            // needed when context is not an Activity.
            File destFile = FilesUtils.moveFile(file, FilesUtils.getExternalStorageDirectory());
            if (destFile.exists()) {
                intent.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context, destFile),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        } catch (IOException e) {
            // Move failures go only to the Android log, not to the shared logger.
            Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns before the service connects, so callers learn the outcome only through initCallback.
     */
    @Override
    public void init(Context context, DataStore dataStore, RemovableDataStore removableDataStore, final InitCallback initCallback) {
        logger = Logger.instance();
        setPreferences(dataStore);
        setEncryptPreferences(removableDataStore);
        DeviceHelper helper = DeviceHelper.me();

        helper.init(context);
        // A successful bind does nothing here; setup waits for the service listener below.
        helper.bindService(new DeviceHelper.BindCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                initCallback.onError(new IllegalStateException("DeviceHelper bind fail"));
            }
        });
        helper.setServiceListener(rService -> {
            // Components are created in this order. A RemoteException or CryptoDeviceException
            // stops the sequence, leaving later fields null and initialized unset, and calls
            // onError.
            try {
                helper.register(true);
                driverManager = helper.getDeviceManager();
                buzzer = new Buzzer(helper.getBeeper());
                led = new LED(helper.getLed("USERCARD"));
                printer = new CheckPrinter(helper.getVectorPrinter());
                serial = new Serial();
                pinPad = new PinPadEmpty();
                customerScreen = new CustomerScreenEmpty();
                // The same kapId, index 0 and "IPP" name are passed to both PinpadLimited and
                // getPinpad.
                KAPId kapId = new KAPId(0, 0);
                PinpadLimited pinpadLimited = new PinpadLimited(context, kapId, 0, "IPP");
                UPinpad uPinpad = helper.getPinpad(kapId, 0, "IPP");
                cryptoDevice = new CryptoDevice(uPinpad, pinpadLimited, dataStore, context);
                cardReader = new CardReader(helper.getMagReader(), helper.getRFReader("USERCARD"), helper.getICCpuReader());
                initialized = true;
                initCallback.onSuccess();
            } catch (RemoteException | CryptoDeviceException e) {
                logger.e(TAG, Log.getStackTraceString(e));
                initCallback.onError(e);
            }
        });
    }

    @Override
    public String[] getPermissions() {
        // Runtime permissions the app requests on this terminal.
        List<String> result = new ArrayList<>(Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
                Manifest.permission.NFC,
                Manifest.permission.READ_PHONE_STATE
        ));
        // FOREGROUND_SERVICE is added only from Android 9, the first version that defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            result.add(Manifest.permission.FOREGROUND_SERVICE);
        return result.toArray(new String[0]);
    }

    /**
     * No tamper check on this model; this placeholder is also what getInfo shows.
     */
    @Override
    public String getTamperMessage() {
        return "-";
    }
}

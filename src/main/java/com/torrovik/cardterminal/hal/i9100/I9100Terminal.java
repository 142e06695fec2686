/*
 * Provides the i9100 implementation of the terminal hardware layer, with one shared instance
 * created lazily by getInstance. init stores the two data stores, then builds the device manager
 * and each peripheral wrapper (buzzer, LED, card reader, check printer, serial port, crypto
 * device, plus empty pin pad and customer screen). The protected getters hand those fields to the
 * base class, so they return null until init has run. The remaining methods read device identity
 * from Build and the device manager, set the system clock through a broadcast, launch APK
 * installation and list the runtime permissions the app needs.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.device.DeviceManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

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
import com.torrovik.cardterminal.hal.i9100.cryptodevice.CryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.utils.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class I9100Terminal extends AbstractTerminal implements TamperStatus {
    private static final Object lock = new Object();
    private Buzzer buzzer;
    private LED led;
    private BaseCryptoDevice cryptoDevice;
    private CheckPrinter printer;
    private CardReader cardReader;
    private Serial serial;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;

    private DeviceManager deviceManager;

    /**
     * Double-checked locking: the outer test avoids taking the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance == null) {
            synchronized (lock) {
                if (ourInstance == null) {
                    ourInstance = new I9100Terminal();
                }
            }
        }
        return ourInstance;
    }

    private boolean chmodePermission(String path) {
        Exception e;
        try {
            String command = "chmod 777 " + path;
            Process process = Runtime.getRuntime().exec(command);
            int res = process.waitFor();
            return res == 0;
        } catch (IOException ex) {
            e = ex;
        } catch (InterruptedException ex) {
            e = ex;
        }
        Logger.instance().e(TAG, "chmod is fail");
        e.printStackTrace();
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
        return "i9100";
    }

    @Override
    protected String getSNInternal() {
        // On Android O and later Build.getSerial throws SecurityException when the app lacks the
        // phone-state permission; that case is logged and falls through to the older Build.SERIAL
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (SecurityException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        }
        return Build.SERIAL;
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
            // Builds three lines joined by newlines (OS release, kernel version from the
            // os.version property, build ID); any exception yields an empty string instead.
            return "OS              : " + Build.VERSION.RELEASE + "\nKernel version  : "
                    + System.getProperty("os.version") + "\n"
                    + "ID              : " + Build.ID;
        } catch (Exception ignored) {
            return "";
        }
    }

    @Override
    public String getFirmware() {
        // Dereferences deviceManager, which only init assigns, so this must not be called before
        // init.
        return String.valueOf(deviceManager.getVersionCode());
    }

    @Override
    public String getVendor() {
        try {
            return Build.BRAND;
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return "no vendor";
        }
    }

    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Both strings must be exactly six characters, read as two-digit pairs YYMMDD and HHmmss;
        // anything else leaves the clock unchanged.
        if (null == date || null == time || date.length() != 6 || time.length() != 6) {
            return;
        }
        // Each pair is parsed separately; a pair that is not a number stays 0 rather than
        // aborting, e.g. time "093005" gives 9, 30 and 5.
        int[] intDate = new int[6];
        String datetime = date + time;
        for (int i = 0; i < intDate.length; i++) {
            String value = datetime.substring(2 * i, 2 * i + 2);
            try {
                intDate[i] = Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        // Calendar.getInstance starts at the current time and set() below overwrites every field
        // except milliseconds, so the current millisecond value carries into the new time.
        Calendar c = Calendar.getInstance();
        // Year is offset by 2000 and month by -1 because Calendar months start at 0, so pair "07"
        // becomes month index 6; a month pair of 00 gives -1, which the lenient Calendar rolls
        // back to December of the year before.
        c.set(intDate[0] + 2000, intDate[1] - 1, intDate[2], intDate[3], intDate[4], intDate[5]);
        // The clock is not set directly: the target time in epoch milliseconds is sent as an extra
        // on this broadcast, and whatever receives it applies it.
        Intent intent = new Intent("com.sfexpress.setSystemTime");
        intent.putExtra("system_time", c.getTimeInMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // also deliver to receivers registered in the manifest of background apps (hidden flag)
            intent.addFlags(16777216);
        }
        context.sendBroadcast(intent);
    }

    @Override
    protected void updateSoftwareInternal(Context sContext, File sApk) {
        if (null != sApk && sApk.exists()) {
            try {
                // A null or missing file is ignored. On Android O and later, if this app may not
                // install packages, the user is sent to the settings screen for this package
                // instead and nothing is installed, so the call must be repeated once permission
                // is granted.
                final int BuildVERSION_SDK_INT = Build.VERSION.SDK_INT;
                Intent intent;
                Uri data;
                // Android 8.0
                if (BuildVERSION_SDK_INT >= Build.VERSION_CODES.O
                        && !sContext.getPackageManager().canRequestPackageInstalls()) {
                    intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    data = Uri.parse("package:" + sContext.getPackageName());
                    intent.setData(data);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sContext.startActivity(intent);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (BuildVERSION_SDK_INT >= Build.VERSION_CODES.N) {
                        data = FileProvider.getUriForFile(sContext, "com.torrovik.cardterminal.fileprovider", sApk);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        data = Uri.fromFile(sApk);
                    }

                    intent.setDataAndType(data, "application/vnd.android.package-archive");
                    sContext.startActivity(intent);
                }
            } catch (Exception ex) {
                // Failures here are only printed; the caller gets no error.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void init(Context context, DataStore dataStore, RemovableDataStore encryptedDataStore, final InitCallback callback) {
        // Stores are set before the hardware setup so they are in place even if a peripheral
        // constructor throws.
        setPreferences(dataStore);
        setEncryptPreferences(encryptedDataStore);
        try {
            deviceManager = new DeviceManager();

            buzzer = new Buzzer();
            Logger.instance().i(TAG,
                    "Load buzzer: " + (buzzer == null ? "Failed" : "Success"));

            led = new LED();
            Logger.instance().i(TAG,
                    "Load led: " + (led == null ? "Failed" : "Success"));

            cardReader = new CardReader();
            Logger.instance().i(TAG,
                    "Load cardReader: " + (cardReader == null ? "Failed" : "Success"));

            printer = new CheckPrinter(context);
            Logger.instance().i(TAG,
                    "Load printer: " + (printer == null ? "Failed" : "Success"));

            serial = new Serial();
            Logger.instance().i(TAG,
                    "Load serial: " + (serial == null ? "Failed" : "Success"));

            cryptoDevice = new CryptoDevice();
            pinPad = new PinPadEmpty();
            customerScreen = new CustomerScreenEmpty();

            // Reached only when every constructor above returned without throwing; on failure the
            // flag is left unchanged and any peripherals built before the failure stay assigned.
            initialized = true;

            // The callback runs synchronously on the calling thread, once, with either onSuccess
            // or onError.
            callback.onSuccess();
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            callback.onError(e);
        }
    }

    @Override
    public String[] getPermissions() {
        final ArrayList<String> permissions = new ArrayList<>(Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.BROADCAST_STICKY,
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
                Manifest.permission.NFC
        ));
        // Below Android S (API 31) three extra permissions are requested, including a custom
        // contactless-card one; from Android P the foreground-service and location permissions are
        // added, so devices between P and R get both sets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            permissions.add(Manifest.permission.CALL_PHONE);
            permissions.add("android.permission.CLOUDPOS_CONTACTLESS_CARD");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return permissions.toArray(new String[0]);
    }

    @Override
    public String getTamperMessage() {
        return "";
    }
}

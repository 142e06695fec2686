/*
 * Hardware layer for one family of card terminals. It reaches its peripherals through a bound
 * system device service and hands them to the rest of the app through the AbstractTerminal
 * getters. init stores the callback, drops any earlier binding and queues bindDeviceService, whose
 * single worker thread retries the bind once a second. When onServiceConnected fires, it builds
 * the printer and serial port, then calls setupPinpad, which picks an external or internal pinpad
 * and only then reports success. The peripheral fields, currentPinpadStatus and
 * deviceServiceEngine are shared by these callbacks, the worker thread and the getters, which
 * return null until setup has run.
 */
package com.torrovik.cardterminal.hal.dorvafen;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.dorvafen.cryptodevice.CryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.pinpad.hal.PinPadMp70;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.engine.DeviceServiceEngine;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DorvafenTerminal extends AbstractTerminal implements TamperStatus {
    static final String TAG = DorvafenTerminal.class.getName();
    /**
     * Guards only the creation of the singleton in getInstance.
     */
    private static final Object lock = new Object();
    /**
     * Matched with contains against getModelInternal's result, in which spaces have already become
     * underscores, so entries here must be written without spaces to match.
     */
    private final String[] modelsCompatibleWithExternalPinpad = {"H9PRO"};
    private final PinpadManager pinpadManager;
    Serial serial;
    CheckPrinter printer;
    /**
     * Volatile because onServiceConnected and binderDied write it on the main thread while the
     * bind worker reads it to decide whether to keep trying.
     */
    volatile DeviceServiceEngine deviceServiceEngine = null;
    /**
     * Compared for equality with the raw Build.MODEL, spaces kept, so only a model reported
     * exactly as this string loses overlay support.
     */
    private final String[] modelsNotCompatibleWithOverlay = {"H9 Pro"};
    /**
     * Replaced on every init; the old one is unbound from serviceContext, the context it was bound
     * with.
     */
    private ServiceConnection connection;
    /**
     * One worker thread, so bind loops queued by init and binderDied run one after another.
     */
    private final ThreadPoolExecutor bindDeviceServiceExecutor;
    private BaseCryptoDevice cryptoDevice;
    private BaseBuzzer buzzer;
    private BasePinPad pinPad;
    private BaseLED led;
    private BaseCardReader cardReader;
    private BaseCustomerScreen customerScreen;
    /**
     * Lets the switch methods skip work when the requested side is already in use; only the
     * constructor sets NOT_INITIALIZED.
     */
    private PinpadStatus currentPinpadStatus;
    /**
     * Kept so the bind worker can report a failed bind long after init has returned.
     */
    private InitCallback initCallback;
    /**
     * Non-null once receivers are registered; registerBroadcast checks it so that registration
     * happens only once per instance.
     */
    private PackageInstallReceiver packageInstallReceiver;
    private Context serviceContext;

    /**
     * Binds tried, one a second, before init reports that no device service answers.
     */
    static final int BIND_TRIES = 10;

    /**
     * Single place that swaps all six peripheral fields together, so the getters never mix parts
     * of the internal and external sides.
     */
    private interface PinpadManager {
        void setPinpadStatus(BasePinPad pinPad, BaseCryptoDevice cryptoDevice,
                             BaseCardReader cardReader, BaseBuzzer buzzer,
                             BaseLED led,
                             BaseCustomerScreen customerScreen);
    }

    private enum PinpadStatus {
        INTERNAL,
        EXTERNAL,
        NOT_INITIALIZED
    }

    public DorvafenTerminal() {
        // Inicializa o gerenciador de pinpads
        this.pinpadManager = (pinPad, cryptoDevice, cardReader, buzzer, led, customerScreen) -> {
            // Each field is assigned before it is logged, so the log shows which of the passed
            // peripherals were null.
            this.pinPad = pinPad;
            Logger.instance().i(TAG, "Load pinPad " + (this.pinPad != null ? "Success" : "Failed"));
            this.cryptoDevice = cryptoDevice;
            Logger.instance().i(TAG, "Load cryptoDevice " + (this.cryptoDevice != null ? "Success" : "Failed"));
            this.cardReader = cardReader;
            Logger.instance().i(TAG, "Load cardReader: " + (this.cardReader != null ? "Success" : "Failed"));
            this.buzzer = buzzer;
            Logger.instance().i(TAG, "Load buzzer: " + (this.buzzer != null ? "Success" : "Failed"));
            this.led = led;
            Logger.instance().i(TAG, "Load led: " + (this.led != null ? "Success" : "Failed"));
            this.customerScreen = customerScreen;
            Logger.instance().i(TAG, "Load customerScreen " + (this.customerScreen != null ? "Success" : "Failed"));
        };

        // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor.
        this.bindDeviceServiceExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        this.currentPinpadStatus = PinpadStatus.NOT_INITIALIZED;
    }

    /**
     * Double-checked creation: the unlocked read skips the lock once an instance exists, and the
     * second read under the lock stops two threads that both saw null from building two terminals.
     */
    public static AbstractTerminal getInstance() {
        AbstractTerminal result = ourInstance;
        if (result == null) {
            synchronized (lock) {
                result = ourInstance;
                if (result == null) {
                    ourInstance = result = new DorvafenTerminal();
                }
            }
        }
        return result;
    }

    private void registerBroadcast(Context context) {
        Log.i(TAG, "registerBroadcast");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // With a data scheme set, only intents carrying a package: URI match this filter, so the
        // actions without one get a filter of their own.
        filter.addDataScheme("package");
        IntentFilter plainFilter = new IntentFilter();
        plainFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        plainFilter.addAction("com.dorvafen.scancode.broadcast");
        // The installer's result comes back to this package only.
        IntentFilter installFilter = new IntentFilter(PackageInstallReceiver.ACTION_INSTALL_COMPLETE);
        // The filters are built on every call, but registration happens only the first time, so
        // repeated inits add no duplicate receivers.
        if (packageInstallReceiver != null) {
            return;
        }
        PackageInstallReceiver receiver = new PackageInstallReceiver();
        packageInstallReceiver = receiver;
        // Package and the other plain actions come from the system or other apps, so these two
        // registrations are exported; the install result filter below is not.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        context.registerReceiver(receiver, plainFilter, Context.RECEIVER_EXPORTED);
        context.registerReceiver(receiver, installFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void installApk(Context context, final File file) {
        // A missing file is only logged, and nothing reaches the install receiver in that case.
        if (file == null || !file.exists()) {
            Log.e("APK_INSTALL", "APK file does not exist");
            return;
        }
        PackageInstaller.Session session = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context,
                        "com.torrovik.cardterminal.fileprovider", file);
            } else {
                Uri.fromFile(file);
            }

            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            // A full install session replaces the whole package with the streamed APK.
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = packageInstaller.createSession(params);
            session = packageInstaller.openSession(sessionId);

            // The APK is copied in 64 KiB chunks into one session entry named "package"; a length
            // of -1 tells the installer the size is unknown, and fsync flushes the bytes before
            // commit.
            try (InputStream inputStream = new FileInputStream(file);
                 OutputStream outputStream = session.openWrite("package", 0, -1)) {

                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                session.fsync(outputStream);
            }

            // The result intent is limited to this package, so it reaches the receiver registered
            // for ACTION_INSTALL_COMPLETE.
            Intent intent = new Intent(PackageInstallReceiver.ACTION_INSTALL_COMPLETE);
            intent.setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the installer add its status extras to the intent, and using
            // sessionId as the request code gives each session its own PendingIntent.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, sessionId, intent, flags);

            // commit returns at once; the install outcome arrives later as a broadcast.
            session.commit(pendingIntent.getIntentSender());
            session.close();

        } catch (Exception e) {
            Log.e("APK_INSTALL", "Error during installation", e);
            // A failure after the session opened abandons it, so the half-written session is
            // dropped.
            if (session != null) {
                session.abandon();
            }
        }
    }

    /**
     * Builds the internal crypto device first, then either tries the external pinpad or falls
     * straight back to internal. Every path swaps the peripheral fields first, then sets
     * initialized and calls onSuccess, so callers hear of success with the peripherals set. On the external
     * path this only happens once PinPadMp70 invokes the callback.
     */
    final void setupPinpad(InitCallback initCallback, Context context) throws RemoteException {
        // The internal crypto device is built in every case, and on the external path it is also
        // handed to the external pinpad's factory.
        cryptoDevice = new com.torrovik.cardterminal.hal.dorvafen.cryptodevice.CryptoDevice(DeviceHelper.getPinpad(context), getModelInternal());
        if (checkExternalPinpadCompatibility()) {
            try {
                // getOrCreate takes two callbacks. The first chooses the side when the external
                // pinpad reports back, true meaning external and false internal. The second turns
                // a key and data into an 8-byte PIN block through the internal pinpad.
                pinPad = PinPadMp70.getOrCreate(context, cryptoDevice, (autoCancel) -> {
                    if (autoCancel) {
                        switchToExternalPinpad();
                        initialized = true;
                        initCallback.onSuccess();
                    } else {
                        switchToInternalPinpad(context);
                        initialized = true;
                        initCallback.onSuccess();
                    }
                    return null;
                }, (key, data) -> {
                    byte[] encryptedPin = new byte[8];
                    try {
                        DeviceHelper.getPinpad(context).calculatePinBlock(1, 0, 2, data, key, encryptedPin);
                    } catch (RemoteException e) {
                        // The callback cannot throw the checked RemoteException, so it is rethrown
                        // unchecked.
                        throw new RuntimeException(e);
                    }
                    return encryptedPin;
                });
                // The open callback does nothing; the side is chosen by the first callback above
                // or by the catch below.
                pinPad.open(context, gcesSetPin -> {
                });
            } catch (CryptoDeviceException e) {
                Logger.instance().d(TAG, "The try to open external pinpad finished with result " + e.getMessage());
                // If getOrCreate or open throws CryptoDeviceException, the terminal falls back to
                // the internal pinpad and still reports success.
                switchToInternalPinpad(context);
                initialized = true;
                initCallback.onSuccess();
            }
        } else {
            switchToInternalPinpad(context);
            initialized = true;
            initCallback.onSuccess();
        }
    }

    private boolean checkExternalPinpadCompatibility() {
        String model = getModelInternal();
        for (String compatibleModel : modelsCompatibleWithExternalPinpad) {
            // A model of "" after a failed service call contains no entry, so that case uses the
            // internal pinpad.
            if (model.contains(compatibleModel)) {
                return true;
            }
        }
        return false;
    }

    private void switchToExternalPinpad() {
        if (currentPinpadStatus != PinpadStatus.EXTERNAL) {
            // If the field does not already hold the external pinpad, the shared instance is
            // fetched with getInstanceOrThrow.
            if (!(pinPad instanceof PinPadMp70)) {
                pinPad = PinPadMp70.getInstanceOrThrow();
            }
            Logger.instance().v(TAG, "Switching to external pinpad");
            // Every peripheral comes from the external pinpad, so the crypto device built in
            // setupPinpad is replaced by the pinpad's own.
            pinpadManager.setPinpadStatus(pinPad, pinPad.getCryptoDevice(), pinPad.getCardReader(),
                    pinPad.getBuzzer(), pinPad.getLed(), pinPad.getCustomerScreen());
            currentPinpadStatus = PinpadStatus.EXTERNAL;
        } else {
            Logger.instance().d(TAG, "Already using external pinpad");
        }
    }

    private void switchToInternalPinpad(Context context) {
        if (currentPinpadStatus != PinpadStatus.INTERNAL) {
            Logger.instance().v(TAG, "Switching to internal pinpad");
            // After the external side has been used, cryptoDevice holds the external pinpad's
            // device, so an internal one is rebuilt; if that service call fails, the old device is
            // kept and the error is only logged.
            if (!(cryptoDevice instanceof com.torrovik.cardterminal.hal.dorvafen.cryptodevice.CryptoDevice)) {
                try {
                    cryptoDevice = new com.torrovik.cardterminal.hal.dorvafen.cryptodevice.CryptoDevice(DeviceHelper.getPinpad(context), getModelInternal());
                } catch (RemoteException e) {
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                }
            }
            // The internal side gets an empty pinpad and screen, and new reader, buzzer and LED
            // objects on each switch.
            pinpadManager.setPinpadStatus(new PinPadEmpty(), cryptoDevice, new CardReader(),
                    new Buzzer(), new LED(), new CustomerScreenEmpty());
            currentPinpadStatus = PinpadStatus.INTERNAL;
        } else {
            Logger.instance().d(TAG, "Already using internal pinpad");
        }
    }

    @Override
    protected void updateFirmwarePinPadInternal(Context context, File file, String deviceModel) {
        // The method returns early only for an incompatible model that is not on the external
        // pinpad and has a device model given; every other case, including a null device model,
        // reaches the current pinpad.
        if (!checkExternalPinpadCompatibility() && currentPinpadStatus != PinpadStatus.EXTERNAL) {
            if (deviceModel != null) {
                return;
            }
        }
        try {
            pinPad.updateFirmware(context, file, deviceModel);
        } catch (Exception e) {
            // Any failure, including one from a null pinPad before setup, is logged and not
            // rethrown.
            Logger.instance().e(TAG, "Error update firmware:" + e);
        }
    }

    @Override
    public boolean hasOverlayCapability() {
        return Arrays.asList(modelsNotCompatibleWithOverlay).contains(Build.MODEL) == false;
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
            // The context comes from the app's global state router, not from a parameter; spaces
            // in the model become underscores, so "A B" reads as "A_B".
            return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).getInfo().getString("COMMOM_MODEL_EX").replace(" ", "_");
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            // Returns empty on a failed service call, which checkExternalPinpadCompatibility
            // treats as no match.
            return "";
        }
    }

    @Override
    protected String getSNInternal() {
        try {
            return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).getInfo().getString("sn");
        } catch (RemoteException e) {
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
            // Any exception, not only RemoteException, yields an empty string; a key missing from
            // the Bundle shows as the text "null" on its line.
            Bundle bundle = DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).getInfo();
            String vendor = bundle.getString("vendor");
            String model = bundle.getString("COMMOM_MODEL_EX");
            String system = bundle.getString("os_ver");
            String version = bundle.getString("service_ver");
            String sp = bundle.getString("hardware");
            String hardwareVer = bundle.getString("HardwareVer");

            return "Manufacture:" + vendor
                    + "\nModel:" + model
                    + "\nSystem:" + system
                    + "\nSp:" + sp
                    + "\nVersion Code:" + version
                    + "\nHardware Version:" + hardwareVer  + "\n";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getFirmware() {
        try {
            return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).getInfo().getString("HardwareVer");
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    @Override
    public String getVendor() {
        try {
            return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).getInfo().getString("vendor");
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            // Unlike the other info getters, this one falls back to "no vendor" rather than an
            // empty string.
            return "no vendor";
        }
    }

    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Both strings must be exactly six characters: the date as year, month and day pairs, the
        // time as hour, minute and second pairs. Any other input is ignored without error.
        if (date != null && time != null && date.length() == 6 && time.length() == 6) {
            int[] buff = new int[6];
            String wholeString = date + time;
            for (int i = 0; i < buff.length; i++) {
                // Pair i covers characters 2i and 2i+1 of the joined twelve characters; a pair
                // that does not parse stays 0.
                String item = wholeString.substring(i * 2, i * 2 + 2);
                try {
                    buff[i] = Integer.parseInt(item);
                } catch (Exception e) {
                }
            }
            Calendar c = Calendar.getInstance();
            // The year pair is offset by 2000 and the month pair lowered by one because Calendar
            // months start at 0, so a month pair of 03 becomes index 2. Milliseconds are left as
            // they were, but the format below drops them.
            c.set(buff[0] + 2000, buff[1] - 1, buff[2], buff[3], buff[4], buff[5]);
            try {
                // The service takes the time as fourteen digits, year first; hour 13, minute 45
                // and second 1 end the string with 134501.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String beijingTime = df.format(c.getTime());
                DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).setSystemTime(beijingTime);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    protected void updateSoftwareInternal(Context context, File file) {
        // The APK is always read from this fixed path under the app's files directory.
        File apkFile = new File(context.getFilesDir(), "conffiles/aria.apk");

        if (!apkFile.exists() || !apkFile.canRead()) {
            Log.e("APK_INSTALL", "APK file does not exist or is not readable: " + apkFile.getAbsolutePath());
            return;
        }

        try {
            // The install route depends on whether this app is debuggable.
            boolean isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            String buildType = isDebug ? "debug" : "release";

            if (buildType.equals("debug")) {
                // From API 26, sideloading needs the user to allow this app as an install source.
                // The settings screen is opened and the method returns, so the update must be
                // started again afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !context.getPackageManager().canRequestPackageInstalls()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri apkUri;
                // From API 24 a file URI cannot be passed to another app, so a FileProvider
                // content URI with a read grant is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkUri = FileProvider.getUriForFile(context,
                            "com.torrovik.cardterminal.fileprovider", apkFile);
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    apkUri = Uri.fromFile(apkFile);
                }

                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                context.startActivity(install);
            } else {
                // Release builds install without the system install screen, through a
                // PackageInstaller session.
                installApk(context, apkFile);
            }
        } catch (Exception e) {
            Log.e("APK_INSTALL", "Error during APK installation", e);
        }
    }

    @Override
    public void init(Context context, DataStore preferences, RemovableDataStore encryptPreferences, InitCallback initCallback) {
        setPreferences(preferences);
        setEncryptPreferences(encryptPreferences);
        this.initCallback = initCallback;
        // A re-init binds again, so onServiceConnected sets the devices up and answers this init.
        deviceServiceEngine = null;
        // The previous binding is released on the context it was made with; unbindService throws
        // IllegalArgumentException if that connection is not bound, which is only logged.
        if (connection != null) {
            try {
                serviceContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        }
        serviceContext = context;
        connection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the engine makes getDeviceService return null until a new connection
                // arrives.
                deviceServiceEngine = null;
                Log.e(TAG, "======onServiceDisconnected======");
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                deviceServiceEngine = DeviceServiceEngine.Stub.asInterface(service);
                Log.d(TAG, "======onServiceConnected======");
                try {
                    // Device handles are reset and rebuilt for each connection, so a reconnect
                    // after binderDied reruns this whole setup and calls the callback again.
                    DeviceHelper.reset();
                    DeviceHelper.initDevices(DorvafenTerminal.this, context);
                    // The printer takes the model, which getModelInternal reads through
                    // DeviceHelper from the service just bound.
                    printer = new CheckPrinter(getModelInternal());
                    serial = new Serial();
                    setupPinpad(initCallback, context);
                } catch (Exception e) {
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                    // Any setup failure goes to onError; the death link below is still registered
                    // afterwards.
                    initCallback.onError(e);
                }
                linkToDeath(service);
            }

            private void linkToDeath(IBinder service) {
                try {
                    service.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Log.d(TAG, "======binderDied======");
                            deviceServiceEngine = null;
                            // A dead service starts a fresh bind loop with the same connection,
                            // whose onServiceConnected then repeats the setup.
                            bindDeviceService(context);
                        }
                    }, 0);
                } catch (RemoteException e) {
                    Logger.instance().e(TAG, Log.getStackTraceString(e));
                }
            }
        };
        bindDeviceService(context);
        // Receivers are registered right after the bind is queued, without waiting for the
        // connection.
        registerBroadcast(context);
    }

    @Override
    public String[] getPermissions() {
        List<String> permissionsList = new ArrayList<>(Arrays.asList(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA
        }));
        // FOREGROUND_SERVICE exists as a permission only from API 28, so it is requested only
        // there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissionsList.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        return permissionsList.toArray(new String[0]);
    }

    @Override
    public String getTamperMessage() {
        try {
            // The tamper message is the Bundle's "hardware" entry, the same value getInfo shows as
            // Sp.
            return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext()).getInfo().getString("hardware");
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return "";
        }
    }

    public DeviceServiceEngine getDeviceService() {
        // Null before the first connection and after a disconnect or binder death, so callers must
        // check it.
        return deviceServiceEngine;
    }

    /**
     * Binding runs on the single worker thread and repeats every second until onServiceConnected
     * sets deviceServiceEngine, so repeated calls queue behind one another instead of running side
     * by side. An interrupt during the sleep is only printed and the loop keeps going. After
     * BIND_TRIES binds without a connection the init callback hears of the failure.
     */
    public void bindDeviceService(Context context) {
        Log.v(TAG, "bindDeviceService");
        bindDeviceServiceExecutor.execute(() -> {
            int tries = 0;
            while (deviceServiceEngine == null) {
                // The check runs before the increment. With BIND_TRIES of 10, binds happen at
                // tries 0 to 9, and the eleventh check, seeing 10, reports failure roughly ten
                // seconds in.
                if (tries++ == BIND_TRIES) {
                    Log.e(TAG, "YSDK not connected after " + BIND_TRIES + " tries");
                    if (initCallback != null) {
                        initCallback.onError(new Exception("Device service com.dorvafen.ysdk is not available"));
                    }
                    return;
                }
                // An explicit intent naming both action and package is needed to bind a service in
                // another app.
                Intent service = new Intent();
                service.setAction("com.dorvafen.ysdk.service");
                service.setPackage("com.dorvafen.ysdk");
                Log.e(TAG, "Trying to connect YSDK");
                // The same connection object is passed on every try, so a success on any try lands
                // in init's onServiceConnected.
                context.bindService(service, connection, Context.BIND_AUTO_CREATE);
                try {
                    // The one-second pause gives the service time to answer before the loop checks
                    // deviceServiceEngine again.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

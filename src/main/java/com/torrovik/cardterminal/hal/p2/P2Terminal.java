/*
 * Brings up the peripherals of one Sunmi payment terminal by binding two vendor services: the pay
 * SDK, which supplies the crypto device, card reader, buzzer, LED and system parameters, and the
 * inner printer service, which supplies the receipt printer. init starts both bindings and returns
 * at once. Each connect callback builds its objects, sets its own flag and then checks the other
 * one, so `initialized` becomes true and onSuccess fires only after both services are up. A
 * disconnect of either service clears `initialized` and reports onError. Until the callbacks run,
 * the peripheral getters return null and the system-info getters return "".
 */
package com.torrovik.cardterminal.hal.p2;

import android.content.Context;
import android.content.Intent;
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
import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.p2.cryptodevice.CryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.utils.TextUtils2;
import com.sdk.common.utils.database.preferences.LocalePreferences;
import com.sunmi.pay.hardware.aidlv2.system.BasicOptV2;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import sunmi.paylib.SunmiPayKernel;

public class P2Terminal extends AbstractTerminal implements TamperStatus {

    private static final String TAG = P2Terminal.class.getCanonicalName();
    /**
     * Class-wide lock for the double-checked creation in getInstance. The ourInstance field is
     * inherited from AbstractTerminal, so the first getInstance call fixes which terminal every
     * later caller gets.
     */
    private static final Object mutex = new Object();
    /**
     * Final, so every DUKPT port built by getDukptSerialPort is RS232 whatever path is stored in
     * the preferences.
     */
    private final BaseSerial.PortType portType = BaseSerial.PortType.RS232;
    /**
     * Null until onConnectPaySDK runs; every system-parameter getter checks it and returns ""
     * while it is unset.
     */
    private BasicOptV2 basicOptV2;
    private CheckPrinter printer;
    private CardReader cardReader;
    private Buzzer buzzer;
    private LED led;
    /**
     * Pin pad and customer screen are placeholder objects made in init, so they are available
     * before either service connects.
     */
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;
    /**
     * Created with the object, so getSerialInternal never depends on a service binding.
     */
    private final Serial serial = new Serial();
    private BaseCryptoDevice cryptoDevice;
    /**
     * One flag per service. Each connect callback sets its own flag before it reads the other one,
     * so whichever callback runs second reports success.
     */
    private final AtomicBoolean isBindPrintService = new AtomicBoolean(false);
    private final AtomicBoolean isBindSDKService = new AtomicBoolean(false);

    public static AbstractTerminal getInstance() {
        if (ourInstance == null) {
            synchronized (mutex) {
                if (ourInstance == null) {
                    ourInstance = new P2Terminal();
                }
            }
        }

        return ourInstance;
    }

    @Override
    public void init(Context context, DataStore dataStore, RemovableDataStore removableDataStore, InitCallback initCallback) {

        setPreferences(dataStore);
        setEncryptPreferences(removableDataStore);


        // These are set synchronously. Crypto, card reader, buzzer, LED and printer stay null
        // until their service's connect callback assigns them.
        pinPad = new PinPadEmpty();
        customerScreen = new CustomerScreenEmpty();

        // Both bindings only start here. The outcome reaches the caller later through
        // initCallback, and onError may be called more than once if both bindings fail or
        // disconnect.
        bindPaySDKService(context, initCallback);
        bindPrintService(context, initCallback);


    }

    @Override
    protected BaseBuzzer getBuzzerInternal() {
        // Null until the pay SDK connects, like the LED, crypto device and card reader getters
        // below.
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
        // Null until the printer service's onConnected callback runs.
        return printer;
    }

    @Override
    protected BaseCardReader getCardReaderInternal() {
        return cardReader;
    }

    /**
     * The serial line is the port's tty node (see Serial); it does not need the pay service.
     */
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
        // "" is returned both before the pay SDK connects and when the remote call throws.
        String modelName = "";
        if (basicOptV2 != null) {
            try {
                modelName = basicOptV2.getSysParam("DeviceModel");
            } catch (RemoteException e) {
                modelName = "";
            }
        }
        return  modelName;

    }

    @Override
    protected String getSNInternal() {
        String result="";
        if (basicOptV2 != null) {
            try {
                result = basicOptV2.getSysParam("SN");
            } catch (RemoteException e) {
                result = "";
            }
        }

        return result;
    }

    @Override
    public String getInfo() {
        String result="";
        if (basicOptV2 != null) {
            try {
                // All five parameters are read in one try block, so one RemoteException discards
                // the whole text and the method returns "".
                result =
                        "Boot version    : " + basicOptV2.getSysParam("BootVersion") +
                        "\nHardware version: " + basicOptV2.getSysParam("HardwareVersion") +
                        "\nBaseband version: " + basicOptV2.getSysParam("BASE_VER") +
                        "\nTerm status     : "	+ basicOptV2.getSysParam("TermStatus") +
                        "\nSoftware version: "  + basicOptV2.getSysParam("SMVersion");
            } catch (RemoteException e) {
                result = "";
            }
        }

        return result;
    }

    @Override
    public String getFirmware() {
        String result="";
        if (basicOptV2 != null) {
            try {
                result = basicOptV2.getSysParam("FirmwareVersion");
            } catch (RemoteException e) {
                result = "";
            }
        }
        return result;
    }

    @Override
    public String getVendor() {
        return "SUNMI";
    }

    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Ignore date and time
    }

    @Override
    protected void updateSoftwareInternal(Context context, File file) {
        // A null or missing file is ignored without any report to the caller.
        if (file == null || !file.exists()) {
            return;
        }
        try {
            // INICIA LA INSTALACIÓN DE UNA ACTUALIZACIÓN
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //mueve el archivo (apk de actualización) al almacenamiento externo
            File out = FilesUtils.moveFile(file, FilesUtils.getExternalStorageDirectory());
            // The result of the move is checked again, because the installer is only launched for
            // a file that really exists in external storage.
            if (out.exists()) {
                // The file is passed as a URI from the terminal's file-provider helper, and the
                // MIME type is that of an Android package, so the system package installer handles
                // the VIEW intent.
                intent.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context, out),
                        "application/vnd.android.package-archive");
                // setFlags replaces all flags, so it has to come before addFlags. NEW_TASK is
                // required when the context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the activity that receives the intent read the provider URI for this one
                // launch.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        } catch (IOException ex) {
            // A failed move is only logged, and no installer is started.
            Log.i(TAG, "IOException = " + Log.getStackTraceString(ex));
        }

    }

    @Override
    public String[] getPermissions() {
        return new String[]{};
    }

    @Override
    public String getTamperMessage() {
        return "-";
    }

    @Override
    public BaseSerial.Port getDukptSerialPort(Context context) {
        // "/dev/ttyUSB1" is used when no DUKPT port has been saved in the locale preferences.
        String dukptPort = LocalePreferences.getString(context, PreferencesConstants.SETTING_DUKPT_PORT, "/dev/ttyUSB1");
        // The stored path is split by the TextUtils2 helpers into a base name and a port number.
        // Only the port type comes from this class.
        return new BaseSerial.Port(portType, TextUtils2.getPortBaseName(dukptPort), TextUtils2.getPortNumber(dukptPort));
    }


    public void bindPaySDKService(Context context, InitCallback initCallback) {

        final SunmiPayKernel payKernel = SunmiPayKernel.getInstance();
        // initPaySDK reports only whether the binding could be started. The service handles arrive
        // later in onConnectPaySDK.
        boolean isInit = payKernel.initPaySDK(context, new SunmiPayKernel.ConnectCallback() {
            @Override
            public void onConnectPaySDK() {
                Logger.instance().i(TAG,"onConnectPaySDK...");
                // The security handle passed here fixes the singleton KeyManager and its handlers
                // on the first connect. Later reconnects build a new CryptoDevice around those
                // same singletons.
                cryptoDevice = new CryptoDevice(payKernel.mSecurityOptV2,payKernel.mPinPadOptV2);
                basicOptV2 = payKernel.mBasicOptV2;
                cardReader = new CardReader(payKernel.mReadCardOptV2);
                buzzer = new Buzzer(payKernel.mBasicOptV2);
                led = new LED(payKernel.mBasicOptV2);
                // The flag is set before the printer flag is read, so if the printer connected
                // first, success is signalled here.
                isBindSDKService.set(true);
                if (isBindPrintService.get()) {
                    initialized = true;
                    initCallback.onSuccess();
                }

            }

            @Override
            public void onDisconnectPaySDK() {
                Logger.instance().e(TAG,"onDisconnectPaySDK...");
                isBindSDKService.set(false);
                // Either disconnect turns the terminal back to uninitialised. A later connect
                // callback assigns fresh peripheral objects.
                initialized = false;
                initCallback.onError(new RuntimeException( "onDisconnectPaySDK"));

            }
        });

        // A failed start is reported immediately, while the printer binding below still goes
        // ahead.
        if (!isInit) {
            Logger.instance().e(TAG, "bindPaySDKService failed");
            initCallback.onError(new RuntimeException("bindPaySDKService failed"));
        }
    }

    private void bindPrintService(Context context, InitCallback initCallback) {
        try {

            boolean isInit = InnerPrinterManager.getInstance().bindService(context, new InnerPrinterCallback() {
                @Override
                protected void onConnected(SunmiPrinterService service) {
                    // The printer is wrapped as soon as the service connects, even if the pay SDK
                    // is not yet bound.
                    printer = new CheckPrinter(service);
                    isBindPrintService.set(true);
                    if (isBindSDKService.get()) {
                        initialized = true;
                        initCallback.onSuccess();
                    }
                }

                @Override
                protected void onDisconnected() {
                    // Mirrors the pay SDK disconnect: the flag is cleared, the terminal becomes
                    // uninitialised, and an error is raised.
                    isBindPrintService.set(false);
                    initialized = false;
                    initCallback.onError(new RuntimeException("onDisconnectPrintService"));

                }
            });

            if (!isInit) {
                Logger.instance().e(TAG,"bindPrintService failed");
                initCallback.onError(new RuntimeException("bindPrintService failed"));
            }

        } catch (InnerPrinterException | NoClassDefFoundError e) {
            // A NoClassDefFoundError, thrown when the printer library classes cannot be loaded at
            // runtime, is reported through onError like a binding failure instead of escaping
            // init.
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            initCallback.onError(e);
        }
    }
}

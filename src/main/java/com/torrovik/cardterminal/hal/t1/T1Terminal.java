package com.torrovik.cardterminal.hal.t1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import com.torrovik.cardterminal.hal.t1.cryptodevice.CryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.utils.FilesUtils;
import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * <h1>Clase para manejar los accesorios de una terminal T1</h1>
 * <p>Se utilizan los metodos <code>init</code>, <code>get</code> y <code>set</code> de la clase AbstractTerminal</p>
 */
public class T1Terminal extends AbstractTerminal implements TamperStatus {

    private static final Object mutex = new Object();

    private Buzzer buzzer;
    private CardReader cardReader;
    private CheckPrinter checkPrinter;
    private CryptoDevice cryptoDevice;
    private LED led;
    private Serial serial;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;

    private AidlSystem systemInfo;

    /**
     * <h1>Retorna una instancia de las clase AbstractTerminal</h1>
     * <p>Este metodo Singleton retorna un objeto de la clase T1Terminal para usar los metodos get y set del dispositivo</p>
     *
     * @return instancia de la clase AbstractTerminal
     */
    public static AbstractTerminal getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists. The second
        // check inside it keeps racing threads from creating two terminals.
        AbstractTerminal result = ourInstance;

        if (ourInstance == null) {
            synchronized (mutex) {
                result = ourInstance;

                if (ourInstance == null) {
                    ourInstance = result = new T1Terminal();
                }
            }
        }

        return result;
    }

    /**
     * <h1>Inicializa las clases de la terminal</h1>
     * <p>Se enlazan las clases auxiliares con las clases abstractas para poder obtener los objetos de cada clase
     * desde los metodos get de AbstractTerminal</p>
     *
     * @param context     contexto de la aplicacion utilizado para inicializar los objetos de la terminal
     * @param preferences clase para guardar y obtener datos
     */
    @Override
    public void init(Context context, DataStore preferences, RemovableDataStore encrypt_preferences, InitCallback initCallback) {

        // The preferences are stored before binding, so they are set even when binding fails.
        setPreferences(preferences);
        setEncryptPreferences(encrypt_preferences);

        // On failure, onError is called and no components are created, so every getter keeps
        // returning null.
        if (!DeviceServiceManager.getInstance().bindDeviceService(context)) {
            initCallback.onError(new Exception("DeviceService was not attached"));
            return;
        }
        // Component setup runs on a new thread and init returns before it finishes. onSuccess is
        // called on that thread, not the caller's.
        new Thread(() -> {
            // Spins without sleeping until the device service reports it is bound. Every lookup
            // below depends on the binding.
            while (!DeviceServiceManager.getInstance().isBind()) {
            }

            AidlBuzzer aidlBuzzer = DeviceServiceManager.getInstance().getBuzzer();
            buzzer = new Buzzer(aidlBuzzer);

            AidlMagCard aidlMagCard = DeviceServiceManager.getInstance().getMagCardReader();
            AidlICCard aidlICCard = DeviceServiceManager.getInstance().getICCardReader();
            AidlRFCard aidlRFCard = DeviceServiceManager.getInstance().getRfCardReader();
            cardReader = new CardReader(aidlMagCard, aidlICCard, aidlRFCard);

            AidlPrinter aidlPrinter = DeviceServiceManager.getInstance().getPrintManager();
            // Requires cour.ttf among the app assets. The print template is initialised with it
            // before CheckPrinter is built.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "cour.ttf");
            PrintTemplate.getInstance().init(context, typeFace);
            checkPrinter = new CheckPrinter(aidlPrinter);

            AidlPinpad aidlPinpad = DeviceServiceManager.getInstance().getPinpadManager(0);
            cryptoDevice = new CryptoDevice(aidlPinpad, preferences, context);

            AidlLed aidlLed = DeviceServiceManager.getInstance().getLed();
            led = new LED(aidlLed);

            // The port is created unopened. Callers must run initPort and then initOpen before
            // reading or writing.
            serial = new Serial();

            systemInfo = DeviceServiceManager.getInstance().getSystemManager();

            pinPad = new PinPadEmpty();
            customerScreen = new CustomerScreenEmpty();

            // Set only after every component exists and before onSuccess, so the callback sees a
            // fully built terminal.
            initialized = true;

            initCallback.onSuccess();
        }).start();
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
        return checkPrinter;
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
        return "T1_2";
    }

    @Override
    protected String getSNInternal() {
        // Returns an empty string on remote failure, whereas getFirmware returns null.
        try {
            return systemInfo.getSerialNo();
        } catch (RemoteException e) {
            e.printStackTrace();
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
        // Catches any exception, so a call before setup finishes yields an empty string rather
        // than failing.
        try {
            return "Kernel version  : " + systemInfo.getAndroidKernelVersion() +
                    "\nHardware version: " + systemInfo.getHardWireVersion() +
                    "\nSDK version     : " + systemInfo.getCurSdkVersion();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getFirmware() {
        try {
            return systemInfo.getSecurityDriverVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getVendor() {
        return null;
    }

    /**
     * <h1>Actualiza la fecha y hora del sistema</h1>
     * <p>Se ingresa los parametros con la informacion correspondiente a fecha y hora para actualizar la
     * informacion del sistema</p>
     *
     * @param context contexto de la aplicacion utilizado para enviar la informacion a traves de un Broadcast
     * @param date    fecha con formato AAMMDD (A = Año, M = mes, D = dia)
     * @param time    hora con formato HHMMSS (H = hora, M = minutos, S = segundos)
     */
    @Override
    protected void setDateTimeInternal(Context context, String date, String time) {
        // Anything other than two six-character strings is ignored without notice.
        if (date != null && time != null && date.length() == 6 &&
                time.length() == 6) {
            int[] s = new int[6];
            String dt = date + time;
            // Splits the twelve characters into two-digit pairs: YY, MM, DD, HH, MM, SS. A pair
            // that fails to parse stays 0.
            for (int i = 0; i < 6; i++) {
                String sub = dt.substring(i * 2, (i + 1) * 2);
                try {
                    s[i] = Integer.parseInt(sub);
                } catch (Exception ignored) {
                }
            }

            Calendar cal = Calendar.getInstance();
            // The two-digit year is added to 2000, so only years 2000 to 2099 can be set. Calendar
            // months start at 0, hence the minus one. A month left at 0 becomes -1, which the
            // lenient Calendar rolls back to December of the previous year. Milliseconds keep
            // their current value because set does not clear them.
            cal.set(s[0] + 2000,
                    s[1] - 1,
                    s[2],
                    s[3],
                    s[4],
                    s[5]);

            Intent intent = new Intent("com.sfexpress.setSystemTime");
            // The time is sent as epoch milliseconds. This method neither waits for nor checks any
            // receiver.
            intent.putExtra("system_time", cal.getTimeInMillis());
            context.sendBroadcast(intent);
        }
    }

    /**
     * <h1>Actualiza el aplicativo del sistema</h1>
     * <p>A través de un archivo .apk se actualiza el aplicativo utilizado en el sistema</p>
     *
     * @param context contexto de la aplicacion utilizado para iniciar la instalacion
     * @param file    archivo .apk con la nueva version de la aplicacion
     */
    @Override
    protected void updateSoftwareInternal(Context context, File file) {
        // A missing file returns without notice.
        if (file == null || !file.exists()) {
            return;
        }

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            File sourceFile;
            File newFile = FilesUtils.getExternalStorageDirectory();
            // The content Uri is built from the file returned by moveFile, not from the original
            // file.
            sourceFile = FilesUtils.moveFile(file, newFile);
            if (sourceFile.exists()) {

                Uri uri = AbstractTerminal.getInstance().getUriFromFileProvider(context, sourceFile);
                i.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK allows starting the installer from a non-Activity context. The read
                // grant lets the installer open the content Uri.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(i);
            }
        } catch (IOException e) {
            // The failure is only logged; the caller is not told.
            Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
        }
    }

    /**
     * <h1>Permisos predominantes del aplicativo para los servicios usados</h1>
     *
     * @return arreglo con los permisos usados en el aplicativo
     */
    @Override
    public String[] getPermissions() {
        List<String> permissions = new ArrayList<>(Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET",
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CAMERA",
                "android.permission.VIBRATE",
                "android.permission.NFC",
                "android.permission.READ_PHONE_STATE"));

        // From API 28, apps must hold FOREGROUND_SERVICE to start a foreground service.
        if (Build.VERSION.SDK_INT >= 28) {
            permissions.add("android.permission.FOREGROUND_SERVICE");
        }
        return permissions.toArray(new String[0]);
    }

    @Override
    public String getTamperMessage() {
        return null;
    }
}

/*
 * Builds the phone-based terminal: getInstance lazily creates one shared instance, the constructor
 * attaches the isolated service, and init loads native libraries, stores the preference stores,
 * turns logging off and creates each device object. The protected getters give these objects to
 * AbstractTerminal and return null until init has run. The printer, serial and LED objects do
 * nothing, while the card reader uses NFC and the buzzer plays tones. getSNInternal reads the
 * serial number from an encrypted config file, and getPermissions builds the permission list by
 * Android version.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import android.Manifest;
import android.content.Context;
import android.os.Build;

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
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.tap2phone.cryptodevice.AbstractAndroidCryptoDevice;
import com.torrovik.cardterminal.hal.tap2phone.cryptodevice.CryptoDevice3DES;
import com.torrovik.common.CipherFilterInputStream;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.DataStore;
import com.torrovik.common.NativeLibraryLoader;
import com.torrovik.common.RemovableDataStore;
import com.sdk.common.AppConstants;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.keystore.KeystoreEncrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 *  Para definir los permisos que se necesitan en el terminal se debe modificar el array
 * de permisos de la clase {@link #getPermissions()}
 *
 */
public class Tap2PhoneTerminal extends AbstractTerminal {

    // Lock object for synchronizing the creation of the singleton instance
    static private final Object lock = new Object();

    /**
     * Each device field stays null until init assigns it; the Internal getters return it as it is.
     */
    private AbstractAndroidCryptoDevice cryptoDevice;
    private CheckPrinter checkPrinter;
    private CardReader cardReader;
    private Serial serial;
    private Buzzer buzzer;
    private LED led;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;

    /**
     * Implementación del patrón de diseño singletons. Para no correr el riesgo de que se creen más instancias de la
     * implementación de Softpos, se crean con Lazy Initialization (se crea la instancia una vez que se la necesita).
     *
     * @return Una única instancia de la implementación particular del softpos para el terminal.
     */
    public static AbstractTerminal getInstance() {
        // Return the instance
        AbstractTerminal sop = ourInstance;
        // ourInstance is read again under the lock, so a thread that waited for the lock does not
        // build a second terminal.
        if (sop == null) {
            synchronized (lock) {
                sop = ourInstance;
                if (sop == null) {
                    ourInstance = sop = new Tap2PhoneTerminal();
                }
            }
        }
        return sop;
    }

    public Tap2PhoneTerminal(){
        // Set in the constructor, so the isolated service exists before init runs.
        isolatedService = new IsolatedService();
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
        // The same model string is returned on every device.
        return "SOFTPOS";
    }

    @Override
    protected String getSNInternal() {
        InputStream rs = null;

        ByteBuffer res = ByteBuffer.allocate(4096);

        try {
            // The file is looked for at the app's files directory, then conffiles, then the VSN
            // config file name.
            File mediaStorageDir = new File(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().getFilesDir(), "conffiles");
            File serialNumberFile = new File(mediaStorageDir, ConfigFileRegistry.ConfigFile.CONF_FILE_VSN.fileName());

            // A missing file gives null, unlike the empty string returned after an exception.
            if (!serialNumberFile.exists()) return null;

            rs = new FileInputStream(serialNumberFile);
            // Wraps the file stream with the keystore's decrypt cipher, so reads yield plaintext.
            rs = new CipherFilterInputStream(rs, KeystoreEncrypter.getDefaultInstance().decryptCipher());

            byte[] buffer = new byte[4096];
            int numRead;
            int len = 0;

            // Reading stops when read returns 0 or -1; the bytes collect in the 4096-byte res
            // buffer.
            while ((numRead = rs.read(buffer)) > 0) {
                len += numRead;
                res.put(buffer, 0, numRead);
            }

            // Copies only the bytes read: 12 bytes read give a 12-byte array, so the string has no
            // trailing zero bytes.
            res = ByteBuffer.allocate(len).put(res.array(), 0, len);

            // Decoded with the platform default charset.
            return new String(res.array());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached after any exception during lookup, decryption or reading.
        return "";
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
        // getInfo gives an empty string, while getFirmware and getVendor give null.
        return "";
    }

    @Override protected void setDateTimeInternal(Context context, String date, String time) {

    }

    @Override
    public String getFirmware() {
        return null;
    }

    @Override
    public String getVendor() {
        return null;
    }

    @Override
    protected void updateSoftwareInternal(Context context, File file) {

    }


    @Override
    public void init(Context context, DataStore preferences, RemovableDataStore encryptPreferences, InitCallback initCallback) {
        try {
            NativeLibraryLoader nativeLibraryLoader = new NativeLibraryLoader();

            // Cargo los binarios que necesito.
            nativeLibraryLoader.loadLibraries();

            setPreferences(preferences);
            setEncryptPreferences(encryptPreferences);

            // Writes "false" under the log key on every init, replacing any earlier value.
            getPreferences().saveData(context, AppConstants.logEnableKey, "false");

            // Devices are created only after the native libraries have loaded.
            cryptoDevice = new CryptoDevice3DES(context);
            cardReader = new CardReader();
            checkPrinter = new CheckPrinter();
            buzzer = new Buzzer();
            led = new LED();
            serial = new Serial();

            pinPad = new PinPadEmpty();
            customerScreen = new CustomerScreenEmpty();

            // initialized is set and onSuccess is called only after every device exists.
            this.initialized = true;
            initCallback.onSuccess();

        } catch (UnsatisfiedLinkError ule) {
            // Only a library-loading error is reported through onError, leaving initialized unset;
            // any other exception propagates to the caller.
            initCallback.onError(ule);
        }
    }

    @Override
    public String[] getPermissions() {
        // Location, network, Wi-Fi and camera permissions are listed on every version.
        List<String> permissions = new ArrayList<>(Arrays.asList(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA));

        // FOREGROUND_SERVICE is added from API 28 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.FOREGROUND_SERVICE);
        }

        // The external storage permissions are requested only below API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // A zero-length array lets toArray allocate one of the right size.
        String[] permissionsArray = new String[0];

        return permissions.toArray(permissionsArray);
    }
}

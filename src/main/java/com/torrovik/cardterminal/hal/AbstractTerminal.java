/*
 * Base class for device-specific terminals, kept as a process-wide singleton in ourInstance, which
 * subclasses assign. getInstance throws until that is done, and clearInstance drops it. Hardware
 * accessors and setDateTime, updateSoftware and updateFirmwarePinPad delegate to protected
 * Internal methods only while initialized is true, and otherwise throw
 * UnsupportedOperationException. The abstract init receives the preference stores and a callback.
 * The six-argument overload first replaces the static not-encrypted file lists and then calls it.
 * The class also holds camera selection, install state, the isolated service and default no-op
 * hooks.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.torrovik.cardterminal.hal.camera.BaseCamera;
import com.torrovik.cardterminal.hal.camera.Camera2;
import com.torrovik.cardterminal.hal.camera.CameraSettings;
import com.torrovik.cardterminal.hal.camera.UsbCamera;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class AbstractTerminal {

    /**
     * Null until a subclass stores itself here; protected so that subclasses can assign it.
     */
    protected static AbstractTerminal ourInstance = null;

    /**
     * Taken from the runtime class, so each subclass logs under its own name. getCanonicalName
     * returns null for anonymous and local classes.
     */
    protected final String TAG = getClass().getCanonicalName();

    private DataStore preferences;

    private RemovableDataStore baseEncryptPreferences;

    /**
     * Static and shared by every instance; starts as empty lists and is replaced wholesale by the
     * six-argument init.
     */
    private static NotEncryptFilesList noEncryptAppFiles = new NotEncryptFilesList();
    public static NotEncryptFilesList getNoEncryptAppFiles() {
        return noEncryptAppFiles;
    }

    private static NotEncryptFilesList noEncryptT2pFiles = new NotEncryptFilesList();
    public static NotEncryptFilesList getNoEncryptT2pFiles() {
        return noEncryptT2pFiles;
    }

    /**
     * Throws instead of returning null, so callers fail fast when no terminal has been set up.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance != null) return ourInstance;

        throw new UnsupportedOperationException();
    }

    public static void clearInstance() {
        ourInstance = null;
    }

    /**
     * A fresh terminal reports that no install has started until setInstallState changes it.
     */
    private InstallPackageState installState = InstallPackageState.INSTALL_NOT_STARTED;

    private BaseCamera camera;

    /**
     * Subclasses may swap this default for a device-specific service.
     */
    protected BaseIsolatedService isolatedService = new DefaultIsolatedService();

    protected boolean initialized = false;

    /**
     * Chooses the camera implementation from the settings' priority. A priority matching neither
     * case leaves camera unchanged, which is null if no camera was set before. A null priority
     * makes the enum switch throw NullPointerException.
     */
    public void initCamera(Context context, CameraSettings cameraSettings) {
        switch (cameraSettings.getPriority()) {
            case USB:
                camera = new UsbCamera(context, cameraSettings);
                break;
            case INTERNAL:
                camera = new Camera2((CameraManager) context.getSystemService(Context.CAMERA_SERVICE), cameraSettings);
                break;
        }
    }

    protected abstract BaseBuzzer getBuzzerInternal();

    public BaseBuzzer getBuzzer() {
        // The same guard pattern appears in every accessor below: delegate when initialized,
        // otherwise throw.
        if (initialized) return getBuzzerInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BaseLED getLEDInternal();

    public BaseLED getLED() {
        if (initialized) return getLEDInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BaseCryptoDevice getCryptoDeviceInternal();

    public BaseCryptoDevice getCryptoDevice() {
        if (initialized) return getCryptoDeviceInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BaseCheckPrinter getPrinterInternal();

    public BaseCheckPrinter getPrinter() {
        if (initialized) return getPrinterInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BaseCardReader getCardReaderInternal();

    public BaseCardReader getCardReader() {
        if (initialized) return getCardReaderInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BaseSerial getSerialInternal();

    public BaseSerial getSerial() {
        if (initialized) return getSerialInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract String getModelInternal();

    public String getModel() {
        if (initialized) return getModelInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract String getSNInternal();

    public String getSN() {
        if (initialized) return getSNInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BasePinPad getPinPadInternal();

    public BasePinPad getPinPad() {
        if (initialized) return getPinPadInternal();

        throw new UnsupportedOperationException();
    }

    protected abstract BaseCustomerScreen getCustomerScreenInternal();

    public BaseCustomerScreen getCustomerScreen() {
        if (initialized) return getCustomerScreenInternal();

        throw new UnsupportedOperationException();
    }

    public abstract String getInfo();

    public abstract String getFirmware();
    
    public abstract String getVendor();

    protected abstract void setDateTimeInternal(Context context, String dataStr, String timeStr);

    public void setDateTime(Context context, String dataStr, String timeStr) {
        // Void operations use the same initialized guard as the accessors.
        if (initialized) setDateTimeInternal(context, dataStr, timeStr);
        else throw new UnsupportedOperationException();
    }

    protected abstract void updateSoftwareInternal(Context context, File pack);

    public void updateSoftware(Context context, File pack) {
        if (initialized) updateSoftwareInternal(context, pack);
        else throw new UnsupportedOperationException();
    }

    public void updateFirmwarePinPad(Context context, File pack, String targetFileName) {
        if (initialized) updateFirmwarePinPadInternal(context, pack, targetFileName);
        else throw new UnsupportedOperationException();
    }

    /**
     * Empty by default, so updateFirmwarePinPad on an initialized terminal does nothing unless a
     * subclass overrides this.
     */
    protected void updateFirmwarePinPadInternal(Context context, File pack, String targetFileName) {

    }

    public abstract void init(
            Context context, 
            DataStore dataStore, 
            RemovableDataStore encryptPreferences, 
            InitCallback callback
    );

    public void init(
            Context context,
            DataStore dataStore,
            RemovableDataStore encryptPreferences,
            NotEncryptFilesList noEncryptAppFiles,
            NotEncryptFilesList noEncryptT2pFiles,
            InitCallback callback
    ) {
        // Static fields are overwritten before delegating, so the new lists affect every instance
        // and remain after init. Passing null stores null, and getNotEncryptFiles then returns
        // null for that list.
        AbstractTerminal.noEncryptAppFiles = noEncryptAppFiles;
        AbstractTerminal.noEncryptT2pFiles = noEncryptT2pFiles;

        init(context, dataStore, encryptPreferences, callback);
    }

    /**
     * Absolute entries come first, unchanged, followed by relative entries resolved against the
     * external storage root. For example, "app/log.txt" under "/storage/emulated/0" becomes
     * "/storage/emulated/0/app/log.txt". A null list yields null rather than an empty list.
     */
    public static ArrayList<String> getNotEncryptFiles(NotEncryptFilesList filesList) {
        if (filesList == null) return null;

        File baseDir = Environment.getExternalStorageDirectory();
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(filesList.getAbsolutePathArray()));

        for (String item : filesList.getRelativePathArray()) {
            paths.add(new File(baseDir, item).getAbsolutePath());
        }

        return paths;
    }

    public abstract String[] getPermissions();

    /**
     * Goes through getCryptoDevice, so it throws when the terminal is not initialized.
     */
    public boolean format() {
        return getCryptoDevice().getKeyManager().format();
    }

    /**
     * No-op by default; only subclasses that override it show anything.
     */
    public void showQr(String text, Boolean isforce) {}

    /**
     * The authority is the application package name plus ".fileprovider". A provider with that
     * authority must be declared in the manifest, or getUriForFile throws
     * IllegalArgumentException.
     */
    public Uri getUriFromFileProvider(Context context, File file) {
        return FileProvider.getUriForFile(
                context,
                context.getApplicationContext().getPackageName() + ".fileprovider",
                file
        );
    }

    /**
     * Returns an empty array by default, meaning no ports are listed unless a subclass overrides
     * this.
     */
    public String[] getPortsNames(Context context) {
        return new String[0];
    }
    
    public String[] getPortsDescriptions(Context context) {
        return new String[0];
    }

    /**
     * Default port of USB type with an empty name and 0 as its third argument; subclasses override
     * this for real hardware.
     */
    public BaseSerial.Port getDukptSerialPort(Context context) {
        return new BaseSerial.Port(BaseSerial.PortType.USB, "", 0);
    }

    /**
     * True on Android 13 (API 33) and later.
     */
    public boolean hasOverlayCapability() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public InstallPackageState getInstallState() {
        return installState;
    }

    public void setInstallState(InstallPackageState state) {
        this.installState = state;
    }

    /**
     * Final, so subclasses cannot override it, and it is set only through the protected setter.
     * APDULogEvent reads its logging flag from this store.
     */
    public final DataStore getPreferences() {
        return preferences;
    }

    protected final void setPreferences(DataStore preferences) {
        this.preferences = preferences;
    }

    /**
     * Unlike preferences, the encrypted store has a public setter and can be replaced from
     * outside.
     */
    public RemovableDataStore getEncryptPreferences() {
        return baseEncryptPreferences;
    }

    public void setEncryptPreferences(RemovableDataStore baseEncryptPreferences) {
        this.baseEncryptPreferences = baseEncryptPreferences;
    }

    /**
     * Two path lists, relative and absolute, each defaulting to an empty array. Setters store the
     * given array reference itself.
     */
    public static class NotEncryptFilesList {
        public String[] getRelativePathArray() {
            return relativePathArray;
        }

        public void setRelativePathArray(String[] relativePathArray) {
            this.relativePathArray = relativePathArray;
        }

        private String[] relativePathArray = new String[0];

        public String[] getAbsolutePathArray() {
            return absolutePathArray;
        }

        public void setAbsolutePathArray(String[] absolutePathArray) {
            this.absolutePathArray = absolutePathArray;
        }

        private String[] absolutePathArray = new String[0];
    }

    /**
     * Null until initCamera picks an implementation.
     */
    public BaseCamera getCamera() {
        return camera;
    }

    public BaseIsolatedService getIsolatedService() {
        return isolatedService;
    }
}

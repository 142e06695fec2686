// Stand-in for the barcode decode engine (a native library that is not in the tree). It keeps the
// engine's licence side: init reads the device-bound licence through DeviceLicenseManager and
// checks the device identity. The verification of the activation code and its signature belongs
// to the real engine, whose key is not here, so this stand-in accepts no licence and refuses
// every decode with ERROR_AUTH_LICENSE.
package com.quatevia.barcode;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class DecodeEngine {
    public static final int OK = 0;
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_AUTH_LICENSE = 4;

    private static final String[] SYMBOLOGIES = {
            "QR Code", "Data Matrix", "PDF417", "Aztec", "Code 128", "Code 39", "Code 93",
            "EAN-13", "EAN-8", "UPC-A", "UPC-E", "Interleaved 2 of 5", "Codabar"
    };

    private static final Map<String, SymbologySettingItem> settings = new LinkedHashMap<>();
    private static boolean initialized;
    private static boolean licensed;
    private static int lastError = ERROR_NOT_INITIALIZED;

    public static synchronized int init(Context context, String key) {
        settings.clear();
        for (String name : SYMBOLOGIES) {
            settings.put(name, new SymbologySettingItem(name, true));
        }
        initialized = true;
        final String[] license = new String[2];
        DeviceLicenseManager.LicenseInfoCallback callback = new DeviceLicenseManager.LicenseInfoCallback() {
            @Override
            public void onLicenseLoaded(String activationCode, String signature) {
                license[0] = activationCode;
                license[1] = signature;
            }
        };
        boolean loaded = DeviceLicenseManager.readLicenseFromCustomPath(context, callback)
                || DeviceLicenseManager.readLicenseFile(context, callback);
        // No verifier for the activation code and signature: a loaded licence is still refused.
        licensed = loaded && license[0] != null && license[1] != null
                && DeviceLicenseManager.isDeviceIdentifierValid(context) && verify(key, license[0], license[1]);
        lastError = licensed ? OK : ERROR_AUTH_LICENSE;
        return lastError;
    }

    private static boolean verify(String key, String activationCode, String signature) {
        return false;
    }

    public static synchronized int getLastError() {
        return lastError;
    }

    public static synchronized SymbologySettingItem[] GetCodeTypeList() {
        if (!initialized) {
            return null;
        }
        return settings.values().toArray(new SymbologySettingItem[0]);
    }

    public static synchronized void setCodeTypeOnAndOff(String name, int on) {
        SymbologySettingItem item = settings.get(name);
        if (item != null) {
            item.setEnabled(on != 0);
        }
    }

    public static synchronized SymbologyData startDecode(byte[] data, int width, int height) {
        if (!initialized) {
            lastError = ERROR_NOT_INITIALIZED;
            return null;
        }
        if (!licensed) {
            lastError = ERROR_AUTH_LICENSE;
            return null;
        }
        return null;
    }

    public static synchronized void kill() {
        initialized = false;
        licensed = false;
        lastError = ERROR_NOT_INITIALIZED;
    }
}

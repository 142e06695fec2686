/*
 * Collapses four emulator indicators into a single flag value. The JSON payload from either
 * callback is parsed into an EmulatorDetection. Each nonzero field among general emulator, Nox,
 * QEMU and QEMU driver causes a separate write of category 7 with code 0x20. A payload with three
 * nonzero fields therefore produces three identical writes, in the order the checks appear.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.EmulatorDetection;

public class EmulatorDetector {

    private final static String TAG = EmulatorDetector.class.getCanonicalName();
    /**
     * Category 7 is also written by CustomFirmwareDetector and RootDetector. Here, code 0x20 keeps
     * emulator results apart from their 0x10, 0x40 and 0x80.
     */
    private final static int category = 7;
    private final static byte code = 0x20;

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        return gson;
    }

    public static void onPositiveCheck(Object data) {
        Log.d(TAG, "positiveCheckCallback");
        Log.d(TAG, "data:" + data);
        handleResponse(data);
    }

    public static void onNegativeCheck(Object data) {
        Log.d(TAG, "negativeCheckCallback");
        Log.d(TAG, "data:" + data);
        handleResponse(data);
    }

    private static void handleResponse(Object data) {
        // Null data, malformed JSON or an empty string (parsed by Gson to null) throws inside the
        // try, and the empty catch leaves nothing written.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            EmulatorDetection emulatorDetection = gson.fromJson(strData, EmulatorDetection.class);

            // The checks never stop after a hit, so duplicates of the same pair are possible;
            // whatever consumes them cannot tell which of the four fields fired.
            if (emulatorDetection.getEmulatorDetected() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, code);
            }

            if (emulatorDetection.getNoxDetected() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, code);
            }

            if (emulatorDetection.getQemuDetected() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, code);
            }

            if (emulatorDetection.getQemuDriverDetected() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, code);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only logs.
     */
    public void doProbe(Context context) {
        Log.d(TAG, "doProbe");
    }
}

/*
 * Turns a check result delivered to either callback into at most one recorded flag. Each callback
 * logs the payload and passes it to handleResponse. That method parses the payload's string form
 * as JSON with Gson into a FirmwareKeyDetection. When the custom-firmware-keys value is nonzero,
 * it hands category 7 and code 0x10 to a new ByteValueWriter.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.FirmwareKeyDetection;

public class CustomFirmwareDetector {

    private final static int category = 7;
    private final static byte code = 0x10;
    private final static String TAG = CustomFirmwareDetector.class.getCanonicalName();

    /**
     * Only fields carrying Gson's Expose annotation are filled from the JSON; disabling HTML
     * escaping only affects output, so parsing is unchanged.
     */
    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        return gson;
    }

    /**
     * The positive and negative callbacks run identical code, so what gets written depends only on
     * the parsed fields, not on which callback fired.
     */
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
        // A null payload, malformed JSON or an empty string (Gson returns null, so the getter call
        // throws) ends up in the empty catch, and nothing is written.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            FirmwareKeyDetection firmwareKeyDetection = gson.fromJson(strData, FirmwareKeyDetection.class);

            if (firmwareKeyDetection.getCustomFirmwareKeys() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, code);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only logs; no check is started from here.
     */
    public void doProbe(Context context) {
        Log.d(TAG, "doProbe");
    }
}

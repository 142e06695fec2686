/*
 * Maps root-related findings onto category 7, except for dangerous and root-management apps, which
 * go to subcategory 14. The JSON payload from either callback is parsed into a RootDetection. Ten
 * fields are then tested independently, in the order shown. Each nonzero field causes its own
 * write through a fresh ByteValueWriter. Several fields share one pair, so a single payload can
 * produce duplicate writes.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.RootDetection;

public class RootDetector {

    private final static String TAG = RootDetector.class.getCanonicalName();

    private final static int category = 7;
    /**
     * The value 14 is also the category used by WirelessSecurityDetector. There it is paired with
     * 0x10, while here it is paired with 0x08.
     */
    private final static int subcategory = 14;

    /**
     * Each 0x80 constant needs the cast because 128 is above the byte maximum, so it holds -128.
     */
    private final static byte codeA = (byte) 0x80;
    private final static byte codeB = 0x10;
    private final static byte codeC = 0x40;
    private final static byte codeD = (byte) 0x80;
    private final static byte codeE = (byte) 0x80;
    private final static byte codeF = 0x10;
    private final static byte codeG = 0x08;
    private final static byte codeH = (byte) 0x80;
    private final static byte codeI = 0x08;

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
        // A null payload, malformed JSON or an empty string (Gson yields null) throws before any
        // test, and the empty catch leaves nothing written.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            RootDetection rootDetection = gson.fromJson(strData, RootDetection.class);

            // Dangerous props and test keys both write (7, 0x10), which is the same pair
            // CustomFirmwareDetector writes for custom firmware keys.
            if (rootDetection.getDangerousProps() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeB);
            }

            // Magisk files and the Magisk manager app share code 0x40, so they cannot be told
            // apart once written.
            if (rootDetection.getMagiskFiles() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeC);
            }

            if (rootDetection.getMagiskManagerApp() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeC);
            }

            // RW paths, su binary, su exists and root-cloaking apps all write category 7 with 0x80
            // through codeD, codeE and codeH. A payload with both su fields nonzero writes (7,
            // 0x80) twice.
            if (rootDetection.getRwPaths() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeD);
            }

            if (rootDetection.getSuBinary() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeE);
            }

            if (rootDetection.getSuExists() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeE);
            }

            // Dangerous apps and root-management apps both write (14, 0x08).
            if (rootDetection.getDangerousApps() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(subcategory, codeG);
            }

            if (rootDetection.getRootCloakingApps() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeH);
            }

            if (rootDetection.getRootManagementApps() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(subcategory, codeG);
            }

            if (rootDetection.getTestKeys() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeB);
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

/*
 * Maps hooking-framework findings onto two categories. Either callback hands its payload to
 * handleResponse, which parses the JSON into a HookFrameworkDetection. Seven fields are then
 * tested in turn, and each nonzero one causes its own write through a fresh ByteValueWriter. The
 * Drozer agent field goes to category 12 with 0x80. The two Frida fields go to category 11 with
 * 0x01, and the four Xposed fields go to category 11 with 0x02.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.HookFrameworkDetection;

public class HooksDetector {

    private final static String TAG = HooksDetector.class.getCanonicalName();
    /**
     * The same numbers also serve as categories elsewhere: 12 is used only here, while 11 takes
     * every Frida and Xposed finding.
     */
    private final static int primaryCategory = 11;
    private final static int secondaryCategory = 12;

    /**
     * 0x80 exceeds the byte maximum of 127, so the cast stores -128.
     */
    private final static byte codeC = (byte) 0x80;
    /**
     * codeD and codeE share 0x01, and codeF through codeI share 0x02. A written pair therefore
     * tells Frida apart from Xposed, but not which Frida or Xposed field was set.
     */
    private final static byte codeD = (byte) 0x01;
    private final static byte codeE = (byte) 0x01;
    private final static byte codeF = (byte) 0x02;
    private final static byte codeG = (byte) 0x02;
    private final static byte codeH = (byte) 0x02;
    private final static byte codeI = (byte) 0x02;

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

    /**
     * Example: if only fridaLibs and xposedJar are nonzero, the writes are (11, 0x01) followed by
     * (11, 0x02); the other five tests write nothing.
     */
    private static void handleResponse(Object data) {
        // A null payload, bad JSON or an empty string (null from Gson) throws before the first
        // test, and the empty catch swallows it.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            HookFrameworkDetection hookFrameworkDetection = gson.fromJson(strData, HookFrameworkDetection.class);

            if (hookFrameworkDetection.getDrozerAgentApp() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(secondaryCategory, codeC);
            }

            // Every test is independent, so a payload with both Frida fields nonzero writes (11,
            // 0x01) twice.
            if (hookFrameworkDetection.getFridaHooks() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(primaryCategory, codeD);
            }

            if (hookFrameworkDetection.getFridaLibs() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(primaryCategory, codeE);
            }

            if (hookFrameworkDetection.getXposedApk() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(primaryCategory, codeF);
            }

            if (hookFrameworkDetection.getXposedClasses() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(primaryCategory, codeG);
            }

            if (hookFrameworkDetection.getXposedClassPath() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(primaryCategory, codeH);
            }

            if (hookFrameworkDetection.getXposedJar() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(primaryCategory, codeI);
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

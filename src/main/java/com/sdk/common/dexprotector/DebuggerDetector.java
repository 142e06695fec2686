/*
 * Records up to two debugger findings under category 5 from the JSON payload given to either
 * callback. The payload is parsed into a DebuggerDetection and two fields are tested
 * independently. A nonzero debugger-connected value writes code 0x20, and a nonzero tracer-PID
 * value writes code 0x80. When both are nonzero, two writes happen in that order, each through its
 * own ByteValueWriter.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.DebuggerDetection;

public class DebuggerDetector {

    private final static int category = 5;
    private final static byte code = 0x20;
    /**
     * 0x80 is 128, which is outside the byte range of -128 to 127, so the cast is required and
     * stores -128 with the same bit pattern 1000 0000.
     */
    private final static byte codeA = (byte) 0x80;
    private final static String TAG = DebuggerDetector.class.getCanonicalName();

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
        // A null payload, unparsable JSON or an empty string (which Gson maps to null) throws
        // before any write and is swallowed by the empty catch.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            DebuggerDetection debuggerDetection = gson.fromJson(strData, DebuggerDetection.class);

            if (debuggerDetection.getDebuggerConnected() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, code);

            }

            // Not an else branch: this test runs even when the first one already wrote.
            if (debuggerDetection.getTracerPidFound() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeA);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only logs; nothing is probed.
     */
    public void doProbe(Context context) {
        Log.d(TAG, "doProbe");
    }
}

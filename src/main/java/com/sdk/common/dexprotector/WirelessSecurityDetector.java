/*
 * Turns a wireless-security status into at most one recorded flag. Either callback logs the
 * payload and passes it to handleResponse. That method parses the JSON into a WirelessSecurity
 * and, when the status is nonzero, writes category 14 with code 0x10 through a new
 * ByteValueWriter.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.WirelessSecurity;

public class WirelessSecurityDetector {

    private final static String TAG = WirelessSecurityDetector.class.getCanonicalName();
    /**
     * RootDetector writes to the same 14 as its subcategory, but with 0x08 instead of 0x10.
     */
    private final static int category = 14;
    private final static byte code = 0x10;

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
        // Null data, unparsable JSON or an empty string (null from Gson) throws, and the empty
        // catch means nothing is written.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            WirelessSecurity wirelessSecurity = gson.fromJson(strData, WirelessSecurity.class);

            // Any nonzero status, including a negative one, triggers the write; zero writes
            // nothing.
            if (wirelessSecurity.getWirelessSecurityStatus() != 0) {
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

/*
 * Converts a PrivateResponse into the bytes the cashbox handler sends back. toJson serializes it
 * with the Expose filter and the DeviceInfoData adapter, and serializeToBytes encodes the
 * resulting JSON text.
 */
package com.sdk.common.cashbox.privat;

import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.cashbox.privat.responses.DeviceInfoResponse;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;

import java.util.Objects;

public class ResponseSerializer {

    private static final String LOG_TAG = "com.sdk.common.cashbox.privat.f";

    public static byte[] serializeToBytes(PrivateResponse response) {
        if (response == null)
            return null;
        // getBytes uses the platform default charset, which is UTF-8 on Android. A null response
        // gives null, but a failed serialization makes toJson return null and requireNonNull throw
        // a NullPointerException.
        return Objects.requireNonNull(toJson(response)).getBytes();
    }

    private static String toJson(PrivateResponse data) {
        try {
            // Builds a new Gson on each call; only fields annotated with Expose are written.
            Gson gson = new GsonBuilder().registerTypeAdapter(DeviceInfoResponse.DeviceInfoData.class,
                    new ResponseParamsSerializer()).excludeFieldsWithoutExposeAnnotation().create();
            return gson.toJson(data, PrivateResponse.class);
        } catch (Exception ex) {
            Logger.instance().e(LOG_TAG, Log.getStackTraceString(ex));
            return null;
        }
    }
}

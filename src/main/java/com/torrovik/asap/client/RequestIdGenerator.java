/*
 * Persists a decimal request counter in AsapPreferences and hands out its next value; an unset
 * counter reads "0", so the first id is "1".
 */
package com.torrovik.asap.client;

import android.content.Context;

import com.torrovik.asap.utils.AsapPreferences;

public class RequestIdGenerator {

    public static final String REQUEST_ID_KEY = "REQUEST_ID";

    public static String getStoredRequestId(Context context) {
        return AsapPreferences.getString(context, REQUEST_ID_KEY, "0");
    }

    public static String nextRequestId(Context context) {

        int requestId = 0;
        try {
            requestId = Integer.parseInt(getStoredRequestId(context)) + 1;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // An unparsable stored value yields 0; reaching Integer.MAX_VALUE, e.g. from "2147483646",
        // also wraps to 0.
        if (requestId == Integer.MAX_VALUE) {
            requestId = 0;
        }

        String strReqId = String.valueOf(requestId);
        AsapPreferences.putString(context, REQUEST_ID_KEY, strReqId);
        return strReqId;
    }
}

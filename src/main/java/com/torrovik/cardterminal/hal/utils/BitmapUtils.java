/*
 * Turns a Base64 string into a Bitmap, returning null for null input, for a string that fails to
 * decode (the exception is logged), or when the decoded bytes are empty.
 */
package com.torrovik.cardterminal.hal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.torrovik.utils.logger.Logger;

public class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getName();

    public static Bitmap initFromBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] decodedInput = null;
        try {
            decodedInput = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }

        if (decodedInput == null || decodedInput.length == 0) {
            return null;
        }
        // BitmapFactory returns null when the bytes are not a recognizable image, so callers must
        // still check the result for null.
        return BitmapFactory.decodeByteArray(decodedInput, 0, decodedInput.length);
    }
}

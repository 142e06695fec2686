package com.selderix.file;

import android.util.Log;

/**
 * Log output of the device SDK. Card numbers pass through getPan before they are printed.
 */
public class logfile {
    private static final String TAG = "selderix";

    public static void printLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Keeps the first six and the last four digits and stars the rest; a number of ten digits or
     * fewer is starred whole.
     */
    public static String getPan(String pan) {
        if (pan == null) {
            return null;
        }
        int len = pan.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            boolean shown = len > 10 && (i < 6 || i >= len - 4);
            sb.append(shown ? pan.charAt(i) : '*');
        }
        return sb.toString();
    }
}

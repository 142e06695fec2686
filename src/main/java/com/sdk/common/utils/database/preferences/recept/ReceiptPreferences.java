/*
 * Keeps a receipt number as a decimal string in the "RCPT_NO" preferences store. Callers can set
 * it directly or step it up or down by one; the step methods read the string, parse it, adjust it
 * and write it back.
 */
package com.sdk.common.utils.database.preferences.recept;

import android.content.Context;

import com.torrovik.common.preferences.SharedPreferencesStorage;

public class ReceiptPreferences {

    private static final Object LOCK = new Object();
    private static volatile ReceiptPreferences instance;

    private final String storageName = "RCPT_NO";
    private final String rcptNoKey = "RCPT_NO_KEY";

    public static ReceiptPreferences getInstance() {
        ReceiptPreferences result = instance;
        if (result != null) return result;
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ReceiptPreferences();
            }
            return instance;
        }
    }

    public void setRcptNo(Context context, String rcptNo) {
        // A null number is ignored, so whatever was stored before stays.
        if (rcptNo != null) {
            SharedPreferencesStorage.getInstance().saveSharedPrefString(rcptNoKey, rcptNo, context, storageName);
        }
    }

    public String getRcptNo(Context context) {
        return SharedPreferencesStorage.getInstance().getSharedPrefString(rcptNoKey, context, storageName);
    }

    public void incrementRcptNo(Context context) {
        SharedPreferencesStorage sharedPrefManager = SharedPreferencesStorage.getInstance();
        String currentRcptNo = sharedPrefManager.getSharedPrefString(rcptNoKey, context, storageName);

        String newRcptNo;
        if (currentRcptNo != null && !currentRcptNo.isEmpty()) {
            // Throws NumberFormatException if the stored string is not a plain integer; "41"
            // becomes "42".
            int rcptNoInt = Integer.parseInt(currentRcptNo);
            rcptNoInt++;
            newRcptNo = String.valueOf(rcptNoInt);
        } else {
            // With nothing stored, the first number issued is "1".
            newRcptNo = String.valueOf(1);
        }

        sharedPrefManager.saveSharedPrefString(rcptNoKey, newRcptNo, context, storageName);
    }

    public void decrementRcptNo(Context context) {
        SharedPreferencesStorage sharedPrefManager = SharedPreferencesStorage.getInstance();
        String currentRcptNo = sharedPrefManager.getSharedPrefString(rcptNoKey, context, storageName);

        String newRcptNo;
        if (currentRcptNo != null && !currentRcptNo.isEmpty()) {
            // "42" becomes "41"; the value has no lower bound, so "0" becomes "-1".
            int rcptNoInt = Integer.parseInt(currentRcptNo);
            rcptNoInt--;
            newRcptNo = String.valueOf(rcptNoInt);
        } else {
            // With nothing stored this also writes "1", the same as incrementRcptNo, rather than
            // stepping down.
            newRcptNo = String.valueOf(1);
        }

        sharedPrefManager.saveSharedPrefString(rcptNoKey, newRcptNo, context, storageName);
    }
}

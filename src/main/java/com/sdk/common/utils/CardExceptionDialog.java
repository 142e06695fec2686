/*
 * Builds a cancelable alert titled "CardReaderException" for a CryptoDeviceException. Its message
 * is the exception message passed through Translator as a lookup key. The dialog is returned
 * unshown, and its OK button only cancels it.
 */
package com.sdk.common.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.Translator;

public class CardExceptionDialog {
	public static AlertDialog buildErrorDialog(Context context, final CryptoDeviceException cryptoDeviceException) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("CardReaderException")
                .setMessage(Translator.getInstance().get(cryptoDeviceException.getMessage()))
                .setNegativeButton("OK", (dialog, which) -> dialog.cancel())
                .setCancelable(true);
        return builder.create();
	}
}

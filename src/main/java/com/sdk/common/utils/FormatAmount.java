/*
 * Exposes two native amount-formatting functions from the "native4" library, which is loaded once
 * when the class is initialized.
 */
package com.sdk.common.utils;

import android.content.Context;

public class FormatAmount {
	static {
		System.loadLibrary("native4");
	}
	
	public native static char GetDecimalAmountSeparator(Context context);
	public native static String ConvertStringToPrintableAmount(Context context, String amount, int tempSwap);
}

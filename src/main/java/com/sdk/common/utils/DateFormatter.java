/*
 * Formats millisecond epoch timestamps in the device's default time zone as six-digit strings:
 * two-digit year, month and day, or 24-hour hours, minutes and seconds.
 */
package com.sdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatDate(long unixTimeStamp) {
        Date date = new Date(unixTimeStamp);
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        return formatter.format(date);
    }

    public static String formatTime(long unixTimeStamp) {
        Date date = new Date(unixTimeStamp);
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss", Locale.getDefault());
        return formatter.format(date);
    }
}

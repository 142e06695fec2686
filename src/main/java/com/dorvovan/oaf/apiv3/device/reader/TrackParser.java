/*
 * Extracts fields from an ISO track 2 string by finding the separator, '=' or 'D' in either case,
 * and reading fixed offsets after it. The separator index comes from an upper-cased copy with D
 * replaced by '=', but substrings are cut from the original string. Each method returns null or
 * false for empty input, when there is no separator, when the separator sits at index 0, or when
 * the field would run past the end.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import android.text.TextUtils;

/**
 * function: 磁道解析
 */

public class TrackParser {
    /**
     * 获取服务码
     *
     * @param track2 ISO2道
     */
    public static String getServiceCode(String track2) {
        if (TextUtils.isEmpty(track2))
            return null;

        int pos = track2.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (pos > 0) {
            // For "123456=1111201" the separator is at 6, so the expiry is "1111" (indexes 7 to
            // 10) and the service code "201" (11 to 13).
            pos += 5;
            int end = pos + 3;
            if (end <= track2.length())
                return track2.substring(pos, end);
        }

        return null;
    }

    /**
     * 获取有效期
     *
     * @param track2
     */
    public static String getExpiryDate(String track2) {
        if (TextUtils.isEmpty(track2))
            return null;

        int pos = track2.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (pos > 0) {
            pos = pos + 1;
            int end = pos + 4;
            if (end <= track2.length())
                return track2.substring(pos, end);
        }

        return null;
    }

    /**
     * 判断是否是IC卡
     *
     * @param track2
     */
    public static boolean isChipCard(String track2) {
        if (TextUtils.isEmpty(track2))
            return false;

        int pos = track2.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (pos > 0) {
            pos += 5;
            if (pos < track2.length()) {
                char ch = track2.charAt(pos);
                // Tests the first service code digit at separator + 5; in the example above it is
                // '2', so the result is true.
                return ch == '2' || ch == '6';
            }
        }

        return false;
    }

    /**
     * 获取卡号
     * @param track2
     */
    public static String getAccountNumber(String track2) {
        if (TextUtils.isEmpty(track2))
            return null;

        int pos = track2.toUpperCase().replaceAll("D", "=").indexOf('=');
        if (pos > 0) {
            // Everything before the separator; "123456" in the example above.
            return track2.substring(0, pos);
        }

        return null;
    }
}

/*
 * Masks a card number for display by keeping its first six and last four characters and putting
 * one asterisk in place of each hidden digit, for lengths 13 through 19.
 */
package com.dorvovan.common;

import android.text.TextUtils;

public class CardNumberMasker {
    /**
     * Null or empty input gives an empty string, and any other length comes back unchanged. Each
     * case hides the length minus ten digits, so "1234567890123456" becomes "123456******3456". If
     * the text does not fit the pattern, for example because the middle holds non-digits,
     * replaceAll leaves it as it is.
     */
    public static String maskCardNumber(String cardNumber) {
        String maskedNumber = "";
        if (!TextUtils.isEmpty(cardNumber)) {
            switch (cardNumber.length()) {
                case 19:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{9}(\\w{4})", "$1*********$2");
                    break;
                case 18:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{8}(\\w{4})", "$1********$2");
                    break;
                case 17:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{7}(\\w{4})", "$1*******$2");
                    break;
                case 16:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{6}(\\w{4})", "$1******$2");
                    break;
                case 15:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{5}(\\w{4})", "$1*****$2");
                    break;
                case 14:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{4}(\\w{4})", "$1****$2");
                    break;
                case 13:
                    maskedNumber = cardNumber.replaceAll("(\\d{6})\\d{3}(\\w{4})", "$1***$2");
                    break;
                default:
                    maskedNumber = cardNumber;
                    break;
            }
            return maskedNumber;
        }
        return maskedNumber;
    }
}

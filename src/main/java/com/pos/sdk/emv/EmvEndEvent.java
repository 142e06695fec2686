/*
 * Parses an EMV end event string of four "&&"-separated fields into an inner code, an error code,
 * a status string and extra bytes, and prints them back in toString. A null or empty string, or
 * any field count other than four, throws IllegalArgumentException; a field that is not a number
 * makes Integer.parseInt throw.
 */
package com.pos.sdk.emv;

import android.text.TextUtils;

import com.pos.util.ByteUtils2;

/**
 * @Desc EMV transaction end event, parsed from "innerCode&&errorCode&&emvStatus&&extraData".
 */
public class EmvEndEvent {

    private int innerCode;
    private int errorCode;
    private String emvStatus;
    private byte[] extraData;

    public EmvEndEvent(String data) throws Exception {
        if (!TextUtils.isEmpty(data)) {
            String[] items = data.split("&&");
            // String.split drops trailing empty strings, so "1&&2&&OK&&" gives three items and is
            // rejected.
            if (items.length == 4) {
                this.innerCode = Integer.parseInt(items[0]);
                // The error code is hexadecimal: "1A" gives 26, and toString prints it back as
                // "1A".
                this.errorCode = Integer.parseInt(items[1], 16);
                this.emvStatus = items[2];
                this.extraData = ByteUtils2.hexToBytes(items[3]);
            } else {
                throw new IllegalArgumentException("error emv event data, data format is wrong, please double check it");
            }
        } else {
            throw new IllegalArgumentException("error emv event data, it is empty, please double check it");
        }
    }

    public int getInnerCode() {
        return innerCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getEmvStatus() {
        return emvStatus;
    }

    public byte[] getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        return "EmvEndEvent{" +
                "innerCode=" + innerCode +
                ", errorCode=" + Integer.toHexString(errorCode).toUpperCase() +
                ", emvStatus='" + emvStatus + '\'' +
                ", extraData=" + ByteUtils2.encodeHex(extraData) +
                '}';
    }
}

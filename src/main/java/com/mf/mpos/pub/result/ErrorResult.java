/*
 * Describes a failed operation with a card type, a raw code byte, raw data and extra bytes;
 * toErrorType turns a raw code into the matching card type.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.PosConstants.CardType;

/**
 * 错误结果
 */
public class ErrorResult  extends BaseResult{
    /**
     * 错误卡信息
     */
    public CardType errorType;

    /**
     * 错误码
     */
    public byte rawCode;

    /**
     * 错误信息
     */
    public byte[] rawData;
    /**
     *    extra
     */
    public byte[]  extra;


    /**
     * Maps codes 0 to 6, 10 and 12 to a CardType. Any other code, e.g. 7 or 11, returns null, so a
     * null return means the code is unmapped.
     */
    public static CardType toErrorType(byte code) {
        CardType type = null;
        switch (code) {
            case 0:
                type = CardType.USERCACEL;
                break;
            case 1:
                type = CardType.MAGCARD;
                break;
            case 2:
                type = CardType.ICCARD;
                break;
            case 3:
                type = CardType.RFID;
                break;
            case 4:
                type = CardType.FORCEIC;
                break;
            case 5:
                type = CardType.TIMEOVER;
                break;
            case 6:
                type = CardType.CHECKERR;
                break;
            case 10:
                type = CardType.LRC_ERR;
                break;
            case 12:
                type = CardType.PARITY_ERR;
                break;
            default:
                break;
        }
        return type;
    }

}

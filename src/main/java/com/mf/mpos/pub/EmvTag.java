package com.mf.mpos.pub;

/**
 * The EMV tags the reader is asked for and answers with. The two-byte DFxx tags are the reader's
 * own (the result status of a read and the reason a card was refused).
 */
public class EmvTag {
    public static final byte[] TAG_PAN = {(byte) 0x5A};
    public static final byte[] TAG_TRACK2 = {(byte) 0x57};
    public static final byte[] TAG_PAN_SEQUENCE = {(byte) 0x5F, (byte) 0x34};
    public static final byte[] TAG_EXPIRY_DATE = {(byte) 0x5F, (byte) 0x24};
    public static final byte[] TAG_AIP = {(byte) 0x82};
    public static final byte[] TAG_DF_NAME = {(byte) 0x84};
    public static final byte[] TAG_AID = {(byte) 0x4F};
    public static final byte[] TAG_APP_LABEL = {(byte) 0x50};
    public static final byte[] TAG_APP_NAME = {(byte) 0x9F, (byte) 0x12};
    public static final byte[] TAG_TSI = {(byte) 0x9B};
    public static final byte[] TAG_ISSUER_AUTH_DATA = {(byte) 0x91};
    public static final byte[] TAG_ISSUER_SCRIPT_1 = {(byte) 0x71};
    public static final byte[] TAG_ISSUER_SCRIPT_2 = {(byte) 0x72};
    public static final byte[] TAG_TVR = {(byte) 0x95};
    public static final byte[] TAG_TRANS_DATE = {(byte) 0x9A};
    public static final byte[] TAG_TRANS_TYPE = {(byte) 0x9C};
    public static final byte[] TAG_CURRENCY_CODE = {(byte) 0x5F, (byte) 0x2A};
    public static final byte[] TAG_AMOUNT_AUTHORISED = {(byte) 0x9F, (byte) 0x02};
    public static final byte[] TAG_AMOUNT_OTHER = {(byte) 0x9F, (byte) 0x03};
    public static final byte[] TAG_APP_VERSION = {(byte) 0x9F, (byte) 0x09};
    public static final byte[] TAG_ISSUER_APP_DATA = {(byte) 0x9F, (byte) 0x10};
    public static final byte[] TAG_COUNTRY_CODE = {(byte) 0x9F, (byte) 0x1A};
    public static final byte[] TAG_IFD_SERIAL = {(byte) 0x9F, (byte) 0x1E};
    public static final byte[] TAG_APP_CRYPTOGRAM = {(byte) 0x9F, (byte) 0x26};
    public static final byte[] TAG_CRYPTOGRAM_INFO = {(byte) 0x9F, (byte) 0x27};
    public static final byte[] TAG_TERMINAL_CAPABILITIES = {(byte) 0x9F, (byte) 0x33};
    public static final byte[] TAG_CVM_RESULTS = {(byte) 0x9F, (byte) 0x34};
    public static final byte[] TAG_TERMINAL_TYPE = {(byte) 0x9F, (byte) 0x35};
    public static final byte[] TAG_ATC = {(byte) 0x9F, (byte) 0x36};
    public static final byte[] TAG_UNPREDICTABLE_NUMBER = {(byte) 0x9F, (byte) 0x37};
    public static final byte[] TAG_TRANS_SEQ_COUNTER = {(byte) 0x9F, (byte) 0x41};
    public static final byte[] TAG_CARD_PRODUCT_ID = {(byte) 0x9F, (byte) 0x63};
    public static final byte[] TAG_SCRIPT_RESULT = {(byte) 0xDF, (byte) 0x31};
    public static final byte[] TAG_RESULT_STATUS = {(byte) 0xDF, (byte) 0x75};
    public static final byte[] TAG_REJECT_REASON = {(byte) 0xDF, (byte) 0x76};
}

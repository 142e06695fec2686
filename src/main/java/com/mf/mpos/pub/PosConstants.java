package com.mf.mpos.pub;

/**
 * The constants of the reader protocol that Controller, MessageComm and the results share. A
 * constant that goes out in a command carries the byte it is sent as (toByte); the ones read back
 * from the reader are matched to the codes the callers decode.
 */
public class PosConstants {

    /**
     * The link to the reader.
     */
    public enum ConnectType {
        AUDIO, BLE, BLUETOOTH, HID, SERIAL_PORT
    }

    /**
     * The outcome of an exchange with the reader: NOERROR, a refused parameter, or the transport
     * errors MessageComm.errorToResult names.
     */
    public enum ErrorCode2 {
        NOERROR, PARAMSERR, TIMEOUT, CANCEL, CONNFAIL, CONNDISCONNECT, OTHERERR;

        public String toDisplayName() {
            switch (this) {
                case NOERROR:
                    return "success";
                case PARAMSERR:
                    return "Parameter error";
                case TIMEOUT:
                    return "Communication timeout";
                case CANCEL:
                    return "User Cancel";
                case CONNFAIL:
                    return "Device connection failed";
                case CONNDISCONNECT:
                    return "Device is not connected";
                default:
                    return name();
            }
        }
    }

    /**
     * Whether a card is at the reader, in the codes isCardExistPinpad answers: 0 none, 1 chip,
     * 2 contactless.
     */
    public enum CardState {
        NONE, ICCARD, RFCARD
    }

    /**
     * How a card was presented; the first seven in the order of their codes 0..6
     * (ErrorResult.toErrorType).
     */
    public enum CardType {
        USERCACEL, MAGCARD, ICCARD, RFID, FORCEIC, TIMEOVER, CHECKERR, LRC_ERR, PARITY_ERR;

        public String toDisplayName() {
            switch (this) {
                case USERCACEL:
                    return "User Cancel";
                case MAGCARD:
                    return "Magnetic card";
                case ICCARD:
                    return "IC card";
                case RFID:
                    return "Contactless card";
                case FORCEIC:
                    return "Insert the IC card";
                case TIMEOVER:
                    return "Card reading timeout";
                case CHECKERR:
                    return "Card check error";
                case LRC_ERR:
                    return "Track LRC error";
                default:
                    return "Track parity error";
            }
        }
    }

    /**
     * The readers a search uses, one bit a reader: magnetic 1, chip 2, contactless 4.
     */
    public enum TrackMode {
        MAGCARD(1), RFID(4), COMBINED(3), IC_RFID(6), MAG_IC_RFID(7);

        private final byte code;

        TrackMode(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum ReadMode {
        COMBINED, COMBINED_N;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum MaskMode {
        NOMASK;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    /**
     * The end of a PIN entry on the reader (codes 0, 2 and 6 in Controller.inputPin).
     */
    public enum PinInputState {
        OK, TIMEOUT, CANCEL
    }

    /**
     * The state of the PIN pad's own PIN entry (codes "00", "01", "02"; FAIL when it cannot be
     * asked).
     */
    public enum PinpadStatus {
        INPUT_PIN, BUTTON_OK, BUTTON_CANCEL, FAIL
    }

    /**
     * The end of a card's EMV read (codes 1, 2, 3, 4, 0xFE; FAIL for any other).
     */
    public enum ReadStatus {
        SUCC(1), GAC2_AAC(2), GOTOONLINE(3), REJECT(4), GOTOSTRIPE(0xFE), FAIL(0);

        private final byte code;

        ReadStatus(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum PresenceInfo {
        ACCEPT, FAIL, FALLBACK, ONLINE, REJECT, SUCC
    }

    public enum KeyLoadState {
        MAINKEYLOAD, WORKKEYLOAD
    }

    public enum CardLevel {
        UNKNOW
    }

    /**
     * The phase of a firmware update: BEGIN, the chunks (UPDATEING), END.
     */
    public enum UpdateState {
        BEGIN, UPDATEING, END;

        public byte toByte() {
            return (byte) ordinal();
        }

        /**
         * Null for a byte that is no phase.
         */
        public static UpdateState frombyte(byte code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }

        public String toDisplayName() {
            return name();
        }
    }

    /**
     * The reader's answer to an update step, "00" when taken.
     */
    public enum UpdateStep {
        SUCC;

        /**
         * Null for any answer other than "00".
         */
        public static UpdateStep fromString(String code) {
            return "00".equals(code) ? SUCC : null;
        }

        public String toDisplayName() {
            return name();
        }
    }

    public enum YesNo {
        YES, NO;

        /**
         * 1 for YES, 0 for NO.
         */
        public byte toByte() {
            return (byte) (this == YES ? 1 : 0);
        }
    }

    public enum SaleScope {
        FULL;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum PinBypass {
        FORBIT;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum KeyAlgorithm {
        MKSK;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum CardFunction {
        FUNC_SALE, FUNC_BALANCE, FUNC_PREAUTH, FUNC_AUTHSALE, FUNC_REFUND, FUNC_VOID_SALE,
        FUNC_VOID_PREAUTH, FUNC_VOID_AUTHSALE, FUNC_VOID_REFUND, FUNC_EC_PURCHASE, FUNC_EC_LOAD_CASH,
        FUNC_EC_NOT_BIND_IN, FUNC_EC_VOID_LOAD_CASH, FUNC_EC_LOAD, FUNC_BONUS_ALLIANCE,
        FUNC_BONUS_IIS_SALE, FUNC_INSTALMENT, FUNC_QPBOC, FUNC_REVERSAL, FUNC_EMV_SCRIPE, FUNC_TC
    }

    /**
     * The key a main key is loaded under: the transport key, or the fixed one.
     */
    public enum KeyType {
        KEK, KEK_FIXED;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    /**
     * The key group a key sits in, sent as its number.
     */
    public enum KeyIndex {
        INDEX0, INDEX1, INDEX2, INDEX3, INDEX4, INDEX5, INDEX6, INDEX7, INDEX8, INDEX9;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    /**
     * The length of a main key: 8, 16 or 24 bytes.
     */
    public enum KeyLength {
        SINGLE, DOUBLE, TRIPLE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum WorkKeyType {
        SIGNALE, DOUBLE, DOUBLEMAG, SIGNALEMAG;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    /**
     * The MAC algorithm of calMac.
     */
    public enum CryptoMode {
        ENCRYPTION_MAC_X99, ENCRYPTION_MAC_UPAY, EBC, UCB;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum CipherMode {
        SIGNALE, DOUBLE, DOUBLEMAG;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum DataKeyOp {
        ADD, CLEAR;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum AidAction {
        ADD, CLEAR;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum DesMode {
        ENCRYPT, DECRYPT;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum PaddingMode {
        NONE, ZERO, PKCS7;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum EncryptMode {
        ENCRYPT, DECRYPT;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum EmvQueryMode {
        ONLINE, OFFLINE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum KeyPairType {
        RSA, SM2;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum PrintType {
        TEXT, BITMAP;

        public byte toByte() {
            return (byte) ordinal();
        }
    }



    public enum TerminalMode {
        NORMAL, NAVIGATE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum VerifyType {
        SIGNATURE, DATA;

        public byte toByte() {
            return (byte) ordinal();
        }
    }


    /**
     * The cardholder document type the EMV run reports.
     */
    public enum CardHolderType {
        ID_CARD, OFFICER, PASSPORT, ARRIVAL, TEMPORARY, OTHER;

        public byte toByte() {
            return (byte) ordinal();
        }

        /**
         * Null for a code that names no value.
         */
        public static CardHolderType toEnum(byte code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }

    /**
     * The outcome the EMV run reports.
     */
    public enum ProcessResult {
        APPROVED, DECLINED, ONLINE, FAIL;

        public byte toByte() {
            return (byte) ordinal();
        }

        /**
         * Null for a code that names no value.
         */
        public static ProcessResult toEnum(byte code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }

    /**
     * The transaction type byte (EMV tag 9C) of a card function: goods and services 00, balance
     * 31, pre-authorisation 03, refund 20.
     */
    public static byte getFuncCode(CardFunction function) {
        switch (function) {
            case FUNC_BALANCE:
                return (byte) 0x31;
            case FUNC_PREAUTH:
            case FUNC_VOID_PREAUTH:
                return (byte) 0x03;
            case FUNC_REFUND:
            case FUNC_VOID_REFUND:
                return (byte) 0x20;
            default:
                return (byte) 0x00;
        }
    }


    /**
     * The outcome of an online request as the reader codes it, in the order of PresenceInfo; FAIL
     * for any other code.
     */
    public static PresenceInfo toOnlineResult(byte code) {
        return code >= 0 && code < PresenceInfo.values().length ? PresenceInfo.values()[code] : PresenceInfo.FAIL;
    }
}

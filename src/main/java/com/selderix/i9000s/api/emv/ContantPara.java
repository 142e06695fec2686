/*
 * Declares the enums for card types, transaction types, outcomes, prompts, PIN entry, card slots
 * and card-detection modes. The class holds no state or methods, and each enum is a nested static
 * type referred to as, for example, ContantPara.CardSlot.PICC.
 */
package com.selderix.i9000s.api.emv;

public class ContantPara {
    /**
     * NfcErrMessageID and NfcTipMessageID both end with a constant named UNKNOW, but these are
     * unrelated values of different types.
     */
    public enum NfcErrMessageID {
        ERR_LOAD_CALLBACK, ICS_PARAM_NOT_FIND, KERNEL_ERR, ERR_PIN_LENTH,
        ERR_MULT_CARD, ERR_CHECK_CARD, AID_PARAM_NOT_FIND, CAPK_PARAM_NOT_FIND, GET_KERNEL_DATA_FAILED, QPBOC_APPLICATION, QPBOC_FDDA_FAILED, PURE_ELE_CASH_CARD_NOT_ALLOW_ONLINE_TRANS, UNKNOW;
    }
    public enum NfcCardType {
        MasterCard, VisaCard, AmexCard, JcbCard, DiscoverCard, PureCard, RupayCard, MirCard, ErrorType;
    }
    public enum TransactionType {
        GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID, REVERSAL;
    }
    public enum NfcTipMessageID {
        PLS_REMOVE_CARD, PLS_USE_CONTACT_IC_CARD, NEED_SIGNATURE, END_APPLICATION, SEE_PHONE_REMOVE_AND_PRESENT_CARD, DISPLAY_BALANCE, CARD_READ_OK, PLS_SECOND_TAP_CARD, APPLICATION_BLOCKED, TRY_AGAIN_RESENT_CARD, USE_MAG_STRIPE, UNKNOW;
    }
    /**
     * NfcTransResult and TransactionResult share outcome names such as OFFLINE_APPROVAL, but they
     * are separate types and their values cannot be mixed.
     */
    public enum NfcTransResult {
        ONLINE_APPROVAL, DECLINE_ONLINE, TERMINATE, OFFLINE_APPROVAL, OTHER_INTERFACES, RETRY, CARD_REMOVED, ISSUER_SCRIPT_UPDATE_SUCCESSFUL, ISSUER_SCRIPT_UPDATE_FAILED, DECLINE_OFFLINE;
    }
    public enum TransactionResult {
        OFFLINE_APPROVAL, ONLINE_APPROVAL, TERMINATED, OFFLINE_DECLINED, ONLINE_DECLINED, CANCELED, CANCELED_OR_TIMEOUT, CARD_BLOCKED_APP_FAIL, NO_EMV_APPS, ICC_CARD_REMOVED, SELECT_APP_FAIL, INVALID_ICC_DATA, APPLICATION_BLOCKED_APP_FAIL
    }
    public enum IssuerScriptResult {
        SUCCESS, NO_OR_FAIL;
    }
    public enum PinEntryResult {
        ENTERED, BYPASS, CANCEL, TIMEOUT, WRONG_PIN_LENGTH, INCORRECT_PIN;
    }
    public enum PinEntrySource {
        PHONE, KEYPAD;
    }
    public enum DisplayText {
        USE_MAG_STRIPE, APPROVED_PLEASE_SIGN;
    }
    public enum EmvOption {
        START, START_WITH_FORCE_ONLINE;
    }
    public enum CardSlot {
        ICC, PICC, UNKNOWN;
    }
    public enum CheckCardResult {
        NO_CARD, INSERTED_CARD, NOT_ICC, BAD_SWIPE, MSR, USE_ICC_CARD, TAP_CARD_DETECTED, NEED_FALLBACK, TIMEOUT, CANCEL, DEVICE_BUSY, MULT_CARD;
    }
    public enum Operation {
        CLEAR, ADD, CLEAR_EMV_AID, CLEAR_NFC_AID;
    }
    /**
     * Each single mode and each combination is its own constant, so a combined mode is one value
     * rather than a set of flags.
     */
    public enum CheckCardMode {
        SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP;
    }
}

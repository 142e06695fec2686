package app.cashbox.command;

/**
 * Maps each operation to a fixed integer code returned by getCode. The codes are not contiguous,
 * and no lookup from a code back to a constant is defined here.
 */
public enum PilotOperation {
    /**
     * Code 0 is the value this enum uses for no operation.
     */
    PIL_OT_NONE(0),
    PIL_OT_PURCH(1),
    PIL_OT_CASH(2),
    PIL_OT_REFUND(3),
    PIL_OT_BALANCE(4),
    PIL_OT_SUBSCR_ID(5),
    PIL_OT_FUNDS(6),
    PIL_OT_TOTALS(7),
    PIL_OT_CANCEL(8),
    PIL_OT_REPORT(9),
    PIL_OT_CONFIG(10),
    PIL_OT_CLOSEDAY(11),
    PIL_OT_REPRINT(12),
    PIL_OT_ROLLBACK(13),
    PIL_OT_UPDATE_CFG(14),
    PIL_OT_SUSPEND(15),
    PIL_OT_COMMIT(16),
    PIL_OT_PREAUTH(17),
    PIL_OT_PRECOMPL(18),
    PIL_OT_RELOAD_CFG(19),
    PIL_OT_READ_CARD(20),
    PIL_OT_REMLOAD(21),
    PIL_OT_FLUSH_KEYS(22),
    PIL_OT_CHECK_BTCH(23),
    /**
     * Codes 24 and 25 are skipped, so from here on ordinal() and getCode() differ: this constant
     * has ordinal 24 but code 26. Persist or transmit getCode(), never ordinal().
     */
    PIL_OT_CHECK_PP(26),
    PIL_OT_SHOW_SCR(27),
    PIL_OT_OPEN_RDR(29),
    PIL_OT_TEST_RDR(30),
    PIL_OT_CLOSE_RDR(31),
    PIL_OT_HELP(36),
    PIL_OT_PP_TLV(37),
    PIL_OT_PURCH_BIO(39),
    PIL_OT_ADD_AUTH(42),
    PIL_OT_CANC_AUTH(43),
    PIL_OT_MONIT(47),
    PIL_OT_SHOW_TEXT_INPUT(49),
    PIL_OT_MERCHANT_CHEQUE(50),
    PIL_OT_STATUS_REQ_ID(52),
    PIL_OT_POLLING(53),
    PIL_OT_SHOW_QR_CODE(57),
    PIL_OT_RFU58(58),
    PIL_OT_RFU59(59),
    PIL_OT_ADD_TICKETS(60),
    PIL_OT_CASHBACK(61),
    PIL_OT_CASH_ON_TRADE(62),
    PIL_OT_LOAN_REQUEST(63),
    PIL_OT_ASK_INFO(64),
    PIL_OT_ASK_INST(65),
    PIL_OT_GET_LOG(66),
    PIL_OT_ACC_CHECK_EX(67),
    PIL_OT_FORCE_MANUAL(68),
    PIL_OT_FUNDS_NO_CARD(69),
    PIL_OT_CASH_IN_BEGIN(70),
    PIL_OT_CASH_IN_COMPLETE(71),
    PIL_OT_CREDIT_PAYMENT(72),
    PIL_OT_CASH_NO_CARD(74),
    PIL_OT_TRANSFER_NO_CLIENT(75),
    PIL_OT_CHANGE_PIN(76),
    PIL_OT_FUNDS_TRANSFER(77),
    PIL_OT_PULLING(78),
    PIL_OT_SHOW_LONG_TEXT(79),
    PIL_OT_GET_REAL_CARD_ID(80),
    PIL_OT_GET_REAL_CARD_ID_NO_ERR(81),
    PIL_OT_PRESS_ANY_BUTTON(83),
    PIL_OT_ADD_GOODS(84),
    PIL_OT_DELETE_GOODS(85),
    PIL_OT_SELECT_GOODS_T(86),
    PIL_OT_SELECT_GOODS_A(87),
    PIL_OT_PURCH_DC(88),
    PIL_OT_PURCH_QR(90),
    PIL_OT_REFUND_QR(91),
    PIL_OT_CANCEL_QR(92),
    PIL_OT_SBP_ORDER(93),
    PIL_OT_SBP_STATUS(94);

    /**
     * Set once by the constructor. Values are unique across constants, but the gaps in the
     * sequence (28, 32–35, 73, 82 and others) have no constant.
     */
    private final int code;

    PilotOperation(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}

/*
 * Lists the transaction kinds, each with an integer code; DATA_LIST and READ_CARD_DISCOUNT both
 * carry -1, so the code alone does not tell them apart.
 */
package app.cardterminal.data;

public enum TransactionType {
    SALE(1),VOID(4), REFUND(29), BALANCE(13), AUTHORISATION(15), AUTH_CONFIRM(16), AUTH_CANCEL(17), RECONCILIATION(59), PAYMENT(61),
    DATA_LIST(-1), READ_CARD_BANK(201), READ_CARD_DISCOUNT(-1), LOG(101), REPORT(102), CARD_DATA(30), STATUS(31);

    private final int code;

    TransactionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

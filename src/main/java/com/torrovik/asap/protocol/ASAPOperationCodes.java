/*
 * Integer operation codes kept as plain constants. The values are sparse (1, 4, 13 up to 102), so
 * they are not consecutive and cannot serve as array indexes.
 */
package com.torrovik.asap.protocol;

public class ASAPOperationCodes {

    public static final int SALE = 1;
    public static final int VOID = 4;
    public static final int BALANCE = 13;
    public static final int AUTHORISATION = 15;
    public static final int AUTHCONFIRM = 16;
    public static final int AUTHCANCEL = 17;
    public static final int WAIT = 21;
    public static final int REFUND = 29;
    public static final int CARDDATA = 30;
    public static final int STATUS = 31;

    public static final int RECONCILIATION = 59;
    public static final int PAYMENT = 61;

    public static final int LOG = 101;
    public static final int REPORT = 102;

}

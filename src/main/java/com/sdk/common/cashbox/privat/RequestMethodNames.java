/*
 * Values of the method field that RequestDeserializer uses as keys of its dispatch table; each
 * must match the incoming JSON exactly, case included. RequestType holds the same strings as enum
 * constants. A new request kind needs a constant here and an entry in the deserializer's table
 * before it is recognised.
 */
package com.sdk.common.cashbox.privat;

public class RequestMethodNames {

    public static final String PING_DEVICE = "PingDevice";

    /**
     * Dispatched to one of two classes according to the msgType in params; see
     * RequestDeserializer.
     */
    public static final String SERVICE_MESSAGE = "ServiceMessage";

    public static final String PURCHASE = "Purchase";

    public static final String REFUND = "Refund";

    public static final String WITHDRAWAL = "Withdrawal";

    /**
     * Maps to the same VoidRequest class as Withdrawal.
     */
    public static final String WITHDRAWAL_PARTLY = "WithdrawalPartly";

    public static final String CHECK_CONNECTION = "CheckConnection";

    public static final String GET_BALANCE = "GetBalance";

    /**
     * Maps to ReconciliationPrivateRequest, not to the class whose name contains Verify; Audit
     * maps to that class.
     */
    public static final String VERIFY = "Verify";

    public static final String GET_TERMINAL_INFO = "GetTerminalInfo";

    public static final String SERVICE_GENERIC = "ServiceGeneric";

    public static final String PRINT_HTML = "PrintHTML";

    /**
     * Maps to MerchantInfoRequest.
     */
    public static final String VERIFY_COPY = "VerifyCopy";

    /**
     * ReadCardBank and ReadCardDiscount share ReadCardRequest.
     */
    public static final String READ_CARD_BANK = "ReadCardBank";

    public static final String READ_CARD_DISCOUNT = "ReadCardDiscount";

    public static final String SERVICE_PB_P_PRIVATE_REQUEST = "ServicePbPPrivateRequest";

    public static final String SERVICE_PB_PERIOD_PRIVATE_REQUEST = "ServicePbPperiodPrivateRequest";

    public static final String SERVICE_PB_IACT_PRIVATE_REQUEST = "ServicePbIActPrivateRequest";

    public static final String SERVICE_INSTANT_PB_I_PRIVATE_REQUEST = "ServiceInstantPbIPrivateRequest";

    public static final String SERVICE_REF_PB_IACT_PRIVATE_REQUEST = "ServiceRefPbIActPrivateRequest";

    public static final String SERVICE_PARTLY_REF_PB_P_PRIVATE_REQUEST = "ServicePartlyRefPbPPrivateRequest";

    public static final String SERVICE_PARTLY_REF_PB_PERIOD_PRIVATE_REQUEST = "ServicePartlyRefPbPperiodPrivateRequest";

    public static final String SERVICE_PARTLY_REF_PB_I_PRIVATE_REQUEST = "ServicePartlyRefPbIPrivateRequest";

    public static final String SERVICE_REF_PB_P_PRIVATE_REQUEST = "ServiceRefPbPPrivateRequest";

    public static final String SERVICE_REF_PB_PERIOD_PRIVATE_REQUEST= "ServiceRefPbPperiodPrivateRequest";

    public static final String SERVICE_REF_PB_I_PRIVATE_REQUEST= "ServiceRefPbIPrivateRequest";

    public static final String AUDIT = "Audit";
}

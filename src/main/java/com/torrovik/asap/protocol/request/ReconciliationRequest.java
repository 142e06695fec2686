package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines reconciliation request (operation code 59) fields and behavior.
 */
@Getter
@Setter
@ToString
public class ReconciliationRequest extends Request
{
    /**
     * Fixed at 59. This request carries no amount or currency fields.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 59;

    @ASAPField(fieldCode = 16, isMandatory=false, format = Format.STR)
    private String token;

    @ASAPField(fieldCode = 26, isMandatory=false, format = Format.STR)
    private String trxNumber;

    @ASAPField(fieldCode = 2000, isMandatory=false, format = Format.B64)
    private String debugData1;

    @ASAPField(fieldCode = 28, isMandatory=false, format = Format.STR)
    private String merchantId;

    /**
     * De-serialization constructor.
     */
    public ReconciliationRequest() { }

    /**
     * Creates a new instance for the specified token id.
     *
     * @param token Token id.
     *
     * @Deprecated
     */
    @Deprecated
    public ReconciliationRequest(String token)
    {
        // Delegation with nulls leaves trxNumber, debugData1 and merchantId null. The assignment
        // below sets the same token value again.
        this(token, null, null, null);
        this.token = token;
    }

    /**
     * Creates a new instance for the specified token id, transaction number and debug data.
     *
     * @param token Token id.
     * @param trxNumber Idempotency key for the transaction.
     * @param debugData1  Additional debugging information for this transaction (free format).
     *
     * @Deprecated
     */
    @Deprecated
    public ReconciliationRequest(String token, String trxNumber, String debugData1)
    {
        // Only merchantId is left null on this path.
        this(token, trxNumber, debugData1, null);
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }

    /**
     * Creates a new instance for the specified token id, transaction number, debug data and merchant id.
     *
     * @param token Token id.
     * @param trxNumber Idempotency key for the transaction.
     * @param debugData1  Additional debugging information for this transaction (free format).
     * @param merchantId Optional merchant key, for multi-merchant environments.
     */
    public ReconciliationRequest(String token, String trxNumber, String debugData1, String merchantId)
    {
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /** Returns a new reconciliation request instance for the specified transaction number. */
    public static ReconciliationRequest getDefault(String trxNumber)
    {
        // The token is null, so the request is identified by trxNumber alone.
        return new ReconciliationRequest(null, trxNumber, null, null);
    }
}

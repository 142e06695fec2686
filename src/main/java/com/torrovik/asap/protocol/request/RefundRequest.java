package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines refund request (operation code 29) fields and behavior.
 */
@Getter
@Setter
@ToString
public class RefundRequest extends Request
{
    /**
     * Boxed, so it is null after the no-argument constructor. Every value constructor always sets
     * it.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private Long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    /**
     * Fixed at 29 by the initializer. No constructor overrides it.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 29;

    @ASAPField(fieldCode = 26, isMandatory=false, format = Format.STR)
    private String trxNumber;

    @ASAPField(fieldCode = 16, isMandatory=false, format = Format.STR)
    private String token;

    @ASAPField(fieldCode = 2000, isMandatory=false, format = Format.B64)
    private String debugData1;

    /**
     * Field code 23. It is set only through the eight-argument constructor, getDefault, the setter
     * or deserialization.
     */
    @ASAPField(fieldCode = 23, isMandatory=false, format = Format.STR)
    private String serverTrxId;

    @ASAPField(fieldCode = 28, isMandatory=false, format = Format.STR)
    private String merchantId;

    /**
     * Field code 29, shared with LogRequest. Only the eight-argument constructor or the setter
     * sets it.
     */
    @ASAPField(fieldCode = 29, isMandatory=false, format = Format.STR)
    private String origTrxNumber;

    /**
     * De-serialization constructor.
     */
    public RefundRequest() {}

    /**
     * Creates a new request instance for the specified amount, currency and token id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id to refund for this sale.
     *
     * @Deprecated
     */
    @Deprecated
    public RefundRequest(long amount, int currency, String token)
    {
        // Note the order: trxNumber comes before token here, while PaymentRequest and SaleRequest
        // put token before trxNumber.
        this(amount, currency, null, token, null, null, null, null);
    }

    /**
     * Creates a new request instance for the specified amount, currency, transaction number, and token id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param trxNumber Idempotency key for the transaction.
     * @param token Card token id to refund for this sale.
     *
     * @Deprecated
     */
    @Deprecated
    public RefundRequest(long amount, int currency, String trxNumber, String token)
    {
        // The only difference from the three-argument form is that trxNumber is passed through.
        // Everything after token is null.
        this(amount, currency, trxNumber, token, null, null, null, null);
    }

    /**
     * Creates a new request instance for the specified amount, currency, token, and debug data.
     * The transaction number argument is passed through.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param trxNumber Idempotency key for the transaction.
     * @param token Card token id to refund for this sale.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     *
     * @Deprecated
     */
    @Deprecated
    public RefundRequest(long amount, int currency, String trxNumber, String token, String debugData1)
    {
        // trxNumber is passed through, so a request built here is sent with its idempotency
        // key, as with the four-argument constructor.
        this(amount, currency, trxNumber, token, debugData1, null, null, null);
    }

    /**
     * Creates a new request instance for the specified amount, currency, transaction number, token, debug data, server
     * transaction id, and merchant id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param trxNumber Idempotency key for the transaction.
     * @param token Card token id to refund for this sale.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param serverTrxId Optional ASAP gateway identifier for this transaction.
     * @param merchantId Optional merchant key, for multi-merchant environments.
     *
     * @Deprecated
     */
    @Deprecated
    public RefundRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId)
    {
        // origTrxNumber is left null on this path.
        this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, null);
    }

    /**
     * Creates a new request instance for the specified amount, currency, transaction number, token, debug data, server
     * transaction id, merchant id, and original transaction number.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param trxNumber Idempotency key for the transaction.
     * @param token Card token id to refund for this sale.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param serverTrxId Optional ASAP gateway identifier for this transaction.
     * @param merchantId Optional merchant key, for multi-merchant environments.
     * @param origTrxNumber Original transaction number.
     */
    public RefundRequest(long amount, int currency, String trxNumber, String token, String debugData1, String serverTrxId, String merchantId, String origTrxNumber)
    {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.serverTrxId = serverTrxId;
        this.merchantId = merchantId;
        this.origTrxNumber = origTrxNumber;
    }

    /** Returns a new refund request instance for the specified amount, currency, server transaction id and transaction number. */
    public static RefundRequest getDefault(long amount, int currency, String serverTrxId, String trxNumber)
    {
        // The parameters run serverTrxId then trxNumber, but the constructor takes trxNumber third
        // and serverTrxId sixth. Swapping these strings compiles silently. The token is null.
        return new RefundRequest(amount, currency, trxNumber, null, null, serverTrxId, null, null);
    }
}

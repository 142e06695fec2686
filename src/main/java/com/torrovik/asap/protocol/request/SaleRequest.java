package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines card sale transaction request (operation code 1) fields and behavior.
 */
@Getter
@Setter
@ToString
public class SaleRequest extends Request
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
     * Fixed at 1 by the initializer. No constructor overrides it.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 1;

    /**
     * Optional field. getDefault always leaves it null and sends trxNumber instead.
     */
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
    public SaleRequest() { }

    /**
     * Creates a new sale request instance for the specified amount, currency and token id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id for this sale.
     *
     * @Deprecated
     */
    @Deprecated
    public SaleRequest(long amount, int currency, String token)
    {
        // Delegating leaves trxNumber, debugData1 and merchantId null. The assignments below write
        // the same values the six-argument constructor already stored.
        this(amount, currency, token, null, null, null);

        this.amount = amount;
        this.currency = currency;
        this.token = token;
    }

    /**
     * Creates a new sale request instance for the specified amount, currency, token id, transaction number, and debug data.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id for this sale.
     * @param trxNumber Optional idempotency key for the transaction.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     *
     * @Deprecated
     */
    @Deprecated
    public SaleRequest(long amount, int currency, String token, String trxNumber, String debugData1)
    {
        // Only merchantId is left null on this path.
        this(amount, currency, token, trxNumber, debugData1, null);

        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }

    /**
     * Creates a new sale request instance for the specified amount, currency, token id, transaction number, debug data and merchant id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id for this sale.
     * @param trxNumber Optional idempotency key for the transaction.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param merchantId Optional merchant key, for multi-merchant environments.
     */
    public SaleRequest(long amount, int currency, String token, String trxNumber, String debugData1, String merchantId)
    {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /** Returns a new sale request instance for the specified amount, currency and transaction number. */
    public static SaleRequest getDefault(long amount, int currency, String trxNumber)
    {
        // The parameter order differs from the constructor's: trxNumber is third here but fourth
        // there, after the null token.
        return new SaleRequest(amount, currency, null, trxNumber, null, null);
    }
}

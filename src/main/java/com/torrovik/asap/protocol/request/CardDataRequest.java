package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines card data request (operation code 30) fields and behavior.
 */
@Getter
@Setter
@ToString
public class CardDataRequest extends Request
{
    /**
     * Boxed so an instance built with the no-argument constructor has no amount until it is set;
     * every value constructor always fills it. Unlike the fields marked isMandatory=false, this
     * field carries no such flag.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private Long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    /**
     * Fixed at 30 by the initializer, which runs before any constructor body. No constructor
     * changes it, so only the setter or deserialization can.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 30;

    @ASAPField(fieldCode = 26, isMandatory=false, format = Format.STR)
    private String trxNumber;

    @ASAPField(fieldCode = 2000, isMandatory=false, format = Format.B64)
    private String debugData1;

    @ASAPField(fieldCode = 28, isMandatory=false, format = Format.STR)
    private String merchantId;

    /**
     * De-serialization constructor.
     */
    public CardDataRequest() {}

    /**
     * Creates a new card data request instance for the specified amount and currency.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     */
    public CardDataRequest(long amount, int currency)
    {
        // Delegating with nulls leaves trxNumber, debugData1 and merchantId null.
        this(amount, currency, null, null, null);
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Creates a new card data request instance for the specified amount, currency, transaction number and debug data.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param trxNumber Optional idempotency key for the transaction.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     */
    public CardDataRequest(long amount, int currency, String trxNumber, String debugData1)
    {
        // merchantId stays null on this path.
        this(amount, currency, trxNumber, debugData1, null);
        this.amount = amount;
        this.currency = currency;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
    }

    /**
     * Creates a new card data request instance for the specified amount, currency, transaction number, debug data and merchant id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param trxNumber Optional idempotency key for the transaction.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param merchantId Optional merchant key, for multi-merchant environments.
     */
    public CardDataRequest(long amount, int currency, String trxNumber, String debugData1, String merchantId)
    {
        this.amount = amount;
        this.currency = currency;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /** Returns a new card data request instance for the specified amount, currency and transaction number. */
    public static CardDataRequest getDefault(long amount, int currency, String trxNumber)
    {
        // Same result as the four-argument constructor with null debug data.
        return new CardDataRequest(amount, currency, trxNumber, null, null);
    }
}

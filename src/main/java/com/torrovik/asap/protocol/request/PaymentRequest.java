package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * This class defines card payment request (operation code 61) fields and behavior.
 */
@Getter
@Setter
@ToString
public class PaymentRequest extends Request
{
    /**
     * Boxed, so it is null after the no-argument constructor. The value constructors always set
     * it.
     */
    @ASAPField(fieldCode = 0, format = Format.INT)
    private Long amount;

    @ASAPField(fieldCode = 4, format = Format.INT)
    private Integer currency;

    /**
     * Fixed at 61 by the initializer. No constructor overrides it.
     */
    @ASAPField(fieldCode = 25, format = Format.INT)
    private int operationCode = 61;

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
    public PaymentRequest() {}

    /**
     * Creates a new payment request instance for the specified amount, currency and token.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id to pay for this sale.
     *
     * @Deprecated
     */
    @Deprecated
    public PaymentRequest(long amount, int currency, String token)
    {
        // Delegates to the six-argument constructor, so trxNumber, debugData1 and merchantId are
        // null.
        this(amount, currency, token, null, null, null);
    }

    /**
     * Creates a new payment request instance for the specified amount, currency, token, transaction number, and debug data.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id to pay for this sale.
     * @param trxNumber Optional idempotency key for the transaction.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     *
     * @Deprecated
     */
    @Deprecated
    public PaymentRequest(long amount, int currency, String token, String trxNumber, String debugData1)
    {
        // Only merchantId is left null on this path.
        this(amount, currency, token, trxNumber, debugData1, null);
    }

    /**
     * Creates a new payment request instance for the specified amount, currency, token, transaction number, debug data, and merchant id.
     *
     * @param amount The monetary amount.
     * @param currency Currency of sale.
     * @param token Card token id to pay for this sale.
     * @param trxNumber Optional idempotency key for the transaction.
     * @param debugData1 Optional additional debugging information for this transaction (free format).
     * @param merchantId Optional merchant key, for multi-merchant environments.
     */
    public PaymentRequest(long amount, int currency, String token, String trxNumber, String debugData1, String merchantId)
    {
        this.amount = amount;
        this.currency = currency;
        this.token = token;
        this.trxNumber = trxNumber;
        this.debugData1 = debugData1;
        this.merchantId = merchantId;
    }

    /** Returns a new payment request instance for the specified amount, currency and transaction number. */
    public static PaymentRequest getDefault(long amount, int currency, String trxNumber)
    {
        // The parameter order differs from the constructor's: trxNumber is third here but fourth
        // there, after the null token. Keep the positions aligned when editing either signature.
        return new PaymentRequest(amount, currency, null, trxNumber, null, null);
    }
}

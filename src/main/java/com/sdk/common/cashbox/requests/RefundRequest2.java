/*
 * Describes a refund request with amount, currency, a transaction number and a token, together
 * with Request2's merchant id. The fluent builder collects the values, and build() passes the
 * builder to the protected constructor. The constructor copies each field and picks
 * TransactionType.REFUND's code when no explicit operation code was given. toCommand maps the
 * fields onto an EcrCommand and sends trxNumber through setOrigTrn. Every field but the operation
 * code has a setter, so a built request can be adjusted before toCommand is called.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class RefundRequest2 extends Request2 {

    private int operationCode;
    /**
     * Boxed and left null when the builder never set it; neither the builder nor the constructor
     * checks its sign or range.
     */
    private Long amount;
    private Integer currency;
    /**
     * Kept as a String, so a value such as "000123" keeps its leading zeros when passed to
     * setOrigTrn.
     */
    private String trxNumber;
    private String token;

    private static int defaultOperationCode() {
        return TransactionType.REFUND.getCode();
    }

    protected RefundRequest2(RefundRequestBuilder<?, ?> b) {
        super(b);
        // An explicit code wins even if it is 0; only a builder where operationCode(int) was never
        // called gets the REFUND default.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.amount = b.amount;
        this.currency = b.currency;
        this.trxNumber = b.trxNumber;
        this.token = b.token;
    }

    public static RefundRequestBuilder<?, ?> builder() {
        return new RefundRequestBuilderImpl();
    }

    public static abstract class RefundRequestBuilder<
                    C extends RefundRequest2, B extends RefundRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        /**
         * Tracks whether operationCode(int) was called, since the int field alone reads 0 either
         * way.
         */
        private boolean operationCodeSet;
        private int operationCode;
        private Long amount;
        private Integer currency;
        private String trxNumber;
        private String token;

        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
            return self();
        }

        /**
         * Takes a Long, so null is allowed; the value is copied as is into the request.
         */
        public B amount(Long amount) {
            this.amount = amount;
            return self();
        }

        public B currency(Integer currency) {
            this.currency = currency;
            return self();
        }

        public B trxNumber(String trxNumber) {
            this.trxNumber = trxNumber;
            return self();
        }

        public B token(String token) {
            this.token = token;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "RefundRequest.RefundRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", amount="
                    + this.amount
                    + ", currency="
                    + this.currency
                    + ", trxNumber="
                    + this.trxNumber
                    + ", token="
                    + this.token
                    + ")";
        }
    }

    private static final class RefundRequestBuilderImpl
            extends RefundRequestBuilder<RefundRequest2, RefundRequestBuilderImpl> {

        @Override
        protected RefundRequestBuilderImpl self() {
            return this;
        }

        @Override
        public RefundRequest2 build() {
            return new RefundRequest2(this);
        }
    }

    /**
     * Same fields as SaleRequest2.toCommand plus setOrigTrn; all values are read through the
     * getters at call time.
     */
    @Override
    public EcrCommand toCommand() {
        return EcrCommand.builder()
                .setAmount(getAmount())
                .setCurrency(getCurrency())
                .setOperation(getOperationCode())
                .setOrigTrn(getTrxNumber())
                .setMerchantId(getMerchantId())
                .setToken(getToken())
                .build();
    }

    /**
     * Builds the text from this class's fields only; merchantId and error state from Request2 are
     * omitted.
     */
    public String toString() {
        return "RefundRequest(operationCode="
                + this.getOperationCode()
                + ", amount="
                + this.getAmount()
                + ", currency="
                + this.getCurrency()
                + ", trxNumber="
                + this.getTrxNumber()
                + ", token="
                + this.getToken()
                + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public Long getAmount() {
        return this.amount;
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public String getTrxNumber() {
        return this.trxNumber;
    }

    public String getToken() {
        return this.token;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

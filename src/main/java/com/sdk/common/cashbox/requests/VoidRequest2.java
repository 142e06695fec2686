/*
 * Describes a void request with amount, currency, a transaction number and a token, plus
 * Request2's merchant id and error fields. The builder collects the values, and build() hands the
 * builder to the protected constructor. The constructor copies every field and uses
 * TransactionType.VOID's code unless an operation code was set explicitly. toCommand carries the
 * same fields as RefundRequest2.toCommand, differing only in the default operation code. All
 * fields but operationCode have setters and are read at toCommand time.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class VoidRequest2 extends Request2 {

    private int operationCode;
    /**
     * Null when not set; it is forwarded to setAmount unchanged, with no checks in this class.
     */
    private Long amount;
    private Integer currency;
    /**
     * Passed to setOrigTrn; kept as a String, so text such as "000123" keeps its leading zeros.
     */
    private String trxNumber;
    private String token;

    private static int defaultOperationCode() {
        return TransactionType.VOID.getCode();
    }

    protected VoidRequest2(VoidRequestBuilder<?, ?> b) {
        super(b);
        // Flag-driven: operationCode(0) yields 0, while no call yields VOID's code.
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

    public static VoidRequestBuilder<?, ?> builder() {
        return new VoidRequestBuilderImpl();
    }

    public static abstract class VoidRequestBuilder<
                    C extends VoidRequest2, B extends VoidRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        /**
         * Becomes true on the first operationCode(int) call and is never reset, so a reused
         * builder keeps overriding the default.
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

        public B amount(Long amount) {
            this.amount = amount;
            return self();
        }

        /**
         * Boxed Integer; null is stored as is and reaches setCurrency when toCommand runs.
         */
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
            return "VoidRequest.VoidRequestBuilder(super="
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

    /**
     * Each build() creates a new VoidRequest2 from the builder's current values; later builder
     * changes do not alter requests already built, because the constructor copies the fields.
     */
    private static final class VoidRequestBuilderImpl
            extends VoidRequestBuilder<VoidRequest2, VoidRequestBuilderImpl> {

        @Override
        protected VoidRequestBuilderImpl self() {
            return this;
        }

        @Override
        public VoidRequest2 build() {
            return new VoidRequest2(this);
        }
    }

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
     * Shows only this class's fields; merchantId and error state are left out.
     */
    public String toString() {
        return "VoidRequest(operationCode="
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

    /**
     * Changes the transaction number sent by the next toCommand call.
     */
    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Describes a sale request with amount, currency and token, plus Request2's merchant id. Values go
 * into the fluent builder, and build() hands it to the protected constructor. The constructor
 * copies each field and falls back to TransactionType.SALE's code when no operation code was set.
 * toCommand reads the fields through the getters and maps them onto an EcrCommand, so setter
 * changes made after building are sent.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class SaleRequest2 extends Request2 {

    private int operationCode;
    /**
     * Boxed; stays null when amount(Long) was never called, and no check on sign or size is made
     * here.
     */
    private Long amount;
    private Integer currency;
    private String token;

    private static int defaultOperationCode() {
        return TransactionType.SALE.getCode();
    }

    protected SaleRequest2(SaleRequestBuilder<?, ?> b) {
        super(b);
        // Branching on the flag keeps an explicit 0; only an untouched builder gets the SALE
        // default.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.amount = b.amount;
        this.currency = b.currency;
        this.token = b.token;
    }

    public static SaleRequestBuilder<?, ?> builder() {
        return new SaleRequestBuilderImpl();
    }

    /**
     * Public and abstract so other builders may extend it; B lets chained calls keep the concrete
     * builder type, and self() supplies it.
     */
    public static abstract class SaleRequestBuilder<C extends SaleRequest2, B extends SaleRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        /**
         * Flag set by operationCode(int), since the primitive operationCode alone cannot signal
         * unset.
         */
        private boolean operationCodeSet;
        private int operationCode;
        private Long amount;
        private Integer currency;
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

        public B currency(Integer currency) {
            this.currency = currency;
            return self();
        }

        public B token(String token) {
            this.token = token;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "SaleRequest.SaleRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", amount="
                    + this.amount
                    + ", currency="
                    + this.currency
                    + ", token="
                    + this.token
                    + ")";
        }
    }

    /**
     * Concrete builder returned by builder(); build() passes this builder to the protected
     * constructor, which reads its private fields directly because both are nested in
     * SaleRequest2.
     */
    private static final class SaleRequestBuilderImpl
            extends SaleRequestBuilder<SaleRequest2, SaleRequestBuilderImpl> {

        @Override
        protected SaleRequestBuilderImpl self() {
            return this;
        }

        @Override
        public SaleRequest2 build() {
            return new SaleRequest2(this);
        }
    }

    /**
     * Same shape as RefundRequest2.toCommand without setOrigTrn; the merchant id comes from
     * Request2.
     */
    @Override
    public EcrCommand toCommand() {
        return EcrCommand.builder()
                .setAmount(getAmount())
                .setCurrency(getCurrency())
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .setToken(getToken())
                .build();
    }

    public String toString() {
        return "SaleRequest(operationCode="
                + this.getOperationCode()
                + ", amount="
                + this.getAmount()
                + ", currency="
                + this.getCurrency()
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

    public String getToken() {
        return this.token;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

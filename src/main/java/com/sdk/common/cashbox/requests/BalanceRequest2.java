/*
 * Builds a balance-query request and turns it into an EcrCommand. Values flow from the fluent
 * builder into the protected constructor, which copies them and uses TransactionType.BALANCE's
 * code when no operation code was given. toCommand then reads the fields through the getters at
 * call time. So currency and token changed through the setters after building are sent too, while
 * the operation code has no setter and stays as built.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class BalanceRequest2 extends Request2 {

    /**
     * Fixed at construction: either the builder's explicit value or TransactionType.BALANCE's
     * code.
     */
    private int operationCode;
    private Integer currency;
    private String token;

    private static int defaultOperationCode() {
        return TransactionType.BALANCE.getCode();
    }

    protected BalanceRequest2(BalanceRequestBuilder<?, ?> b) {
        super(b);
        // The separate flag tells an explicit code from an unset one, since an int field starts at
        // 0; builder().operationCode(0).build() keeps 0 instead of the default.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.currency = b.currency;
        this.token = b.token;
    }

    public static BalanceRequestBuilder<?, ?> builder() {
        return new BalanceRequestBuilderImpl();
    }

    public static abstract class BalanceRequestBuilder<C extends BalanceRequest2, B extends BalanceRequestBuilder<C, B>>
            extends RequestBuilder<C, B> {

        /**
         * Set only by operationCode(int) and false otherwise, so build falls back to the default
         * code.
         */
        private boolean operationCodeSet;
        private int operationCode;
        private Integer currency;
        private String token;

        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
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
            return "BalanceRequest.BalanceRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", currency="
                    + this.currency
                    + ", token="
                    + this.token
                    + ")";
        }
    }

    private static final class BalanceRequestBuilderImpl
            extends BalanceRequestBuilder<BalanceRequest2, BalanceRequestBuilderImpl> {

        @Override
        protected BalanceRequestBuilderImpl self() {
            return this;
        }

        @Override
        public BalanceRequest2 build() {
            return new BalanceRequest2(this);
        }

    }

    /**
     * Sends currency, operation, the merchant id from Request2 and the token; a null currency or
     * token is passed on unchanged, since the builder does no checks.
     */
    @Override
    public EcrCommand toCommand() {
        return EcrCommand.builder()
                .setCurrency(getCurrency())
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .setToken(getToken())
                .build();
    }

    /**
     * Lists only this class's fields; merchantId and the error fields of Request2 are left out.
     */
    public String toString() {
        return "BalanceRequest(operationCode="
                + this.getOperationCode()
                + ", currency="
                + this.getCurrency()
                + ", token="
                + this.getToken()
                + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public String getToken() {
        return this.token;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

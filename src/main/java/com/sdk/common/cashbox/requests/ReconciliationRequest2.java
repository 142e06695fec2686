/*
 * Describes a reconciliation request: an operation code, an optional ecrParam and a token, plus
 * Request2's merchant id and error fields. Values are set on the fluent builder and copied by the
 * protected constructor in build(). The operation code falls back to
 * TransactionType.RECONCILIATION's code when none was set. toCommand forwards operation, merchant
 * id, ecrParam and token into an EcrCommand, reading them at call time.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class ReconciliationRequest2 extends Request2 {

    private int operationCode;
    /**
     * Boxed, so an ecrParam that was never set stays null rather than 0 and is passed to
     * setEcrParam as null.
     */
    private Integer ecrParam;
    private String token;

    private static int defaultOperationCode() {
        return TransactionType.RECONCILIATION.getCode();
    }

    protected ReconciliationRequest2(ReconciliationRequestBuilder<?, ?> b) {
        super(b);
        // Chooses by flag rather than value: operationCode(0) keeps 0, and no call at all gives
        // RECONCILIATION's code.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.ecrParam = b.ecrParam;
        this.token = b.token;
    }

    public static ReconciliationRequestBuilder<?, ?> builder() {
        return new ReconciliationRequestBuilderImpl();
    }

    public static abstract class ReconciliationRequestBuilder<
                    C extends ReconciliationRequest2, B extends ReconciliationRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        /**
         * Needed because operationCode is a primitive whose default 0 cannot mean unset.
         */
        private boolean operationCodeSet;
        private int operationCode;
        private Integer ecrParam;
        private String token;

        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
            return self();
        }

        /**
         * No range check; whatever Integer is given, including null, is copied to the request.
         */
        public B ecrParam(Integer ecrParam) {
            this.ecrParam = ecrParam;
            return self();
        }

        public B token(String token) {
            this.token = token;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "ReconciliationRequest.ReconciliationRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", ecrParam="
                    + this.ecrParam
                    + ", token="
                    + this.token
                    + ")";
        }
    }

    private static final class ReconciliationRequestBuilderImpl
            extends ReconciliationRequestBuilder<
                    ReconciliationRequest2, ReconciliationRequestBuilderImpl> {

        @Override
        protected ReconciliationRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ReconciliationRequest2 build() {
            return new ReconciliationRequest2(this);
        }
    }

    /**
     * ReportRequest2 fills the same setEcrParam slot from its commandMode, so what this parameter
     * carries depends on the request type.
     */
    @Override
    public EcrCommand toCommand() {
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .setEcrParam(getEcrParam())
                .setToken(getToken())
                .build();
    }

    public String toString() {
        return "ReconciliationRequest(operationCode="
                + this.getOperationCode()
                + ", ecrParam="
                + this.getEcrParam()
                + ", token="
                + this.getToken()
                + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public Integer getEcrParam() {
        return this.ecrParam;
    }

    public String getToken() {
        return this.token;
    }

    /**
     * Setters change the request after build; the next toCommand sends the new ecrParam or token.
     */
    public void setEcrParam(Integer ecrParam) {
        this.ecrParam = ecrParam;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

/*
 * Describes a report request with an operation code, a token and an int command mode, on top of
 * Request2's merchant id. The builder collects the values. The protected constructor copies them
 * and uses TransactionType.REPORT's code when none was set explicitly. toCommand sends operation,
 * merchant id and token and passes commandMode through the ecrParam slot of EcrCommand.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class ReportRequest2 extends Request2 {

    private int operationCode;
    private String token;
    /**
     * Primitive, so a builder that never called commandMode(int) produces 0, and toCommand sends
     * that 0 as ecrParam.
     */
    private int commandMode;

    private static int defaultOperationCode() {
        return TransactionType.REPORT.getCode();
    }

    protected ReportRequest2(ReportRequestBuilder<?, ?> b) {
        super(b);
        // Picks the explicit code through the flag; without it the REPORT code is used, so an
        // explicit 0 is still kept.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.token = b.token;
        this.commandMode = b.commandMode;
    }

    public static ReportRequestBuilder<?, ?> builder() {
        return new ReportRequestBuilderImpl();
    }

    public static abstract class ReportRequestBuilder<
                    C extends ReportRequest2, B extends ReportRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        private boolean operationCodeSet;
        private int operationCode;
        private String token;
        /**
         * No set-flag here, unlike operationCode: 0 is both the default and a value a caller may
         * pass, and the two cannot be told apart.
         */
        private int commandMode;

        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
            return self();
        }

        public B token(String token) {
            this.token = token;
            return self();
        }

        public B commandMode(int commandMode) {
            this.commandMode = commandMode;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "ReportRequest.ReportRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", token="
                    + this.token
                    + ", commandMode="
                    + this.commandMode
                    + ")";
        }
    }

    private static final class ReportRequestBuilderImpl
            extends ReportRequestBuilder<ReportRequest2, ReportRequestBuilderImpl> {

        @Override
        protected ReportRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ReportRequest2 build() {
            return new ReportRequest2(this);
        }
    }

    /**
     * commandMode fills the ecrParam slot that ReconciliationRequest2 fills from its own ecrParam
     * field.
     */
    @Override
    public EcrCommand toCommand() {
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .setToken(getToken())
                .setEcrParam(getCommandMode())
                .build();
    }

    public String toString() {
        return "ReportRequest(operationCode="
                + this.getOperationCode()
                + ", token="
                + this.getToken()
                + ", commandMode="
                + this.getCommandMode()
                + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getToken() {
        return this.token;
    }

    public int getCommandMode() {
        return this.commandMode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Changes the mode on a built request; the next toCommand sends the new value.
     */
    public void setCommandMode(int commandMode) {
        this.commandMode = commandMode;
    }
}

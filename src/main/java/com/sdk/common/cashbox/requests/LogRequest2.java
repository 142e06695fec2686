/*
 * Describes a log request holding an operation code and a token on top of Request2's merchant id
 * and error fields. The builder gathers the values, and build() hands the builder to the protected
 * constructor. The constructor copies them and picks TransactionType.LOG's code when no explicit
 * code was given. toCommand packs operation, token and merchant id into an EcrCommand.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class LogRequest2 extends Request2 {

    private int operationCode;
    /**
     * Can be replaced with setToken after building; toCommand picks up the current value.
     */
    private String token;

    private static int defaultOperationCode() {
        return TransactionType.LOG.getCode();
    }

    protected LogRequest2(final LogRequestBuilder<?, ?> b) {
        super(b);
        // The flag, not a zero check, chooses the branch, so any explicit code including 0
        // overrides the LOG default.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.token = b.token;
    }

    public static LogRequestBuilder<?, ?> builder() {
        return new LogRequestBuilderImpl();
    }

    /**
     * Self-typed generic: B is the concrete builder, so setters inherited from
     * Request2.RequestBuilder still return a type that offers token() and operationCode().
     */
    public static abstract class LogRequestBuilder<
                    C extends LogRequest2, B extends LogRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        private boolean operationCodeSet;
        private int operationCode;
        private String token;

        /**
         * Records both the value and the fact that it was set; calling it twice keeps the later
         * value.
         */
        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
            return self();
        }

        public B token(String token) {
            this.token = token;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "LogRequest.LogRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", token="
                    + this.token
                    + ")";
        }
    }

    private static final class LogRequestBuilderImpl
            extends LogRequestBuilder<LogRequest2, LogRequestBuilderImpl> {

        @Override
        protected LogRequestBuilderImpl self() {
            return this;
        }

        @Override
        public LogRequest2 build() {
            return new LogRequest2(this);
        }
    }

    @Override
    public EcrCommand toCommand() {
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setToken(getToken())
                .setMerchantId(getMerchantId())
                .build();
    }

    /**
     * Omits merchantId and the error fields held by Request2.
     */
    public String toString() {
        return "LogRequest(operationCode="
                + this.getOperationCode()
                + ", token="
                + this.getToken()
                + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

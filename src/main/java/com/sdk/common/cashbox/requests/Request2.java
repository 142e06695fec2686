/*
 * Holds the fields shared by the request types in this package: the merchant id, plus an error
 * flag with its description. It also defines the builder base that the subclass builders extend.
 * Each subclass builder chains these setters with its own. The subclass constructor calls super(b)
 * first, so these three values are copied before the subclass's own, and subclasses supply
 * toCommand and getOperationCode.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;

public abstract class Request2 {

    /**
     * Protected, so subclasses may read these directly as well as through the getters.
     */
    protected String errorDescription;
    protected String merchantId;
    protected boolean error;

    protected Request2(RequestBuilder<?, ?> b) {
        this.errorDescription = b.errorDescription;
        this.merchantId = b.merchantId;
        this.error = b.error;
    }

    public abstract EcrCommand toCommand();

    /**
     * Self-bounded generics: B is the concrete builder, so these setters return it and subclass
     * setters can follow in the same chain, as in
     * SaleRequest2.builder().merchantId(id).amount(100L).
     */
    public abstract static class RequestBuilder<C extends Request2, B extends RequestBuilder<C, B>> {
        private String errorDescription;
        private String merchantId;
        private boolean error;

        public B errorDescription(String errorDescription) {
            this.errorDescription = errorDescription;
            return self();
        }

        public B merchantId(String merchantId) {
            this.merchantId = merchantId;
            return self();
        }

        public B error(boolean error) {
            this.error = error;
            return self();
        }

        /**
         * Implemented as return this by each concrete builder in this package.
         */
        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "Request.RequestBuilder(errorDescription="
                    + this.errorDescription
                    + ", merchantId="
                    + this.merchantId
                    + ", error="
                    + this.error
                    + ")";
        }
    }

    public abstract int getOperationCode();

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public boolean isError() {
        return this.error;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String toString() {
        return "Request(errorDescription="
                + this.getErrorDescription()
                + ", merchantId="
                + this.getMerchantId()
                + ", error="
                + this.isError()
                + ")";
    }
}

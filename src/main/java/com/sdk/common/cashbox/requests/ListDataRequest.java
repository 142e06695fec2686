/*
 * Describes a data-list request that carries only an operation code plus the merchant id from
 * Request2. The builder collects an optional explicit code. The constructor keeps that code or,
 * when none was set, takes TransactionType.DATA_LIST's code, and toCommand sends those two values
 * only.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import app.cardterminal.data.TransactionType;

public class ListDataRequest extends Request2 {

    public static final int LIST_FLAG_PLACEHOLDER = 201;
    public static final int LIST_FLAG_PLACEHOLDER_2 = 202;
    public static final int LIST_FLAG_PLACEHOLDER_3 = 203;

    private int operationCode;

    private static int defaultOperationCode() {
        return TransactionType.DATA_LIST.getCode();
    }

    protected ListDataRequest(ListDataRequestBuilder<?, ?> b) {
        super(b);
        // operationCodeSet, not the value, decides the branch: an explicit 0 is kept, while an
        // untouched builder yields the DATA_LIST code.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }
    }

    public static ListDataRequestBuilder<?, ?> builder() {
        return new ListDataRequestBuilderImpl();
    }

    public static abstract class ListDataRequestBuilder<
                    C extends ListDataRequest, B extends ListDataRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        /**
         * Marks that operationCode(int) was called at least once; the last value passed wins.
         */
        private boolean operationCodeSet;
        private int operationCode;

        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "ListDataRequest.ListDataRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ")";
        }
    }

    /**
     * Concrete builder behind builder(); self() returns this so each chained setter keeps the
     * concrete type, and build() passes the builder itself to the protected constructor.
     */
    private static final class ListDataRequestBuilderImpl
            extends ListDataRequestBuilder<ListDataRequest, ListDataRequestBuilderImpl> {

        @Override
        protected ListDataRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ListDataRequest build() {
            return new ListDataRequest(this);
        }
    }

    @Override
    public EcrCommand toCommand() {
        // merchantId is read at call time, so a setMerchantId call after building changes what is
        // sent.
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .build();
    }

    public String toString() {
        return "ListDataRequest(operationCode=" + this.getOperationCode() + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }
}

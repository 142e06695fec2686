/*
 * Holds the parameters of one ECR operation and builds them with a self-typed builder. The
 * parameters are amount, currency, operation code, receipt and reference numbers, merchant ids,
 * local-logic settings, transaction numbers, token and transaction type. builder() hands out a
 * private concrete builder whose setters store values and return the builder itself, so calls
 * chain. build() passes the builder to the protected constructor, which copies each field across.
 * After that only the public fields can change; the rest are read through getters.
 */
package com.sdk.common.messages.aria.commands;

import app.cardterminal.data.TransactionType;

import java.util.List;

/**
 * Команда ECR с параметрами операции.
 *
 */

public class EcrCommand {
    /**
     * These seven fields are public and mutable, so any code holding the command can change them
     * after build. The remaining fields are private and have getters only.
     */
    public Long amount;
    public Integer currency;
    /**
     * A primitive: an unset operation is 0 rather than null, unlike amount and currency.
     */
    public int operation;
    public String receiptNum;
    public String rrn;
    public String merchantId;
    public String mid;
    private Integer ecrParam;
    /**
     * Defaults to false when the builder never sets it.
     */
    private boolean localLogic;
    private List<String> commandsOfLocalLogic;
    private String trn;
    private String token;
    private String origTrn;
    private TransactionType transactionType;

    public boolean isLocalLogic() {
        return this.localLogic;
    }

    public List<String> getCommandsOfLocalLogic() {
        return this.commandsOfLocalLogic;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields through their getters; the token value appears in the output
        // as it is.
        return "EcrCommand(amount=" + this.getAmount() + ", currency=" + this.getCurrency() + ", operation=" + this.getOperation() + ", receiptNum=" + this.getReceiptNum() + ", rrn=" + this.getRrn() + ", merchantId=" + this.getMerchantId() + ", mid=" + this.getMid() + ", isLocalLogic=" + this.isLocalLogic() + ", commandsOfLocalLogic=" + this.getCommandsOfLocalLogic() + ", ecrParam=" + this.getEcrParam() + ", trn=" + this.getTrn() + ", token=" + this.getToken() + ", origTrn=" + this.getOrigTrn() + ", transactionType=" + this.getTransactionType() + ")";
    }

    /**
     * Copies field by field from the builder. The list passed to setCommandsOfLocalLogic is stored
     * by reference, so later changes the caller makes to that list show up in the built command.
     */
    protected EcrCommand(final EcrCommandBuilder<?, ?> b) {
        this.amount = b.amount;
        this.currency = b.currency;
        this.operation = b.operation;
        this.receiptNum = b.receiptNum;
        this.rrn = b.rrn;
        this.merchantId = b.merchantId;
        this.mid = b.mid;
        this.localLogic = b.localLogic;
        this.commandsOfLocalLogic = b.commandsOfLocalLogic;
        this.ecrParam = b.ecrParam;
        this.trn = b.trn;
        this.token = b.token;
        this.origTrn = b.origTrn;
        this.transactionType = b.transactionType;
    }

    /**
     * Each call returns a new builder, so builders are not shared between commands; the wildcard
     * types hide the concrete builder class.
     */
    public static EcrCommandBuilder<?, ?> builder() {
        return new EcrCommandBuilderImpl();
    }

    public Long getAmount() {
        return this.amount;
    }

    public Integer getCurrency() {
        return this.currency;
    }

    public int getOperation() {
        return this.operation;
    }

    public String getReceiptNum() {
        return this.receiptNum;
    }

    public String getRrn() {
        return this.rrn;
    }

    public String getMerchantId() {
        return this.merchantId;
    }

    public String getMid() {
        return this.mid;
    }

    public Integer getEcrParam() {
        return this.ecrParam;
    }

    public String getTrn() {
        return this.trn;
    }

    public String getToken() {
        return this.token;
    }

    public String getOrigTrn() {
        return this.origTrn;
    }

    public TransactionType getTransactionType() {
        return this.transactionType;
    }

    /**
     * C is the command type build produces and B is the builder's own type. Setters return B
     * through self(), so a subclass builder keeps its own type across chained calls and can add
     * setters of its own.
     */
    public static abstract class EcrCommandBuilder<C extends EcrCommand, B extends EcrCommandBuilder<C, B>> {
        private Long amount;
        private Integer currency;
        private int operation;
        private String receiptNum;
        private String rrn;
        private String merchantId;
        private String mid;
        private Integer ecrParam;
        private boolean localLogic;
        private List<String> commandsOfLocalLogic;
        private String trn;
        private String token;
        private String origTrn;
        private TransactionType transactionType;

        public EcrCommandBuilder() {
        }

        /**
         * Subclasses return this here; the base class cannot return this typed as B without a
         * cast.
         */
        protected abstract B self();

        /**
         * Each concrete builder decides which command class to create.
         */
        public abstract C build();

        public B setAmount(final Long amount) {
            this.amount = amount;
            return this.self();
        }

        public B setCurrency(final Integer currency) {
            this.currency = currency;
            return this.self();
        }

        public B setOperation(final int operation) {
            this.operation = operation;
            return this.self();
        }

        public B setReceiptNum(final String receiptNum) {
            this.receiptNum = receiptNum;
            return this.self();
        }

        public B setRrn(final String rrn) {
            this.rrn = rrn;
            return this.self();
        }

        public B setMerchantId(final String merchantId) {
            this.merchantId = merchantId;
            return this.self();
        }

        public B setMid(final String mid) {
            this.mid = mid;
            return this.self();
        }

        public B setLocalLogic(final boolean localLogic) {
            this.localLogic = localLogic;
            return this.self();
        }

        public B setCommandsOfLocalLogic(final List<String> commandsOfLocalLogic) {
            this.commandsOfLocalLogic = commandsOfLocalLogic;
            return this.self();
        }

        public B setEcrParam(final Integer ecrParam) {
            this.ecrParam = ecrParam;
            return this.self();
        }

        public B setTrn(final String trn) {
            this.trn = trn;
            return this.self();
        }

        public B setToken(final String token) {
            this.token = token;
            return this.self();
        }

        public B setOrigTrn(final String origTrn) {
            this.origTrn = origTrn;
            return this.self();
        }

        public B setTransactionType(final TransactionType transactionType) {
            this.transactionType = transactionType;
            return this.self();
        }

        @Override
        public String toString() {
            // Reads the fields directly rather than through getters, since the builder has none.
            return "EcrCommand.EcrCommandBuilder(amount=" + this.amount + ", currency=" + this.currency + ", operation=" + this.operation + ", receiptNum=" + this.receiptNum + ", rrn=" + this.rrn + ", merchantId=" + this.merchantId + ", mid=" + this.mid + ", isLocalLogic=" + this.localLogic + ", commandsOfLocalLogic=" + this.commandsOfLocalLogic + ", ecrParam=" + this.ecrParam + ", trn=" + this.trn + ", token=" + this.token + ", origTrn=" + this.origTrn + ", transactionType=" + this.transactionType + ")";
        }
    }

    /**
     * The only concrete builder in this code; it is private, so outside code reaches it only
     * through builder().
     */
    private static final class EcrCommandBuilderImpl extends EcrCommandBuilder<EcrCommand, EcrCommandBuilderImpl> {
        private EcrCommandBuilderImpl() {
        }

        protected EcrCommandBuilderImpl self() {
            return this;
        }

        /**
         * Every call creates a new EcrCommand from the builder's current values, so one builder
         * can build several commands.
         */
        public EcrCommand build() {
            return new EcrCommand(this);
        }
    }
}

/*
 * Describes a card-read request handled through local logic, carrying a list of command strings.
 * The builder collects an optional operation code and the list. The constructor stores the code,
 * defaulting to TransactionType.READ_CARD_BANK's, and keeps a reference to the caller's list.
 * toCommand sends that list with the local-logic flag.
 */
package com.sdk.common.cashbox.requests;

import com.sdk.common.messages.aria.commands.EcrCommand;
import java.util.List;
import app.cardterminal.data.TransactionType;

public class ReadCardBankRequest extends Request2 {

    private int operationCode;
    /**
     * The same List object the builder was given, not a copy, so later changes the caller makes to
     * that list show up in toCommand and toString.
     */
    private List<String> commandsOfLocalLogic;

    private static int defaultOperationCode() {
        return TransactionType.READ_CARD_BANK.getCode();
    }

    protected ReadCardBankRequest(ReadCardBankRequestBuilder<?, ?> b) {
        super(b);
        // Explicit code via the flag, else READ_CARD_BANK; the value reaches getOperationCode and
        // toString but not toCommand.
        if (b.operationCodeSet) {
            this.operationCode = b.operationCode;
        } else {
            this.operationCode = defaultOperationCode();
        }

        this.commandsOfLocalLogic = b.commandsOfLocalLogic;
    }

    public static ReadCardBankRequestBuilder<?, ?> builder() {
        return new ReadCardBankRequestBuilderImpl();
    }

    public static abstract class ReadCardBankRequestBuilder<
                    C extends ReadCardBankRequest, B extends ReadCardBankRequestBuilder<C, B>>
            extends Request2.RequestBuilder<C, B> {

        private boolean operationCodeSet;
        private int operationCode;
        private List<String> commandsOfLocalLogic;

        public B operationCode(int operationCode) {
            this.operationCode = operationCode;
            this.operationCodeSet = true;
            return self();
        }

        /**
         * Stores the reference as given; null is accepted and passed on to the command unchanged.
         */
        public B commandsOfLocalLogic(List<String> commandsOfLocalLogic) {
            this.commandsOfLocalLogic = commandsOfLocalLogic;
            return self();
        }

        protected abstract B self();

        public abstract C build();

        public String toString() {
            return "ReadCardBankRequest.ReadCardBankRequestBuilder(super="
                    + super.toString()
                    + ", operationCode$value="
                    + this.operationCode
                    + ", commandsOfLocalLogic="
                    + this.commandsOfLocalLogic
                    + ")";
        }
    }

    private static final class ReadCardBankRequestBuilderImpl
            extends ReadCardBankRequestBuilder<ReadCardBankRequest, ReadCardBankRequestBuilderImpl> {

        @Override
        protected ReadCardBankRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ReadCardBankRequest build() {
            return new ReadCardBankRequest(this);
        }
    }

    /**
     * Unlike the other requests in this package, no merchant id is set on the command.
     */
    @Override
    public EcrCommand toCommand() {
        // Amount, currency and operation code are sent as zero; only the local-logic commands matter here.
        return EcrCommand.builder()
                .setAmount(0L)
                .setCurrency(0)
                .setOperation(0)
                .setLocalLogic(true)
                .setCommandsOfLocalLogic(getCommandsOfLocalLogic())
                .build();
    }

    public String toString() {
        return "ReadCardBankRequest(operationCode="
                + this.getOperationCode()
                + ", commandsOfLocalLogic="
                + this.getCommandsOfLocalLogic()
                + ")";
    }

    public int getOperationCode() {
        return this.operationCode;
    }

    public List<String> getCommandsOfLocalLogic() {
        return this.commandsOfLocalLogic;
    }

    /**
     * Replaces the list reference used by the next toCommand call.
     */
    public void setCommandsOfLocalLogic(List<String> commandsOfLocalLogic) {
        this.commandsOfLocalLogic = commandsOfLocalLogic;
    }
}

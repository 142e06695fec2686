package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ReadCardCommandDetails;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * READ_CARD as the server sends it. Executing it reads the card as ReadCardAriaCommand does; the
 * protection commands built over it reach that read through super.execute.
 */
public class ReadCardCommand extends AriaCommand<ReadCardCommandDetails> {

    /**
     * Flow the card read belongs to, as the native reader takes it.
     */
    public enum FlowType {
        FLOW_ONLINE(0),
        FLOW_OFFLINE(1);

        private final int value;

        FlowType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ReadCardCommand() {
    }

    public ReadCardCommand(ReadCardCommand command) {
        super(command);
    }

    /**
     * Ends a run of card reads: the wake lock taken by the read is released.
     */
    public static void cleanUp(StateRouter sr) {
        sr.getPaymentLogic().getWakeLockerMediator().release();
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        return new ReadCardAriaCommand(this).execute(sr, executorContext);
    }

    @Override
    public long getTimeout() {
        return 45 * 1000;
    }

    @Override
    public AriaCommand copy() {
        return new ReadCardCommand(this);
    }

    /**
     * Implemented in native4, which ReadCardAriaCommand loads.
     */
    protected native ReadCardMessage ReadCard(Context context, long screenId, long timeout, String emvTrxType,
                                              String amount, String amountOther, String currency,
                                              boolean canICC, boolean canMagstripe, boolean canCTLS,
                                              boolean canManual, String keyDK, int flowType,
                                              boolean ignorMagstripeError, Option[] options);
}

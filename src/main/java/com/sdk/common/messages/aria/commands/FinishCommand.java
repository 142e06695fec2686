package com.sdk.common.messages.aria.commands;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.StepRequestCommandDetails;
import com.sdk.common.messages.terminal.FinishMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;

/**
 * FINISH: the end of a flow run on the terminal; the reply names the last step, and the context
 * switch adds the flow's variables before sending it online.
 */
public class FinishCommand extends AriaCommand<StepRequestCommandDetails> {

    public FinishCommand() {
    }

    public FinishCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final FinishMessage message = new FinishMessage();
        message.setLastStep(details.getStepId());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        return message;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public AriaCommand copy() {
        return new FinishCommand(this);
    }
}

package com.sdk.common.messages.aria.commands;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.LoadFlowCommandDetails;
import com.sdk.common.messages.terminal.LoadFlowMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;

/**
 * LOAD_FLOW: hands the flow it carries to the flow handling to be stored; the reply names the
 * flow and its hash.
 */
public class LoadFlowCommand extends AriaCommand<LoadFlowCommandDetails> {

    public LoadFlowCommand() {
    }

    public LoadFlowCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final LoadFlowMessage message = new LoadFlowMessage();
        message.setDetails(details);
        message.setFlowId(details.getFlowId());
        message.setFlowHash(details.getFlowHash());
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
        return new LoadFlowCommand(this);
    }
}

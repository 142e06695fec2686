package com.sdk.common.messages.aria.commands;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ExecFlowCommandDetails;
import com.sdk.common.messages.terminal.ExecFlowMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;

/**
 * EXEC_FLOW: hands the flow it carries to the flow handling, which runs it on the terminal.
 */
public class ExecFlowCommand extends AriaCommand<ExecFlowCommandDetails> {

    public ExecFlowCommand() {
    }

    public ExecFlowCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final ExecFlowMessage message = new ExecFlowMessage();
        message.setDetails(details);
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
        return new ExecFlowCommand(this);
    }
}

package com.sdk.common.messages.aria.commands;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.StepCommandDetails;
import com.sdk.common.messages.terminal.GoOnlineMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;

/**
 * GO_ONLINE: a flow step that leaves the terminal's own flow for the processing server; the
 * context switch answers the message with a new init.
 */
public class GoOnlineCommand extends AriaCommand<StepCommandDetails> {

    public GoOnlineCommand() {
    }

    public GoOnlineCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final GoOnlineMessage message = new GoOnlineMessage();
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
        return new GoOnlineCommand(this);
    }
}

/*
 * Answers an echo command with a NoOpMessage that reports success and carries the terminal serial
 * number. When details were supplied, it also carries the same command id, so the sender can match
 * the reply. No other work is done, and the timeout is fixed.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ActionsCommandDetails;
import com.sdk.common.messages.terminal.NoOpMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class CommandEchoCommand extends AriaCommand<ActionsCommandDetails> {

    public CommandEchoCommand(CommandEchoCommand command) {
        super(command);
    }

    public CommandEchoCommand() {
    }

    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext transactionContext) {
        TerminalMessage message = new NoOpMessage();
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // Details may be absent for an echo; the reply then goes out without a command id instead
        // of failing.
        if(details != null) {
            message.setCommandId(details.getCommandId());
        }
        return message;
    }

    @Override
    public long getTimeout() {
        // Evaluates to 45000.
        return 45000L;
    }

    @Override
    public AriaCommand copy() {
        return new CommandEchoCommand(this);
    }
}

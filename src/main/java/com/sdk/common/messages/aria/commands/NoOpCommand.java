/*
 * Implements a command that returns at once with ERROR_OK, echoing the command id and the terminal
 * serial number, and does no reader or UI work. It does not implement ActivityBoundCommand, so run
 * calls execute without waiting for an activity.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.AriaTimeouts;
import com.sdk.common.messages.aria.details.DefaultCommandDetails;
import com.sdk.common.messages.terminal.ExtendedTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * Команда-пустышка, ничего не делающая.
 */
public class NoOpCommand extends AriaCommand<DefaultCommandDetails> {

    @Override
    public long getTimeout() {
        // With no timeout in DETAILS, getEffectiveTimeout returns 0 for this command.
        return AriaTimeouts.NO_TIMEOUT;
    }

    /**
     * Accepts any AriaCommand and copies its common fields through the base constructor.
     */
    public NoOpCommand(AriaCommand other) {
        super(other);
    }

    public NoOpCommand() {
    }

    @Override
    public AriaCommand copy() {
        return new NoOpCommand(this);
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final TerminalMessage response = new ExtendedTerminalMessage();
        response.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        // DETAILS must not be null, or this call throws.
        response.setCommandId(details.getCommandId());
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return response;
    }
}

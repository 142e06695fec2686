/*
 * Answers a configure command with an acknowledgement only. execute always builds a
 * ConfigureMessage with the OK error code, echoes the command id from the details and adds the
 * terminal serial number, and does nothing else.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.TerminalIdCommandDetails;
import com.sdk.common.messages.terminal.ConfigureMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

/**
 * Оболочка для команды конфигурации.
 *
 */
public class ConfigureCommand extends AriaCommand<TerminalIdCommandDetails> {
    private static final long TIMEOUT = 0L;

    /**
     * Only another ConfigureCommand can be copied, and copy() supplies one by passing this.
     */
    public ConfigureCommand(ConfigureCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        TerminalMessage message = new ConfigureMessage();
        message.setErrorCode(ERROR_OK.code());
        // details is the inherited field; it must be non-null here or this call throws.
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return message;
    }

    @Override
    public AriaCommand copy() {
        return new ConfigureCommand(this);
    }

    @Override
    public long getTimeout() {
        return TIMEOUT;
    }
}

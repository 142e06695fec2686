/*
 * Base class for command processors. It stores the transaction context and context switcher given
 * by the caller, and takes the logger and terminal from their shared instances at construction. It
 * also builds a fallback error reply.
 */
package com.sdk.common.processing;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.terminal.NoOpMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class BaseCommandProcessor {

    protected final ContextSwitcher contextSwitcher;
    protected final CommandExecutorTransactionContext transactionContext;
    protected final Logger logger;
    protected final AbstractTerminal terminal;

    public BaseCommandProcessor(CommandExecutorTransactionContext trxContext, ContextSwitcher ctxSwitcher) {
        this.transactionContext = trxContext;
        this.contextSwitcher = ctxSwitcher;
        this.logger = Logger.instance();
        this.terminal = AbstractTerminal.getInstance();
    }

    /**
     * The NoOpMessage reply copies the command id from the command's details and the terminal
     * serial, and always carries the ERROR_ACTIVITY_IS_NULL code. The command and its details must
     * not be null, or this throws NullPointerException.
     */
    protected TerminalMessage createErrorMessage(AriaCommand command) {
        NoOpMessage response = new NoOpMessage();
        response.setCommandId(command.getDetails().getCommandId());
        response.setTerminalSN(terminal.getSN());
        response.setErrorCode(ErrorCode.CommonErrorCode.ERROR_ACTIVITY_IS_NULL.code());
        return response;
    }

}

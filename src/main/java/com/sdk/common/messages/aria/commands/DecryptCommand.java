/*
 * Turns a decrypt command into a DecryptMessage that asks for one variable to be set. execute
 * takes the variable name and data from the details, unwraps the name when it is delimited, and
 * attaches one SetVar that pairs the name with the data unchanged. The message always carries the
 * OK error code, the command id and the terminal serial number.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.SetVariableCommandDetails;
import com.sdk.common.messages.terminal.DecryptMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;

import app.cardterminal.data.CommandAction;

/**
 * Оболочка для команды расшифровки.
 *
 */
public class DecryptCommand extends AriaCommand<SetVariableCommandDetails> {
    /** Таймаут. */
    private static final long TIMEOUT = 5 * 60 * 1000L;

    /**
     * Конструктор.
     */
    public DecryptCommand() {}

    /**
     * Констуктор.
     *
     * @param command Команда для копирования.
     */
    public DecryptCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        TerminalMessage message = new DecryptMessage();
        message.setErrorCode(ERROR_OK.code());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        // The data is read before the name is unwrapped; only the name is changed.
        String setVariableValue = getDetails().getData();
        // The unwrapped name is written back into the details, so the details stay changed after
        // execute returns, and a later run sees the already unwrapped name.
        if (DelimiterUtils.isPercentWrapped(getDetails().getVariable()) || DelimiterUtils.isHashWrapped(getDetails().getVariable())) {
            getDetails().setVariable(DelimiterUtils.extractDelimited(getDetails().getVariable()));
        }

        message.addSetVar(new CommandAction.SetVar(getDetails().getVariable(),setVariableValue));

        return message;
    }

    @Override
    public DecryptCommand copy() {
        return new DecryptCommand(this);
    }

    @Override
    public long getTimeout() {
        return TIMEOUT;
    }

    enum DecryptErrorCode implements ErrorCode {
        DECRYPT_IS_NOT_SUCCESS(1);

        private final int code;

        DecryptErrorCode(int code) {
            this.code = code;
        }

        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_DECRYPT;
        }

        public int getValue() {
            return this.code;
        }

        public String code() {
            // The code is the module value times 1000 plus the entry's value; for a module value
            // of 7 and value 1 it is "7001".
            int i = this.getModuleCode().getValue() * 1000 + this.getValue();
            return String.valueOf(i);
        }
    }
}

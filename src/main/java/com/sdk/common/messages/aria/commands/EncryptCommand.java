/*
 * Turns an encrypt command into an EncryptMessage that asks for one variable to be set. execute
 * pairs the variable name from the details with the details' data in a single SetVar, using both
 * exactly as given. It always reports the OK error code along with the command id and the terminal
 * serial number.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.VariableCommandDetails;
import com.sdk.common.messages.terminal.EncryptMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.cardterminal.data.CommandAction;

/**
 * Оболочка для команды шифрования.
 *
 */
public class EncryptCommand extends AriaCommand<VariableCommandDetails> {
    /** Таймаут. */
    private static final long TIMEOUT = 5 * 60 * 1000L;

    /**
     * Конструктор.
     */
    public EncryptCommand() {}

    /**
     * Констуктор.
     *
     * @param command Команда для копирования.
     */
    public EncryptCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        TerminalMessage message = new EncryptMessage();
        message.setErrorCode(ERROR_OK.code());
        // details must be set before execute, since the command id, the variable and the data all
        // come from it.
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        String setVariableValue = getDetails().getData();

        // Unlike the decrypt command, the name is not unwrapped here, so a delimited name is
        // passed on with its delimiters.
        message.addSetVar(new CommandAction.SetVar(getDetails().getVariable(),setVariableValue));

        return message;
    }

    @Override
    public EncryptCommand copy() {
        return new EncryptCommand(this);
    }

    @Override
    public long getTimeout() {
        return TIMEOUT;
    }

    enum EncryptErrorCode implements ErrorCode {
        ENCRYPT_IS_NOT_SUCCESS(1);

        private final int code;

        EncryptErrorCode(int code) {
            this.code = code;
        }

        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_ENCRYPT;
        }

        public int getValue() {
            return this.code;
        }

        public String code() {
            // Same scheme as the other command codes: the module value times 1000, plus 1.
            int i = this.getModuleCode().getValue() * 1000 + this.getValue();
            return String.valueOf(i);
        }
    }
}

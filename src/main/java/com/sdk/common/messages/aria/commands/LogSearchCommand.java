/*
 * Looks up a logged transaction by a field name and value taken from the command details, then
 * returns every field stored for that transaction as set-variables. LogSaveDataDao is queried
 * twice: first to find one matching row, then to load all rows that share that row's trxId. No
 * match yields a LOG_NOT_FOUND code instead of an empty success.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.SetParamCommandDetails;
import com.sdk.common.messages.terminal.ResultTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.database.room.logtrx.LogSaveDataDao;

import java.util.List;

import app.cardterminal.data.CommandAction;
import app.cardterminal.data.LogSaveData;

public class LogSearchCommand extends AriaCommand<SetParamCommandDetails> {

    public LogSearchCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext transactionContext) {
        TerminalMessage message = new ResultTerminalMessage();
        message.setCommandId(this.details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        LogSaveDataDao logSaveDataDao = DatabaseService.getInstance().getService().logTrxDao();
        // The details reuse SetParamCommandDetails: param is the field name to search for and
        // value is the value that field must hold.
        LogSaveData match = logSaveDataDao.findByFieldNameAndValue(getDetails().getParam(), getDetails().getValue());
        if (match != null) {
            List<LogSaveData> trIds = logSaveDataDao.findAllByTrxId(match.getTrxId());
            for (LogSaveData row : trIds) {
                // Each stored field becomes a variable named with an LS_ prefix; a row with field
                // TR_ID and value 42 becomes LS_TR_ID = 42.
                message.addSetVar(new CommandAction.SetVar("LS_" + row.getFieldName(), row.getFieldValue()));
            }
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        } else {
            message.setErrorCode(LogSearchCommand.LogSearchError.LOG_NOT_FOUND.code());
        }

        return message;
    }

    @Override
    public long getTimeout() {
        // Evaluates to 300000, the same value SaveTransactionCommand uses.
        return 5 * 60 * 1000;
    }

    @Override
    public LogSearchCommand copy() {
        // Returns the concrete type, so callers get a LogSearchCommand without casting.
        return new LogSearchCommand(this);
    }

    enum LogSearchError implements ErrorCode {
        LOG_NOT_FOUND           (1);
        private final int code;

        LogSearchError(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_LOG_SEARCH;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            // With a module value M, LOG_NOT_FOUND yields M*1000 + 1 as a decimal string.
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }
}

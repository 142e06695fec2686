/*
 * Checks whether data from the command details appears in a stop list stored in the local
 * database, and answers with a StopListCheckMessage. The details choose the method: SHA256 hashes
 * the data and looks up that exact hash for the given list type, while STR_PREFIX passes the raw
 * data to the DAO's prefix lookup. The message carries the OK code unless a row is found, in which
 * case the FOUND_STOP_LIST code replaces it.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.HashDataCommandDetails;
import com.sdk.common.messages.terminal.StopListCheckMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.JsonHashUtils;
import com.sdk.common.utils.database.room.stoplist.StopListDao;

import app.util.codec.ByteUtils2;

/**
 * Оболочка для команды проверки по стоп-листу.
 *
 */
public class StopListCheckCommand extends AriaCommand<HashDataCommandDetails> {
    /** Таймаут. */
    private static final long TIMEOUT = 5 * 60 * 1000L;

    /**
     * Констуктор.
     *
     * @param command Команда для копирования.
     */
    public StopListCheckCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        TerminalMessage message = new StopListCheckMessage();
        message.setErrorCode(ERROR_OK.code());

        StopListDao stopListDao = DatabaseService.getInstance().getService().stopListDao();
        // This local shadows the inherited details field for the rest of the method.
        HashDataCommandDetails details = this.getDetails();
        boolean stopListFound = false;

        // Any other method value leaves stopListFound false, so the answer is OK; a null method
        // makes the switch throw NullPointerException.
        switch (details.getMethod()) {
            case SHA256:
                String hashData = details.getData();
                String stopListType = details.getList();
                byte[] sha256 = JsonHashUtils.sha256(hashData);
                // The digest bytes are turned into hex text before the lookup, so stored hashes
                // must use the same hex form; a null row means no match.
                stopListFound = (stopListDao.getByTypeAndHash(stopListType, ByteUtils2.toHex(sha256)) != null);
                break;

            case STR_PREFIX:
                // hashData and stopListType were declared in the SHA256 case; a switch body is one
                // scope, so they are only reassigned here.
                hashData = details.getData();
                stopListType = details.getList();

                stopListFound = (stopListDao.findByTypeAndHashPrefix(stopListType, hashData) != null);
                break;
        }

        if (stopListFound) {
            message.setErrorCode(StopListErrorCode.FOUND_STOP_LIST.code());
        }

        return message;
    }

    @Override
    public StopListCheckCommand copy() {
        return new StopListCheckCommand(this);
    }

    @Override
    public long getTimeout() {
        return TIMEOUT;
    }

    /**
     * Коды ошибок команды.
     *
     */
    enum StopListErrorCode implements ErrorCode {
        /** Стоп лист найден. */
        FOUND_STOP_LIST(1);

        /** Код ошибки. */
        private final int code;

        /**
         * Конструктор.
         *
         * @param code Код.
         */
        StopListErrorCode(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CHECK_STOP_LIST;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            // The module value times 1000, plus 1; for a module value of 4 the code is "4001".
            int c = this.getModuleCode().getValue() * 1000 + this.getValue();
            return String.valueOf(c);
        }
    }
}

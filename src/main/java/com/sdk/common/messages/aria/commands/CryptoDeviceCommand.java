/*
 * Answers a queue command with the offline log loaded from the database, wrapped in an
 * UploadOfflineLogMessage that is stamped with the command id and the terminal serial number. If
 * loading throws CryptoDeviceException, the empty message created first is returned instead. The
 * reply is marked ERROR_OK in both cases.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.QueueCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.messages.terminal.UploadOfflineLogMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class CryptoDeviceCommand extends AriaCommand<QueueCommandDetails> {

    public CryptoDeviceCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext trxContext) {
        UploadOfflineLogMessage utm = new UploadOfflineLogMessage();
        try {
            utm = UploadOfflineLogMessage.loadFromDatabase();
            utm.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        } catch (CryptoDeviceException e) {
            // the empty message is sent instead
        }
        // Set again here so that the fallback empty message, which skipped the assignment inside
        // the try, also carries ERROR_OK.
        utm.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        utm.setCommandId(details.getCommandId());
        utm.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return utm;
    }

    @Override
    public long getTimeout() {
        // 5 * 60 * 1000 = 300000 ms, five minutes.
        return 5 * 60 * 1000;
    }

    @Override
    public CryptoDeviceCommand copy() {
        return new CryptoDeviceCommand(this);
    }
}

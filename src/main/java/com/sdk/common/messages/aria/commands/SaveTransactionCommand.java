/*
 * Stores or updates the fields of one transaction record in the log table and always answers with
 * a success status. Records are keyed by their TR_ID value. A first save inserts every field from
 * the data map, while a later save for a TR_ID already present only replaces its TR_CANCELLED row.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.DataActionsCommandDetails;
import com.sdk.common.messages.terminal.StatusTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;

import app.cardterminal.data.LogSaveData;

public class SaveTransactionCommand extends AriaCommand<DataActionsCommandDetails> {

    public SaveTransactionCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext transactionContext) {
        if (this.getDetails().getData() != null) {
            String trId = "";
            try {
                // If reading the map throws, trId stays empty; that case and a missing TR_ID both
                // mean nothing is written.
                trId = this.getDetails().getData().get("TR_ID");
            } catch (Exception ignored) {
            }
            if (trId != null && !trId.isEmpty()) {
                LogSaveData trIdExist = DatabaseService.getInstance().getService().logTrxDao().findByFieldNameAndTrxId("TR_ID", trId);

                // For example, saving TR_ID 42 with five fields inserts five rows; sending TR_ID
                // 42 again with TR_CANCELLED 1 replaces only the TR_CANCELLED row for 42 and
                // leaves the other fields unchanged.
                if (trIdExist != null && trIdExist.getFieldValue() != null && !trIdExist.getFieldValue().isEmpty()) {
                    String status = this.getDetails().getData().get("TR_CANCELLED");
                    // Deleting before inserting leaves one TR_CANCELLED row for the transaction
                    // from this path; if the map has no TR_CANCELLED entry, the new row holds
                    // null.
                    DatabaseService.getInstance().getService().logTrxDao().deleteByFieldNameAndTrxId("TR_CANCELLED", trId);
                    DatabaseService.getInstance().getService().logTrxDao().insert(new LogSaveData(trId, "TR_CANCELLED", status));
                } else {
                    DatabaseService.getInstance().getService().logTrxDao().insertAll(
                            LogSaveData.fromMap(this.getDetails().getData()));
                }
            }
        }

        TerminalMessage message = new StatusTerminalMessage();
        // The reply reports success even when no data or no TR_ID was given.
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        message.setCommandId(this.details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return message;
    }

    @Override
    public long getTimeout() {
        return 5 * 60 * 1000;
    }

    @Override
    public SaveTransactionCommand copy() {
        return new SaveTransactionCommand(this);
    }
}

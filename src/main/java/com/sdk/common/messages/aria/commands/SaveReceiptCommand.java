/*
 * Stores the receipt number sent by the host in ReceiptPreferences and replies with ERROR_OK, the
 * command id and the terminal serial. BeginOfflineTrxCommand reads this stored value into its next
 * message, so the two commands share receipt numbering through these preferences.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ReceiptCommandDetails;
import com.sdk.common.messages.terminal.SimpleTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.database.preferences.recept.ReceiptPreferences;

public class SaveReceiptCommand extends AriaCommand<ReceiptCommandDetails> {

    public SaveReceiptCommand(AriaCommand ariaCommand) {
        super(ariaCommand);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        Context context = manager.getGlobalManager().getActivityManager().getContext();
        //setear el rcptno en ReceiptPreferences
        ReceiptPreferences.getInstance().setRcptNo(context, this.getDetails().getRcptNo());

        // The reply carries no data and reports ERROR_OK no matter what; the stored value is not
        // read back.
        TerminalMessage message = new SimpleTerminalMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());

        return message;
    }

    @Override
    public long getTimeout() {
        // 5 * 60 * 1000 is 300000 ms, five minutes.
        return 5 * 60 * 1000;
    }

    @Override
    public SaveReceiptCommand copy() {
        return new SaveReceiptCommand(this);
    }

}

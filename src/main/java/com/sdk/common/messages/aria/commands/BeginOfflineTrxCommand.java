/*
 * Starts an offline transaction by passing the command's type, amount, currency and dk strings to
 * a native routine, which builds the reply message. The Java side then stamps the reply with the
 * command id, the terminal serial, a fresh random transaction id and the receipt number read from
 * ReceiptPreferences. That receipt number is whatever SaveReceiptCommand last stored in the same
 * preferences. The static block loads the native4 library when the class is initialised, so the
 * native method is bound before execute can call it.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.BeginOfflineTrxCommandDetails;
import com.sdk.common.messages.terminal.BeginOfflineTrxMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.database.preferences.recept.ReceiptPreferences;

import java.util.UUID;

public class BeginOfflineTrxCommand extends AriaCommand<BeginOfflineTrxCommandDetails> {

    public BeginOfflineTrxCommand(AriaCommand ariaCommand) {
        super(ariaCommand);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        Context context = manager.getGlobalManager().getActivityManager().getContext();

        String evmTrxType = details.getEvmTrxType();
        String amt = details.getAmt();
        String curr = details.getCurr();
        String dk = details.getDk();

        BeginOfflineTrxMessage message = BeginOfflineTransaction(context, getEffectiveTimeout(), evmTrxType, amt, curr, dk);
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        //Generamos un UUID
        String uuid = UUID.randomUUID().toString();
        message.setTransactionId(uuid);

        //Obtenemos el siguiente recptNo para setear en el BeginOfflineTrxMessage
        String rcptNo = ReceiptPreferences.getInstance().getRcptNo(context);
        message.setRcptNo(rcptNo);

        // Placed after every setter, so set-vars derived from the message's fields are built from
        // the final values, including the transaction id and receipt number.
        message.addSetVars(message.getBeginOfflineTrxMessageSetVars());

        return message;
    }

    @Override
    public long getTimeout() {
        // 300000 ms is five minutes.
        return 300000;
    }

    @Override
    public BeginOfflineTrxCommand copy() {
        return new BeginOfflineTrxCommand(this);
    }

    private native BeginOfflineTrxMessage BeginOfflineTransaction(Context context, long effectiveTimeout, String evmTrxType, String amt, String curr, String dk);

    static {

        System.loadLibrary("native4");
    }

}

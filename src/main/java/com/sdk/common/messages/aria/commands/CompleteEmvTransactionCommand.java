/*
 * Completes an EMV transaction by handing the host's response fields (cid2, rc, iad, authCode,
 * scr, dk) to a native routine that builds the reply. The CID2 value in that reply is then exposed
 * as a "CID2" set-var, and the command id and terminal serial are stamped on before returning. The
 * static block loads native4 when the class is initialised, so the native method is bound before
 * it is called.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.CompleteEmvTrxCommandDetails;
import com.sdk.common.messages.terminal.CompleteEmvTransactionMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.cardterminal.data.CommandAction;

public class CompleteEmvTransactionCommand extends AriaCommand<CompleteEmvTrxCommandDetails> {

    public CompleteEmvTransactionCommand(CompleteEmvTransactionCommand emvTrxCommand) {
        super(emvTrxCommand);

    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        Context context = manager.getGlobalManager().getActivityManager().getContext();

        CompleteEmvTransactionMessage message = CompleteTransaction(context, details.getCid2(), details.getRc(), details.getIad(), details.getAuthCode(), details.getScr(), details.getDk());

        // CID2 is read back from the native result rather than from details, so the set-var
        // carries the value the native side produced.
        message.addSetVar(new CommandAction.SetVar("CID2",message.getCID2()));

        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        return message;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public AriaCommand copy() {
        return new CompleteEmvTransactionCommand(this);
    }

    private native CompleteEmvTransactionMessage CompleteTransaction(Context context, String cid2,String rc,String iad,String authCode,String scr,String dk);

    static {

        System.loadLibrary("native4");
    }

}

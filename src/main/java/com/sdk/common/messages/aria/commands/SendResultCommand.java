/*
 * Answers a command with offline transactions fetched starting from the details' from value,
 * returned in an UploadOfflineTrxMessage. The message is stamped with the command id, the terminal
 * serial number and ERROR_OK, and it echoes the same from value back.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.FinalSourceCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.messages.terminal.UploadOfflineTrxMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class SendResultCommand extends AriaCommand<FinalSourceCommandDetails> {

	public SendResultCommand(AriaCommand command) {
		super(command);
	}

	@Override
	public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext trxContext) {
		UploadOfflineTrxMessage utm;
		utm = UploadOfflineTrxMessage.fetchTransactions(getDetails().getFrom());
		utm.setCommandId(details.getCommandId());
		utm.setTerminalSN(AbstractTerminal.getInstance().getSN());
		utm.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
		utm.setFrom(details.getFrom());

		return utm;
	}

	@Override
	public long getTimeout() {
		// 5 * 60 * 1000 = 300000 ms.
		return 5 * 60 * 1000;
	}

	@Override
	public SendResultCommand copy() {
		return new SendResultCommand(this);
	}
}

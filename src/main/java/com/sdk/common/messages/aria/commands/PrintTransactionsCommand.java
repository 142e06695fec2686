/*
 * Prints the stored transaction log through the PrintCommand path and answers with an
 * EmptyMessage. execute builds text from every logged record and sets it as the details' receipt,
 * so the parent's renderReceipt returns it instead of a template. It then runs the parent's
 * execute and copies that result's error code into the reply.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.EmptyMessage;
import com.sdk.common.messages.terminal.PrintMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.services.DatabaseService;

import app.cardterminal.data.LogSaveData;

import java.util.List;

public class PrintTransactionsCommand extends PrintCommand {
	
	public PrintTransactionsCommand(PrintCommand printCommand) {
		super( printCommand );
	}

	/**
	 * Records come in the order the DAO returns them. A separator block is written each time a
	 * non-null trxId differs from the last one seen, and records with a null trxId never start
	 * one. Four CRLFs close the text.
	 */
	private String buildTransactionLines() {
		DatabaseService service = DatabaseService.getInstance();
		List<LogSaveData> lst = service.getService().logTrxDao().getAll();
		StringBuilder builder = new StringBuilder();
		String curId = "";
		for ( LogSaveData item : lst ) {
			if ( item.getTrxId() != null ) {
				if ( !curId.equals( item.getTrxId() ) ) {
					curId = item.getTrxId();
					builder.append( "\r\n" ).append( "           **********           " ).append( "\r\n" );
				}
			}
			String value = item.getFieldName() + ": " + item.getFieldValue();
			int lineSize = 32;
			// Values over 32 characters are split into 32-character pieces, so a 70-character value
			// gives lines of 32, 32 and 6.
			if ( value.length() <= lineSize ) {
				builder.append( value ).append( "\r\n" );
			} else {
				for ( int start = 0; start < value.length(); start += lineSize ) {
					String part = value.substring( start, Math.min( start + lineSize, value.length() ) );
					builder.append( part ).append( "\r\n" );
				}
			}
		}
		builder.append( "\r\n\r\n\r\n\r\n" );
		return builder.toString();
	}

	@Override
	public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext commandExecutorTransactionContext) {
		getDetails().setReceipt( buildTransactionLines() );
		// The cast holds because PrintCommand.execute builds and returns a PrintMessage.
		PrintMessage printMessage = (PrintMessage) super.execute(router, commandExecutorTransactionContext );
		EmptyMessage endOfflineMessage = new EmptyMessage();
		endOfflineMessage.setCommandId( details.getCommandId() );
		endOfflineMessage.setTerminalSN( AbstractTerminal.getInstance().getSN() );
        endOfflineMessage.setErrorCode( printMessage.getErrorCode() );
		return endOfflineMessage;
	}

	@Override
	public PrintTransactionsCommand copy() {
		return new PrintTransactionsCommand( this );
	}

	@Override
	public long getTimeout() {
		return 300000;
	}
}

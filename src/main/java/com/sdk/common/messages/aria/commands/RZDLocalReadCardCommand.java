/*
 * Reads a card through the native ReadCard method and wraps its result in a LocalReadCardMessage.
 * When a PAN is present, the hex SHA-256 of it is added. The message is then stamped with the
 * command id and the terminal serial number. A wake lock is acquired before the read. Errors are
 * forwarded to the card reader mediator, but the message is returned either way. The stored form
 * result is cleared last.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import app.util.codec.ByteUtils2;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ResetCommandDetails;
import com.sdk.common.messages.terminal.LocalReadCardMessage;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.JsonHashUtils;

public class RZDLocalReadCardCommand extends AriaCommand<ResetCommandDetails>
		implements ActivityBoundCommand {

	static {
		// Runs once when the class is first loaded and binds the native ReadCard implementation
		// used by execute.
		System.loadLibrary("native4");
	}

	public RZDLocalReadCardCommand(RZDLocalReadCardCommand command) {
		super(command);
	}

	public RZDLocalReadCardCommand() {
	}

	/**
	 * Always -1; the value is passed unchanged as ReadCard's slot index.
	 */
	private int getSlotIndex() {
		return -1;
	}

	@Override
	public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext trxContext) {
		Context context = stateRouter.getGlobalManager().getActivityManager().getContext();
		stateRouter.getPaymentLogic().getWakeLockerMediator().acquire();

		// The remaining part of this command's time budget is handed to the native reader;
		// getTimeout below gives 45000 ms.
		long timeout = getRemainingTimeout();
		String sn = AbstractTerminal.getInstance().getSN();
		LocalReadCardMessage m;
		int slotIndex = getSlotIndex();

		// Arguments follow ReadCard's parameter order; the ticket_type slot receives the offline
		// flow's value, and both previousData and options are passed as null.
		m = new LocalReadCardMessage(ReadCard(context,
				slotIndex,
				timeout,
				String.valueOf(103),
				"",
				"",
				"",
				true,
				true,
				true,
				true,
				null,
				ReadCardCommand.FlowType.FLOW_OFFLINE.getValue(),
				true,
				null)
		);

		// The hash is set only when a PAN came back, so a failed or PAN-less read leaves it unset.
		if (m.getPan() != null) {
			m.setPanHash(ByteUtils2.toHex(JsonHashUtils.sha256(m.getPan())));
		}
		m.setCommandId(details.getCommandId());
		m.setTerminalSN(sn);
		m.addSetVars(m.getSetVars());

		// An error is reported to the mediator, and the message carrying that error code is still
		// returned to the caller.
		if (m.hasError()) {
			stateRouter.getPaymentLogic().getCardReaderMediator().onCardReaderError(m.getErrorCode());
		}

		// Runs on both success and error paths, clearing the form result before returning.
		stateRouter.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);

		return m;
	}

	@Override
	public long getTimeout() {
		return  45_000;
	}

	@Override
	public AriaCommand copy() {
		return new RZDLocalReadCardCommand(this);
	}

	/**
	 * Implemented in the native library loaded by the static block; its returned ReadCardMessage
	 * is what execute wraps.
	 */
	protected native ReadCardMessage ReadCard(Context context, long slotIndex,
												   long timeout, String param,String param1, String param2,
												   String prompt, boolean param4,
												   boolean param6, boolean param7, boolean param9,
												   String previousData,
												   long ticket_type,
												   boolean cert_expire, Option[] options);
}

/*
 * Starts a firmware download with the file, hash and a numeric id parsed from the details' size
 * field, then replies with a SuccessMessage whose error code reports the outcome. The downloader
 * status read before the download wins when it is non-null; otherwise the status read after is
 * used. A SUCCESS status is replaced by the terminal's install state. The nested enum defines
 * download outcome codes in the software-upgrade module.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.FirmwareDownloader;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.UpdateSWCommandDetails;
import com.sdk.common.messages.terminal.SuccessMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class UpdateSoftwareCommand extends AriaCommand<UpdateSWCommandDetails> {

	public UpdateSoftwareCommand(UpdateSoftwareCommand command) {
		super(command);
	}

	/**
	 * Any parse failure, including a null or non-numeric size, yields 0 rather than an exception.
	 */
	private long parseSoftwareId() {
		long id = 0;
		try {
			id = Long.parseLong(details.getSize());
		} catch (Exception e) {
			//nop
		}
		return id;
	}

	@Override
	public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext trxContext) {
		Context context = stateRouter.getGlobalManager().getActivityManager().getContext();
		SuccessMessage succMsg = new SuccessMessage();
		succMsg.setCommandId(details.getCommandId());
		succMsg.setTerminalSN(AbstractTerminal.getInstance().getSN());

		// Captured before download starts; a non-null value here takes precedence over the status
		// read afterwards.
		ErrorCode errorCode = FirmwareDownloader.getInstance().getStatus();
		FirmwareDownloader.getInstance().download(context, details.getFile(), details.getHash(),
				parseSoftwareId());

		if (errorCode == null) {
			errorCode = FirmwareDownloader.getInstance().getStatus();
		}

		// Compared by identity, so only the SUCCESS constant triggers the install-state lookup,
		// not DOWNLOAD_IN_QUEUE or ERROR_DOWNLOAD_RESTARTED, which share value 0.
		if (errorCode == UpdateSwErrorCode.SUCCESS) {
			errorCode = AbstractTerminal.getInstance().getInstallState();
		}

		succMsg.setErrorCode(errorCode.code());
		return succMsg;
	}

	@Override
	public long getTimeout() {
		return 0;
	}

	@Override
	public AriaCommand copy() {
		return new UpdateSoftwareCommand(this);
	}

	/**
	 * SUCCESS, DOWNLOAD_IN_QUEUE and ERROR_DOWNLOAD_RESTARTED all have value 0, so a numeric value
	 * does not identify a single constant.
	 */
	public enum UpdateSwErrorCode implements ErrorCode {
		SUCCESS(0),
		DOWNLOAD_IN_QUEUE(0),
		DOWNLOAD_IN_QUEUE_BUT_NOT_START(1),
		DOWNLOAD_IN_PROGRESS(2),
		ERROR_DOWNLOADED_INCORRECT_HASH(100),
		ERROR_DOWNLOADED_INCORRECT_FILE(101),
		ERROR_DOWNLOAD_RESTARTED(0);

		private final int code;

		UpdateSwErrorCode(int code) {
			this.code = code;
		}


		/**
		 * Returns the first constant in declaration order with that value, so 0 always yields
		 * SUCCESS; an unknown value yields null.
		 */
		static UpdateSwErrorCode lookup(int code) {
			for (UpdateSwErrorCode e: values()) {
				if (e.getValue() == code) {
					return e;
				}
			}
			return null;
		}

		@Override public ModuleCode getModuleCode() {
			return ModuleCode.MODULE_UPGRADE_SW;
		}

		@Override public int getValue() {
			return code;
		}

		@Override public String code() {
			// Module value times 1000 plus the own value; if the module value were 7,
			// ERROR_DOWNLOADED_INCORRECT_HASH would give "7100".
			return String.valueOf((getModuleCode().getValue() * 1000) + getValue());
		}
	}
}

/*
 * Sets the terminal's date and time from the command's date and time strings through
 * AbstractTerminal and replies with an empty message marked ERROR_OK. The ids are set before the
 * clock change, and the success code is written only after setDateTime returns; if it throws, the
 * exception leaves this method and no reply is returned.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.DateTimeCommandDetails;
import com.sdk.common.messages.terminal.EmptyTerminalMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

public class SetClockCommand extends AriaCommand<DateTimeCommandDetails>{


    public SetClockCommand(SetClockCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        Context context = manager.getGlobalManager().getActivityManager().getContext();

        TerminalMessage message = new EmptyTerminalMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        AbstractTerminal.getInstance().setDateTime(context, details.getDate(), details.getTime());
        // Success is reported without reading the clock back.
        message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        return message;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public AriaCommand copy() {
        return new SetClockCommand(this);
    }
}

package com.sdk.common.messages.aria.commands;

import com.sdk.common.ui.FormResult;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.CommandMarker;
import com.sdk.common.messages.aria.details.IdleCommandDetails;
import com.sdk.common.messages.terminal.IdleMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;

/**
 * IDLE: the terminal waits for the cashier. On the application's own screen it shows the idle
 * form until a result is set (an ECR command sets it) or the timeout passes; the ECR processor
 * fills the operation into the idle message.
 */
public class IdleCommand extends AriaCommand<IdleCommandDetails> implements ActivityBoundCommand, CommandMarker {

    public IdleCommand() {
    }

    public IdleCommand(AriaCommand command) {
        super(command);
    }

    /**
     * The reply to this command before anything is filled in: command id and serial number.
     */
    public IdleMessage getIdleMessage() {
        final IdleMessage message = new IdleMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return message;
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final IdleMessage message = getIdleMessage();
        final long timeout = getEffectiveTimeout();
        final FormResult formResult = sr.getPaymentLogic().getTerminalFragmentLogic()
                .showFormWithResult(Integer.parseInt(details.getFormId()), details.getOptions(),
                        timeout == 0 ? Long.MAX_VALUE : timeout);
        if (formResult == null || formResult.isExpiredTimeout()) {
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code());
        } else {
            message.setErrorCode(formResult.getErrorCode());
        }
        return message;
    }

    @Override
    public long getTimeout() {
        return 0;
    }

    @Override
    public AriaCommand copy() {
        return new IdleCommand(this);
    }
}

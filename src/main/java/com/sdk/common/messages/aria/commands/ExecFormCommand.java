package com.sdk.common.messages.aria.commands;

import com.sdk.common.ui.FormResult;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ShowFormCommandDetails;
import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * EXEC_FORM: shows the form of FORM_ID with its options and answers with what the user entered.
 */
public class ExecFormCommand extends AriaCommand<ShowFormCommandDetails> implements ActivityBoundCommand {

    private static final String FLAG_TRUE = "1";

    public ExecFormCommand() {
    }

    public ExecFormCommand(AriaCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        final ExecFormMessage message = new ExecFormMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        final FormResult formResult = sr.getPaymentLogic().getTerminalFragmentLogic()
                .showFormWithResult(Integer.parseInt(details.getFormId()), details.getOptions(),
                        getEffectiveTimeout());

        if (formResult == null || formResult.isExpiredTimeout()) {
            message.setErrorCode(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code());
            return message;
        }
        final ExecFormMessage.ExecFormResult result = new ExecFormMessage.ExecFormResult();
        result.setResultId(formResult.getIdControl());
        result.setResultValue(formResult.getValue());
        result.setResultSecure(formResult.isSecure() ? FLAG_TRUE : "0");
        final List<ExecFormMessage.ExecFormResult> results = new ArrayList<>();
        results.add(result);
        message.setResults(results);
        message.setErrorCode(formResult.getErrorCode());
        return message;
    }

    @Override
    public long getTimeout() {
        return 5 * 60 * 1000;
    }

    @Override
    public AriaCommand copy() {
        return new ExecFormCommand(this);
    }
}

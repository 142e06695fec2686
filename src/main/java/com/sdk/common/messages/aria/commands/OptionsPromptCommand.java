/*
 * Shows a choice dialog on the terminal, picked by the error code in the command details, and
 * acknowledges the command straight away. execute takes the wake lock, builds an ack carrying
 * ERROR_OK, and then picks one of three cases: on success dialog 115 with two options, on user
 * cancel no dialog, and otherwise dialog 106 with three options. createOption builds each option
 * and reads the option id fields that execute has just reassigned, so the values at call time
 * decide the control type and whether the PAN is filled in. The dialog is shown only when the
 * effective timeout is positive.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.OptionsCommand;
import com.sdk.common.messages.aria.details.FlowEcrErrorResultCommandDetails;
import com.sdk.common.messages.terminal.TerminalAckMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;
import java.util.List;

public class OptionsPromptCommand extends AriaCommand<FlowEcrErrorResultCommandDetails> implements OptionsCommand, ActivityBoundCommand {

    /**
     * Mutable per-instance ids that createOption compares against; execute rewrites them before
     * each use, so they are shared state between the two methods.
     */
    private int optionIdOne = 1;
    private int optionIdTwo = 2;
    private int optionIdThree = 3;

    public OptionsPromptCommand(OptionsPromptCommand command) {
        super(command);
    }

    public OptionsPromptCommand() {}

    /**
     * The control id is the id as text, and ids other than optionIdThree get type STATIC. The
     * single param "1" holds the ECR PAN when the id equals optionIdOne or optionIdTwo, and ""
     * otherwise; for example id 3 gives control id "3", no type and an empty value.
     */
    private Option createOption(final int optionId) {
        // The double-brace initialisers are anonymous subclasses that capture this command, which
        // is how they can read details.
        Option option = new Option() {{
            setControlId(String.valueOf(optionId));
            if (optionId != optionIdThree) {
                setControlType("STATIC");
            }
        }};
        List<Option.Params> optionParamsList = new ArrayList<>();
        Option.Params cardNumberParam = new Option.Params() {{
            String customerCardNo = "";
            setParamId("1");
            if (optionId == optionIdOne) {
                customerCardNo = details.getEcr().getPan();
            } else if (optionId == optionIdTwo) {
                customerCardNo = details.getEcr().getPan();
            }
            setValue(customerCardNo);
        }};
        optionParamsList.add(cardNumberParam);
        option.setParams(optionParamsList);
        return option;
    }

    @Override
    public TerminalMessage execute(StateRouter router, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        router.getPaymentLogic().getWakeLockerMediator().acquire();
        TerminalAckMessage terminalMessage = new TerminalAckMessage();
        terminalMessage.setCommandId(this.details.getCommandId());
        terminalMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        terminalMessage.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());
        int showedDialogId = 0;
        boolean cancelled = false;
        List<Option> optionsList = null;
        // equals is called on the details' error code, so that code must be non-null here.
        if (this.details.getErrorCode().equals(ErrorCode.CommonErrorCode.ERROR_OK.code())) {
            showedDialogId = 115;
            // Setting optionIdTwo to 1 gives the first option control id "1" with the PAN. The
            // field keeps 1 afterwards until the last branch resets it to 2.
            optionIdTwo = 1;
            optionIdThree = 3;
            optionsList = new ArrayList<Option>() {{
                add(createOption(optionIdTwo));
                add(createOption(optionIdThree));
            }};
        } else if (this.details.getErrorCode().equals(ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code())) {
            // Cancel leaves optionsList null and shows nothing, but the ack still reports
            // ERROR_OK.
            cancelled = true;
        } else {
            showedDialogId = 106;
            optionIdOne = 1;
            optionIdTwo = 2;
            optionIdThree = 3;
            optionsList = new ArrayList<Option>() {{
                add(createOption(optionIdOne));
                add(createOption(optionIdTwo));
                add(createOption(optionIdThree));
            }};
        }
        long timeout = getEffectiveTimeout();
        if ( !cancelled ) {
            if ( timeout > 0 ) {
                router.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(showedDialogId, optionsList, timeout);
            }
        }
        return terminalMessage;
    }

  @Override
  public AriaCommand copy() {
    return new OptionsPromptCommand(this);
  }

    @Override
	public long getTimeout() {
      return 1500;
	}
}

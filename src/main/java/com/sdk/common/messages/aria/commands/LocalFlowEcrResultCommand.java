/*
 * Ends a local read-card flow. It releases the wake lock, acknowledges the command with ERROR_OK,
 * and picks a result form from the error code in DETAILS. On success it shows two options, on any
 * other error except user cancel it shows three, and on user cancel it shows no form. The option
 * ids live in mutable fields that execute reassigns before calling buildOption, which reads them
 * back.
 */
package com.sdk.common.messages.aria.commands;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.AriaTimeouts;
import com.sdk.common.messages.aria.common.OptionsCommand;
import com.sdk.common.messages.aria.details.LocalFlowEcrResultCommandDetails;
import com.sdk.common.messages.terminal.TerminalAckMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;
import java.util.List;

public class LocalFlowEcrResultCommand extends AriaCommand<LocalFlowEcrResultCommandDetails> implements OptionsCommand, ActivityBoundCommand {

    @Override
    public long getTimeout() {
        return AriaTimeouts.TIMEOUT_1500_MS;
    }



    /**
     * buildOption compares against these values. Each execute branch resets them just before
     * building its options.
     */
    private int optionOneId = 1;
    private int optionTwoId = 2;
    private int optionThreeId = 3;

    public LocalFlowEcrResultCommand(LocalFlowEcrResultCommand other) {
        super(other);
    }

    public LocalFlowEcrResultCommand() {
    }

    @Override
    public AriaCommand copy() {
        return new LocalFlowEcrResultCommand(this);
    }

    /**
     * The control id is the given id, and the control type is STATIC unless the id equals
     * optionThreeId. There is one param with id "1", whose value is the ECR PAN when the id equals
     * optionOneId or optionTwoId and empty otherwise. For example, in the success branch
     * optionTwoId is 1, which gives option "1" as STATIC with the PAN and option "3" with no type
     * and an empty value.
     */
    private Option buildOption(final int id) {
        Option option = new Option() {
            {
                setControlId(String.valueOf(id));
                if (id != optionThreeId) {
                    setControlType("STATIC");
                }
            }
        };

        List<Option.Params> params = new ArrayList<>();
        params.add(new Option.Params() {
            {
                String value = "";
                setParamId("1");
                if (id == optionOneId) {
                    value = details.getEcr().getPan();
                } else if (id == optionTwoId) {
                    value = details.getEcr().getPan();
                }
                setValue(value);
            }
        });
        option.setParams(params);
        return option;
    }

    @Override
    public TerminalMessage execute(StateRouter sr, CommandExecutorTransactionContext executorContext) {
        // Releases the wake lock that BankLocalReadCardCommand acquires.
        sr.getPaymentLogic().getWakeLockerMediator().release();
        final TerminalMessage response = new TerminalAckMessage();
        response.setCommandId(details.getCommandId());
        response.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // The ack is ERROR_OK whatever error code DETAILS carries; that code only picks the form.
        response.setErrorCode(ErrorCode.CommonErrorCode.ERROR_OK.code());

        int formId = 0;
        List<Option> options = null;
        boolean isErrorSuccess = false;

        // DETAILS must carry a non-null error code, or this call throws.
        if (details.getErrorCode().equals(ErrorCode.CommonErrorCode.ERROR_OK.code())) {
            formId = 115;
            optionTwoId = 1;
            optionThreeId = 3;
            options = new ArrayList<Option>() {
                {
                    add(buildOption(optionTwoId));
                    add(buildOption(optionThreeId));
                }
            };
        } else if (details.getErrorCode().equals(ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code())) {
            // On user cancel no form is shown and only the ack is returned.
            isErrorSuccess = true;
        } else {
            formId = 106;
            optionOneId = 1;
            optionTwoId = 2;
            optionThreeId = 3;
            options = new ArrayList<Option>() {
                {
                    add(buildOption(optionOneId));
                    add(buildOption(optionTwoId));
                    add(buildOption(optionThreeId));
                }
            };
        }

        long timeout = getEffectiveTimeout();

            // A timeout of 0 or less, such as a DETAILS timeout of "0", skips the form entirely.
            // The default is 1500 ms.
            if (!isErrorSuccess && timeout > 0) {
                sr.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(formId, options, timeout);
            }

        return response;
    }
}

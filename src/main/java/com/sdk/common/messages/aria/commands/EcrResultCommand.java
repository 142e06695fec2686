/*
 * Shows the final result screen for an ECR operation and acknowledges the command with an
 * EcrResultMessage. execute takes a wake lock, fills the message, then picks a form from the
 * result code in the details. Success gets form 115 with two options, other errors get form 106
 * with three options, and a user cancel gets no form. The option-id fields and longTimeout are
 * instance state that execute sets and that buildOption and getTimeout read, so execute must set
 * them before it builds options or asks for the delay.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;
import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.OptionsCommand;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.details.EcrResultCommandDetails;
import com.sdk.common.messages.terminal.EcrResultMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;

/**
 * Оболочка для команды результата ECR.
 *
 */
public class EcrResultCommand extends AriaCommand<EcrResultCommandDetails> implements OptionsCommand, ActivityBoundCommand {
    public static final String ZERO = "0";

    private int firstOptionId = 1;
    private int secondOptionId = 2;
    private int thirdOptionId = 3;

    private boolean longTimeout;

    /**
     * Builds one option as an anonymous subclass whose initializer runs at construction, comparing
     * optionId with the id fields as they stand at call time. Ids other than thirdOptionId get
     * control type STATIC. The first two ids take their single param value from the response-code
     * description in the details, and the third gets an empty string.
     */
    private Option buildOption(int optionId) {
        Option option = new Option() {
            {
                setControlId(String.valueOf(optionId));
                if (optionId != thirdOptionId) {
                    setControlType("STATIC");
                }
            }
        };

        final ArrayList<Option.Params> params = new ArrayList<>();
        params.add(new Option.Params() {
            {
                final String value;
                setParamId("1");
                if (optionId == firstOptionId) {
                    value = details.getEcr().getRespCodeDesc();
                } else if (optionId == secondOptionId) {
                    value = details.getEcr().getRespCodeDesc();
                } else {
                    value = "";
                };
                setValue(value);
            }
        });
        option.setParams(params);
        return option;
    }

    /**
     * Констуктор.
     *
     * @param command Команда для копирования.
     */
    public EcrResultCommand(EcrResultCommand command) {
        super(command);
    }

    public EcrResultCommand() {
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext transactionContext) {
        // The wake lock is taken before the null check, so it is held even when execution stops
        // there.
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquire();
        TerminalMessage message = new EcrResultMessage();
        if (details != null) {
            message.setCommandId(details.getCommandId());
        }
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        // OK is set first and replaced only when the details or their error code are missing; a
        // failing result code in the details still leaves OK on the message.
        message.setErrorCode(ERROR_OK.code());
        if (details == null || details.getErrorCode() == null) {
            message.setErrorCode(EcrResultErrorCode.ERROR_CODE_IS_NULL.code());
            return message;
        }

        // Показать форму в зависимости от результата

        ArrayList<Option> options = null;
        int formId = 0;

        boolean userCancelled = false;
        if (details.getErrorCode().equals(ERROR_OK.code())) {
            // При успешном результате - финальный экран с заданными параметрами
            formId = 115;
            // firstOptionId is left as it was, which is 1 in every assignment here. With ids 1 and
            // 3, the options are id 1 carrying the description and id 3 carrying an empty value
            // and no STATIC type.
            secondOptionId = 1;
            thirdOptionId = 3;

            options = new ArrayList<Option>() {
                {
                    add(buildOption(secondOptionId));
                    add(buildOption(thirdOptionId));
                }
            };
            // Short timeout: getTimeout then returns 1500.
            longTimeout = false;
        } else {
            formId = 106;

            if (details.getErrorCode().equals(ERROR_USER_CANCELLED.code())) {
                // A cancelled result leaves options null and longTimeout unchanged, and the form
                // call below is skipped.
                userCancelled = true;
            } else {
                firstOptionId = 1;
                secondOptionId = 2;
                thirdOptionId = 3;
                options = new ArrayList<Option>() {
                    {
                        add(buildOption(firstOptionId));
                        add(buildOption(secondOptionId));
                        add(buildOption(thirdOptionId));
                    }
                };
                // Long timeout: getTimeout then returns 10000.
                longTimeout = true;
            }
        }

        // Computed after the branches above have set longTimeout; a delay of zero or less skips
        // the form.
        final long delay = getEffectiveTimeout();
        if (!userCancelled && delay > 0) {
            stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(formId, options, delay);
        }
        return message;
    }

    @Override
    public AriaCommand copy() {
        return new EcrResultCommand(this);
    }

    @Override
    public long getTimeout() {
        return longTimeout ? 10000 : 1500;
    }

    enum EcrResultErrorCode implements ErrorCode {
        ERROR_CODE_IS_NULL(1);

        private final int code;

        EcrResultErrorCode(int code) {
            this.code = code;
        }

        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_ECR_RESULT;
        }

        public int getValue() {
            return this.code;
        }

        public String code() {
            int i = this.getModuleCode().getValue() * 1000 + this.getValue();
            return String.valueOf(i);
        }
    }
}

/*
 * Finishes a transaction on the terminal. execute calls setScreenLock(true) and holds a wake lock,
 * then shows a result form chosen from the error code in the details, unless the details are
 * missing or marked silent. Success shows form 115 after the customer-screen success display. A
 * Tap2Phone-required code on a Tap2Phone build runs certificate onboarding, a user cancel shows
 * nothing, and any other code shows form 106 with three options. Option ids and longTimeout are
 * instance fields that execute sets before buildOption and getTimeout read them, and execute
 * returns null on every path.
 */
package com.sdk.common.messages.aria.commands;

import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_OK;
import static com.torrovik.common.ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.AppConfig;
import com.sdk.common.entities.Option;
import com.sdk.common.keystore.RklException;
import com.sdk.common.rkl.onboarding.tap2phone.AbstractTap2PhoneOnboarding;
import com.sdk.common.rkl.onboarding.tap2phone.FullTap2PhoneOnboarding;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.common.OptionsCommand;
import com.sdk.common.messages.aria.details.EndTrxCommandDetails;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;

/**
 * Оболочка для команды завершения транзакции.
 */
public class EndTrxCommand extends AriaCommand<EndTrxCommandDetails> implements OptionsCommand, ActivityBoundCommand {
    public static final String OK_CODE = "0";
    public static final String MODULE_CODE_2000 = "2000";
    /**
     * Concatenation gives "2000001".
     */
    public static final String ONBOARDING_CODE = MODULE_CODE_2000 + "001";
    public static final String TAP2PHONE_REQUIRED_CODE = "3000001";

    private int firstOptionId = 1;
    private int secondOptionId = 2;
    private int thirdOptionId = 3;

    private boolean longTimeout;

    /**
     * For the first id the param value is the error code from the details, for the second the
     * error message, and otherwise an empty string; ids other than thirdOptionId are STATIC. The
     * comparisons use the id fields as they stand at call time.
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
                    value = details.getErrCode();
                } else if (optionId == secondOptionId) {
                    value = details.getErrMessage();
                } else {
                    value = "";
                }
                setValue(value);
            }
        });
        option.setParams(params);
        return option;
    }

    public EndTrxCommand() {
    }

    public EndTrxCommand(EndTrxCommand command) {
        super(command);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext context) {
        // Screen capture is allowed again and the wake lock is taken before the checks below, so both
        // happen even when execution stops early.
        stateRouter.getGlobalManager().getActivityManager().setScreenLock(true);
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquire();
        // Fetched before the early returns, although only the Tap2Phone branch uses it.
        Context ctx = stateRouter.getGlobalManager().getActivityManager().getContext();

        // Показать форму в зависимости от результата
        if (details == null || details.getErrCode() == null) {
            return null;
        }

        // Any non-null silent value, whatever it holds, suppresses the form.
        if (details.getSilent() != null) {
            return null;
        }

        ArrayList<Option> options = null;
        int formId = 0;

        boolean userCancelled = false;
        if (details.getErrCode().equals(ERROR_OK.code())) {
            // При успешном результате - финальный экран с заданными параметрами
            AbstractTerminal.getInstance().getCustomerScreen().displaySuccess();
            formId = 115;
            // Swapping the first two ids makes buildOption(1) match secondOptionId, so option 1
            // shows the error message and option 3 an empty value.
            firstOptionId = 2;
            secondOptionId = 1;
            thirdOptionId = 3;

            options = new ArrayList<Option>() {
                {
                    add(buildOption(secondOptionId));
                    add(buildOption(thirdOptionId));
                }
            };
            longTimeout = false;
        } else if (details.getErrCode().equals(TAP2PHONE_REQUIRED_CODE) && AppConfig.isTap2Phone()) {
            AbstractTap2PhoneOnboarding onboardingHandler = new FullTap2PhoneOnboarding(null);
            longTimeout = false;
            try {
                // If onStart throws, loadStoredCertificates is skipped.
                onboardingHandler.onStart();
                onboardingHandler.loadStoredCertificates(ctx);
            } catch (RklException e) {
                // An RklException from either step is printed, and the failure form is shown.
                e.printStackTrace();
                formId = 106;
                options = errorOptions();
            }
            // When onboarding succeeds, this branch leaves formId at 0 and options null. Both are
            // still passed to showFormWithResult when the delay is positive.
        } else {
            formId = 106;

            // A cancel leaves options null and keeps longTimeout from any earlier run; the form
            // call below is skipped.
            if (details.getErrCode().equals(ERROR_USER_CANCELLED.code())) {
                userCancelled = true;
            } else {
                options = errorOptions();
            }
        }

        // Computed after the branch taken has settled longTimeout; zero or less means no form.
        final long delay = getEffectiveTimeout();
        if (!userCancelled && delay > 0) {
            stateRouter.getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(formId, options, delay);
        }
        return null;
    }

    /** The error form's three options; the long timeout applies while it is shown. */
    private ArrayList<Option> errorOptions() {
        // The ids are reset here because the success branch swaps them on this instance. With 1, 2
        // and 3, the options carry the error code, the error message and an empty value.
        firstOptionId = 1;
        secondOptionId = 2;
        thirdOptionId = 3;
        longTimeout = true;
        return new ArrayList<Option>() {
            {
                add(buildOption(firstOptionId));
                add(buildOption(secondOptionId));
                add(buildOption(thirdOptionId));
            }
        };
    }

    @Override
    public AriaCommand copy() {
        return new EndTrxCommand(this);
    }

    @Override
    public long getTimeout() {
        // 10000 after the error form was chosen, and 1500 otherwise, including before the first
        // execute.
        return longTimeout ? 10000 : 1500;
    }
}

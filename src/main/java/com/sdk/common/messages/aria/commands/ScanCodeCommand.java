/*
 * Shows a scan form through the payment logic's terminal fragment and turns its result into a
 * ScanCodeMessage. An optional host message goes to the form as a single option. A non-empty form
 * value is Base64-encoded into the reply with the form's error code, while a null result, a null
 * value or an empty value gives SCAN_CODE_ERROR. The secure flag from the details is copied in
 * every case. ScanCodeError builds its code string from the module number and its own value.
 */
package com.sdk.common.messages.aria.commands;

import android.util.Base64;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.common.ActivityBoundCommand;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.messages.aria.details.ScanCodeCommandDetails;
import com.sdk.common.messages.terminal.ScanCodeMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.FormResult;

import java.util.ArrayList;
import java.util.List;

public class ScanCodeCommand extends AriaCommand<ScanCodeCommandDetails> implements ActivityBoundCommand {

    public ScanCodeCommand(AriaCommand ariaCommand) {
        super(ariaCommand);
    }

    @Override
    public TerminalMessage execute(StateRouter manager, CommandExecutorTransactionContext transactionContext) {

        ScanCodeMessage message = new ScanCodeMessage();
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());

        List<Option> options = new ArrayList<>();

        // Without a host message no option is built and the form gets an empty list.
        if(details.getMessage() != null) {
            int allowEditParameterId = 2;
            // The anonymous Params subclass sets its id and value in an instance initialiser, and
            // the same id string also serves as the option's control id.
            options.add(createOption(String.valueOf(allowEditParameterId), new Option.Params(){{
                setParamId(String.valueOf(allowEditParameterId));
                setValue(details.getMessage());
            }}));
        }

        // The assignment inside the condition fetches and tests the result in one step; if any of
        // the three checks fails, control falls to the else branch.
        FormResult formResult;
        if ((formResult = manager.getPaymentLogic().getTerminalFragmentLogic()
                .showFormWithResult(180, options, 60000)) != null &&
                formResult.getValue() != null &&
                !formResult.getValue().isEmpty()) {
            // Encoded from the string's default-charset bytes; the form's own error code is kept
            // only on this path.
            message.setData(Base64.encodeToString(formResult.getValue().getBytes(), 10));
            message.setErrorCode(formResult.getErrorCode());
        }
        else {
            message.setErrorCode(ScanCodeError.SCAN_CODE_ERROR.code());
        }
        message.setSecure(details.getSecure());
        return message;
    }

    /**
     * Wraps a single Params in a new one-element list, built as an anonymous ArrayList subclass.
     */
    private static Option createOption(String controlId, Option.Params param){
        Option option = new Option();
        option.setControlId(controlId);
        option.setParams(new ArrayList<Option.Params>(){{ add(param); }});
        return option;
    }

    @Override
    public long getTimeout() {
        return 5 * 60 * 1000;
    }

    @Override
    public ScanCodeCommand copy() {
        return new ScanCodeCommand(this);
    }

    /**
     * Always true for this command.
     */
    public boolean isScanRequired() {
        return true;
    }

    enum ScanCodeError implements ErrorCode {

        /**
         * Error en lectura.
         */
        SCAN_CODE_ERROR(0x1);

        private final int code;

        ScanCodeError(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_SCAN_CODE;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            // Combines the two as module * 1000 + value, so a module value of 7 would give "7001"
            // for SCAN_CODE_ERROR.
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }

}

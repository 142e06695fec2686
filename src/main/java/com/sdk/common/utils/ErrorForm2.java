/*
 * Builds and shows an error form of three options with control ids 1, 2 and 3, carrying the error
 * code, the message and the timeout. Each option holds one parameter with id "1", but only the
 * code and message options are typed "STATIC" and carry a value. show passes the options and
 * timeout to the terminal fragment logic as form 106.
 */
package com.sdk.common.utils;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.util.ArrayList;

public class ErrorForm2 {
    private String code;
    private String message;
    private ArrayList<Option> options = new ArrayList<>();
    private int timeout;
    private int codeId = 1;
    private int messageId = 2;
    private int timeoutId = 3;


    public ErrorForm2(String code, String message, int timeout) {
        this.code = code;
        // A null message becomes "", so the message parameter never holds null.
        this.message = (message == null) ? "" : message;
        this.timeout = timeout;
        // Must come after the code and message assignments, because buildOption reads both while
        // it builds the parameters.
        this.options = new ArrayList<Option>() {{
            add(buildOption(codeId));
            add(buildOption(messageId));
            add(buildOption(timeoutId));
        }};
    }

    public ErrorForm2(CommonException exception, int timeout) {
        // The exception's message goes through the Translator before it is displayed.
        this(exception.getErrorCode(), Translator.getInstance().get(exception.getMessage()), timeout);
    }


    public ErrorForm2(ErrorCode code, String message, int timeout) {
        this(code.code(), message, timeout);
    }

    private Option buildOption(int optionId) {
        Option option = new Option() {
            {
                setControlId(String.valueOf(optionId));
                if (optionId != timeoutId) {
                    setControlType("STATIC");
                }

            }
        };
        ArrayList<Option.Params> params = new ArrayList<Option.Params>();
        params.add(new Option.Params() {
            {
                // The timeout option matches neither id, so its value stays "".
                String value = "";
                setParamId("1");
                if (optionId == codeId) {
                    value = code;
                } else if (optionId == messageId) {
                    value = message;
                }
                setValue(value);
            }

        });

        option.setParams(params);
        return option;
    }

    /**
     * Returns a one-element list holding a MessageOption (control id "7") that carries the text.
     */
    public static ArrayList<Option> buildMessageOptions(String message) {
        MessageOption option = new MessageOption(message);
        return new ArrayList<Option>() {{
            add(option);
        }};
    }

    public void show() {
        StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().showFormWithResult(106, options, timeout);


    }
}

/*
 * Base of the flow exceptions; its constructor prefixes FLOW_MSG_ERROR_ to the code's code()
 * string, so FlowLoadException and FlowStateException get the same message format.
 * FlowMessageErrorCode lists the general flow cases under MODULE_FLOW.
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public class FlowMessageException extends ProcessingErrorException {

    public FlowMessageException(final ErrorCode code){
        // code.code() is evaluated as an argument before the super call, so a null code throws
        // NullPointerException here.
        super(code, "FLOW_MSG_ERROR_" + code.code());
    }

    public enum FlowMessageErrorCode implements ErrorCode {

        ERROR_COMMAND_IS_NULL (0),

        // Не удалось определить тип контекста флоу
        UNDEFINE_CONTEXT_TYPE (1),

        // Неизвестное исключение в логике флоу
        UNHANDLED_EXCEPTION (4);

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_FLOW;
        }

        @Override
        public int getValue() {
            return code;
        }

        @Override
        public String code() {
            // For example, with a module value of 7, UNHANDLED_EXCEPTION (4) gives 7004, and the
            // message becomes FLOW_MSG_ERROR_7004.
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }

        public String getStringValue() {
            // Only the case number, without the module part.
            return String.valueOf(this.code);
        }

        private final int code;

        FlowMessageErrorCode(final int code) {
            this.code = code;
        }
    }
}

/*
 * Flow exception for load failures; FlowLoadErrorCode numbers its cases, and the constructor
 * passes any ErrorCode on to FlowMessageException, which builds the message from code().
 */
package com.sdk.common.processing.exceptions;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public class FlowLoadException extends FlowMessageException {

    public FlowLoadException(final ErrorCode code){
        super(code);
    }

    /**
     * These cases report MODULE_FLOW just like FlowMessageErrorCode, whose numbers are 0, 1 and 4,
     * so new numbers here must avoid those or code() strings will collide.
     */
    public enum FlowLoadErrorCode implements ErrorCode {

        // Не удалось найти поток в БД
        ERROR_HAS_NOT_FLOW_IN_DB (2),

        // Не удалось разобрать поток
        ERROR_PARSE_FLOW(3);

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
            // Module value times 1000 plus the case number; with a module value of 7,
            // ERROR_PARSE_FLOW gives 7003. Case numbers of 1000 or more would spill into the
            // module part.
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }

        public String getStringValue() {
            // Only the bare case number, without the module part that code() adds.
            return String.valueOf(this.code);
        }

        private final int code;

        FlowLoadErrorCode(final int code) {
            this.code = code;
        }
    }
}

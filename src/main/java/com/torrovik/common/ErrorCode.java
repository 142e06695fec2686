/*
 * Error codes carry a module and a numeric value, combined by code() into one string;
 * CommonErrorCode is the set for MODULE_COMMON.
 */
package com.torrovik.common;

public interface ErrorCode {
    ModuleCode getModuleCode();

    int getValue();

    String code();

    /**
     * Equals ERROR_OK.code(), since 0 * 1000 + 0 is 0.
     */
    static String success() {
        return "0";
    }

    enum CommonErrorCode implements ErrorCode {

        ERROR_OK(0),
        ERROR_NO_MEMORY(1),
        ERROR_NO_SUPPORT(2),
        ERROR_INVALID_ARG(3),
        ERROR_PROCESSING(5),
        ERROR_EXECUTE_WRONG_END_TRX(6),
        ERROR_EXECUTE_REFRESH_CMD(7),
        ERROR_USER_CANCELLED(2000),
        ERROR_USER_TIMEOUT(2002),
        ERROR_REFRESH_READ_CARD(2004),
        ERROR_COMMAND_NOT_SUPPORTED(2010),
        ERROR_ACTIVITY_IS_NULL(2020);
        private final int code;

        private CommonErrorCode(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMON;
        }

        @Override
        public int getValue() {
            return code;
        }

        /**
         * Module value times 1000 plus this value; with MODULE_COMMON at 0 the result equals the
         * value, so ERROR_USER_TIMEOUT gives "2002".
         */
        @Override
        public String code() {
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }

        public String getStringValue() {
            return String.valueOf(code);
        }
    }

}

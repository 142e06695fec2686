/*
 * Error codes for the state router module, each joining the module number with a local value into
 * one string.
 */
package com.sdk.common.logics.common.staterouter;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum StateRouterErrors implements ErrorCode{

    /**
     * Инициализация не пройдена, т.к. произошла ошибка
     */
    INITIALIZATION_FAIL(1);

    private final int code;

    StateRouterErrors(int code){
        this.code = code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_STATE_ROUTER;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        // Module value times 1000 plus the local value; for a module value of 7,
        // INITIALIZATION_FAIL gives 7001.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}

/*
 * Defines a single load-key error. code() reports it as the load-key module value times 1000 plus
 * 1.
 */
package error.codes;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum LoadKeyErrorCode implements ErrorCode {
    ERROR_LOAD_KEY(1);

    private int code;

    LoadKeyErrorCode(int code) {
        this.code = code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_COMMAND_LOAD_KEY;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}

/*
 * Lists desktop-module error codes. code() joins the module and entry numbers into one decimal
 * string: module value times 1000 plus the entry value.
 */
package error.codes;

import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

public enum DesktopErrorCode implements ErrorCode {
    ERROR_FORM_NOT_FOUND(1),
    ERROR_NO_MODELESS_WND(2),
    ERROR_FONT_NOT_FOUND(3);

    private int code;

    DesktopErrorCode(int code) {
        this.code = code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_DESKTOP;
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public String code() {
        // With any module value of 1 or more, ERROR_FONT_NOT_FOUND's string ends in 003, because
        // the entry value fills the last three digits.
        return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
    }
}

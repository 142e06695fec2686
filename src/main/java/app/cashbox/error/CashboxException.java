package app.cashbox.error;

import com.torrovik.common.CommonException;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;

/**
 * The cashier link could not be set up from the cashbox settings.
 */
public class CashboxException extends CommonException {

    public CashboxException(CashboxErrorCode code) {
        super(code, code.name());
    }

    public enum CashboxErrorCode implements ErrorCode {
        PRIVAT_TRANSPORT_ERROR(1),
        TRANSPORT_IS_NULL(2),
        PROTOCOL_ERROR(3),
        ECR_SETTINGS_IS_NULL(4);

        private final int code;

        CashboxErrorCode(int code) {
            this.code = code;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CASHBOX;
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
}

package cynotor;

import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.logics.standard.StandardPaymentLogic;

public class PaymentLogic extends StandardPaymentLogic {
    private static final String tag = "b";

    public static PaymentLogic getInstance(TerminalFragmentLogic terminalFragmentLogic) {
        if (BasePaymentLogic.ourInstance == null) {
            synchronized (BasePaymentLogic.instanceLock) {
                if (BasePaymentLogic.ourInstance == null) {
                    BasePaymentLogic.ourInstance = new PaymentLogic(terminalFragmentLogic);
                }
            }
        }
        return (PaymentLogic) BasePaymentLogic.ourInstance;
    }

    public PaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super(terminalFragmentLogic);
    }
}

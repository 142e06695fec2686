package logic;

import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.logics.standard.StandardPaymentLogic;

public class PaymentLogic extends StandardPaymentLogic {
    private static final String tag = "b";

    /**
     * Lazy singleton held in BasePaymentLogic.ourInstance. Only the first caller's
     * terminalFragmentLogic is used; later arguments are ignored.
     */
    public static PaymentLogic getInstance(TerminalFragmentLogic terminalFragmentLogic) {
        if (BasePaymentLogic.ourInstance == null) {
            synchronized (BasePaymentLogic.instanceLock) {
                if (BasePaymentLogic.ourInstance == null) {
                    BasePaymentLogic.ourInstance = new PaymentLogic(terminalFragmentLogic);
                }
            }
        }
        // Throws ClassCastException if another BasePaymentLogic subclass, such as
        // cynotor.PaymentLogic, created the instance first.
        return (PaymentLogic) BasePaymentLogic.ourInstance;
    }

    public PaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super(terminalFragmentLogic);
    }
}

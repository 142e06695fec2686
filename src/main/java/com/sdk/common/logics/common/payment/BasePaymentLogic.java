/*
 * Base for payment-logic singletons. It holds the terminal fragment logic, a card reader mediator
 * bound to it, a wake lock mediator, a per-instance command transaction context and the shared ECR
 * transaction context. initPayment must run before getContextSwitcher or
 * getContextSwitcherMediator return anything but null. It fetches the ContextSwitcher singleton
 * for transactionContext, applies the ECR choice and requests the processors with the same
 * contexts. The init flag changes only through setInit, and setInitCallback does not keep the
 * callback.
 */
package com.sdk.common.logics.common.payment;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.TerminalLogic;
import com.sdk.common.logics.common.cashboxlogic.CashboxLifecycle;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.ContextSwitcher;
import com.sdk.common.processing.EcrProcessor;
import com.sdk.common.processing.Processor;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;

public abstract class BasePaymentLogic extends CommonLogics implements TerminalLogic {
    private static final String TAG = BasePaymentLogic.class.getSimpleName();

    /**
     * One static slot and lock shared by every subclass; clearInstance nulls the slot.
     */
    protected static BasePaymentLogic ourInstance = null;
    protected static final Object instanceLock = new Object();

    public static void clearInstance() {
        ourInstance = null;
    }

    protected final TerminalFragmentLogic terminalFragmentLogic;
    private final CardReaderMediator cardReaderMediator;
    private final WakeLockerMediator wakeLockerMediator;
    private ContextSwitcherMediator contextSwitcherMediator;

    protected final CommandExecutorTransactionContext transactionContext = new CommandExecutorTransactionContext();
    protected final EcrTransactionContext ecrTransactionContext = EcrTransactionContext.getInstance();
    protected ContextSwitcher contextSwitcher;
    protected CashboxLifecycle cashboxLogic;
    private boolean isInit = false;

    public BasePaymentLogic(final TerminalFragmentLogic terminalFragmentLogic) {
        this.terminalFragmentLogic = terminalFragmentLogic;
        // Both mediators are fixed at construction, unlike the context switcher mediator, which
        // initPayment replaces on each call.
        this.cardReaderMediator = new TerminalCardReaderMediator(terminalFragmentLogic);
        this.wakeLockerMediator = new DefaultWakeLockerMediator();
    }

    public void setInit(final boolean init) {
        isInit = init;
    }

    public boolean isInit() {return isInit;}

    @Override
    public void setInitCallback(final InitCallback initCallback) {
        Logger.instance().e(TAG, "setInitCallback is not implemented");
    }

    protected void cancelLEDs() {
        // Switches the four contactless LEDs off in order. Any exception from fetching or driving
        // the LEDs is swallowed and leaves the later ones untouched.
        try {
            final BaseLED led = AbstractTerminal.getInstance().getLED();
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_1, BaseLED.LED_COLOR.LED_OFF);
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_2, BaseLED.LED_COLOR.LED_OFF);
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_3, BaseLED.LED_COLOR.LED_OFF);
            led.controlLED(BaseLED.LED_TYPE.LED_CTLS_4, BaseLED.LED_COLOR.LED_OFF);
        } catch (Exception ignored) {
        }
    }

    protected void initPayment(final boolean isWantEcr) {
        contextSwitcher = ContextSwitcher.getInstance(transactionContext);
        // Set before the mediator wraps the switcher and before the processors are requested with
        // it.
        contextSwitcher.setWantEcr(isWantEcr);
        contextSwitcherMediator = new ProcessingContextSwitcherMediator(contextSwitcher);
        // The returned processor instances are not kept here; only the calls with these contexts
        // are made.
        Processor.getInstance(transactionContext, contextSwitcher);
        EcrProcessor.getInstance(transactionContext, ecrTransactionContext, contextSwitcher);
    }

    public TerminalFragmentLogic getTerminalFragmentLogic() {return this.terminalFragmentLogic;}

    public CardReaderMediator getCardReaderMediator() { return this.cardReaderMediator; }

    public WakeLockerMediator getWakeLockerMediator() { return this.wakeLockerMediator; }

    public ContextSwitcherMediator getContextSwitcherMediator() { return this.contextSwitcherMediator; }

    public void setCashboxLogic(final CashboxLifecycle cashboxLogic) {
        this.cashboxLogic = cashboxLogic;
    }

    public ContextSwitcher getContextSwitcher() {return this.contextSwitcher;}
}

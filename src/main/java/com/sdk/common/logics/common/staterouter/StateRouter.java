/*
 * Base for the app's process-wide state router, which switches work between an init logic and a
 * payment logic. init wires in the global manager, both logics, the cashbox controller, the
 * activity listener and the onboarding and transaction mediators, putting stubs in place of null
 * mediators. On resume, defaultResume hands the activity to the activity manager and configures
 * and starts whichever logic is active; defaultDestroy stops it. changeLogic swaps the active
 * logic and the started initializer together. Subclasses must fill ourInstance, because
 * getInstance only returns an existing router and never builds one.
 */
package com.sdk.common.logics.common.staterouter;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.TerminalLogic;
import com.sdk.common.logics.common.cashboxlogic.CashboxLifecycle;
import com.sdk.common.logics.common.cashboxlogic.CashboxListener;
import com.sdk.common.logics.common.cashboxlogic.CashboxServiceController;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.onboardingmediator.OnboardingMediator;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogicImpl;
import com.sdk.common.logics.common.transactionmediator.TransactionMediator;
import com.sdk.common.processing.ContextSwitcher;
import com.sdk.common.processing.EcrProcessor;
import com.sdk.common.processing.Processor;

import sdk.onboarding.OnboardingStub;
import sdk.transaction.TransactionStub;

public abstract class StateRouter implements LifeCycleState
        , ActionResult
        , ActiveLogicState {
    private static final String TAG = StateRouter.class.getSimpleName();

    public enum ActiveLogic {
        INIT,
        PAYMENT
    }

    /**
     * Written by subclasses; getInstance throws UnsupportedOperationException while it is null.
     */
    protected static StateRouter ourInstance;
    protected static final Object instanceLock = new Object();

    protected GlobalManager globalManager;
    protected BaseInitLogic initLogic;
    protected BasePaymentLogic paymentLogic;
    protected CashboxLifecycle cashboxLogic;
    private OnboardingMediator onboardingMediator;
    private TransactionMediator transactionMediator;
    private ActivityListener activityListener;

    /**
     * Starts at INIT, matching init, which makes the init logic the initializer until changeLogic
     * runs.
     */
    protected ActiveLogic activeLogic = ActiveLogic.INIT;
    /**
     * The logic that resume and destroy drive; null until init is called.
     */
    protected TerminalLogic initializer;

    public static StateRouter getInstance() {
        if (null != ourInstance) {
            return ourInstance;
        }
        throw new UnsupportedOperationException("StateRouter is null");
    }

    /**
     * Drops this router, both logic singletons and the singletons built with the router (cashbox
     * controller, fragment logic, activity listener, the context switcher and both processors) so
     * the next setup builds fresh ones.
     */
    public static void clearInstance() {
        ourInstance = null;
        BaseInitLogic.clearInstance();
        BasePaymentLogic.clearInstance();
        CashboxServiceController.clearInstance();
        TerminalFragmentLogicImpl.clearInstance();
        ActivityListenerImpl.clearInstance();
        ContextSwitcher.clearInstance();
        Processor.clearInstance();
        EcrProcessor.clearInstance();
    }

    @Override
    public boolean isInitLogic(){
        return activeLogic == ActiveLogic.INIT;
    }

    @Override
    public boolean isPaymentLogic(){
        return activeLogic == ActiveLogic.PAYMENT;
    }

    /**
     * Must run before defaultResume or defaultDestroy, which dereference globalManager and
     * initializer. paymentLogic must be non-null because its fragment logic is handed to the
     * activity listener, and that listener keeps the managers it was first built with until
     * clearInstance.
     */
    public void init(GlobalManager globalManager, CashboxListener cashboxLogicListener, OnboardingMediator onboardingMediator,
                     TransactionMediator transactionMediator, BaseInitLogic initLogic, BasePaymentLogic paymentLogic) {
        this.globalManager = globalManager;
        this.initLogic = initLogic;
        this.paymentLogic = paymentLogic;
        this.cashboxLogic = CashboxServiceController.getInstance(cashboxLogicListener);
        this.activityListener = ActivityListenerImpl.getInstance(globalManager.getActivityManager(), paymentLogic.getTerminalFragmentLogic());

        initializer = initLogic;

        if (onboardingMediator == null){
            onboardingMediator = new OnboardingStub();
        }
        this.onboardingMediator = onboardingMediator;

        if (transactionMediator == null) {
            transactionMediator = new TransactionStub();
        }
        this.transactionMediator = transactionMediator;

        // The same cashbox controller is shared by the global manager and the payment logic.
        this.globalManager.setCashboxLogic(cashboxLogic);
        paymentLogic.setCashboxLogic(cashboxLogic);
    }

    /**
     * config must carry a non-null activity. The activity manager gets the context and activity,
     * and restores its fragment, before the logic starts; only the init logic registers the global
     * manager with the context.
     */
    protected void defaultResume(LogicConfig config, InitCallback callback) {

        AppCompatActivity activity = config.getActivity();
        Context context = activity.getApplicationContext();

        globalManager.getActivityManager().setContext(context);
        globalManager.getActivityManager().setActivity(activity);
        globalManager.getActivityManager().restoreFragment();

        if (isInitLogic()) {
            globalManager.register(context);
        }

        // The callback is attached before the logic is configured and started.
        initializer.setInitCallback(callback);
        initializer.init(config);
        initializer.start();
    }

    /**
     * Unregisters with the context stored by the last defaultResume, and only while init logic is
     * active, mirroring the register step there.
     */
    protected void defaultDestroy(){
        if (isInitLogic()) {
            globalManager.unregister(globalManager.getActivityManager().getContext());
        }

        initializer.stop();
    }

    /**
     * Example: changeLogic(PAYMENT) makes isPaymentLogic true and the initializer the payment
     * logic, so the next defaultResume starts payment logic and skips registering.
     */
    protected void changeLogic(ActiveLogic activeLogic) {
        Logger.instance().d(TAG, "Change logic to " + activeLogic);
        this.activeLogic = activeLogic;

        if (isInitLogic()) {
            initializer = initLogic;
        } else if (isPaymentLogic()) {
            initializer = paymentLogic;
        }
    }

    /**
     * Returns false instead of throwing when no terminal singleton exists, which
     * AbstractTerminal.getInstance reports with UnsupportedOperationException.
     */
    protected boolean isSuccessTerminalInit(){

        try {

            AbstractTerminal terminal = AbstractTerminal.getInstance();
            return terminal.isInitialized();

        } catch (UnsupportedOperationException ignored) {
            return false;
        }
    }

    public GlobalManager getGlobalManager() {
        return globalManager;
    }

    public BaseInitLogic getInitLogic() {
        return initLogic;
    }

    public BasePaymentLogic getPaymentLogic() {
        return paymentLogic;
    }

    public CashboxLifecycle getCashboxLogic() {
        return cashboxLogic;
    }

    public OnboardingMediator getOnboardingMediator() {
        return onboardingMediator;
    }

    public TransactionMediator getTransactionMediator() {
        return transactionMediator;
    }

    public ActivityListener getActivityListener() {
        return activityListener;
    }
}

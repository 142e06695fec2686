/*
 * Provides the process-wide SDK state router. It is built once with its cashbox, onboarding,
 * transaction-result, init and payment logics, and it reacts to the activity lifecycle and to
 * initializer results. A stop-on-destroy flag, which the cashbox logic sets during a forced stop
 * in payment, makes the next onDestroy stop the cashbox service once. Success or failure of the
 * initializer stops it and switches between init and payment logic.
 */
package com.sdk.common.logics.sdk;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogicImpl;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkStateRouter extends StateRouter {

    private static final String TAG = SdkStateRouter.class.getSimpleName();
    /**
     * onDestroy clears this flag after acting on it, so a later destroy does not stop the service
     * again.
     */
    protected final AtomicBoolean stopCashboxOnDestroy = new AtomicBoolean(false);

    /**
     * Creates the router lazily with double-checked locking on instanceLock. globalManager is used
     * only on the first call and is ignored afterwards. The terminal fragment logic is created
     * first because the payment logic is built from it.
     */
    public static SdkStateRouter getInstance(final GlobalManager globalManager) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SdkStateRouter();
                    TerminalFragmentLogicImpl logic = TerminalFragmentLogicImpl.getInstance((SdkStateRouter) ourInstance, (SdkStateRouter) ourInstance, globalManager.getActivityManager());
                    ourInstance.init(
                            globalManager,
                            new SdkCashboxLogic<>((SdkStateRouter) ourInstance),
                            new SdkOnboardingMediator(),
                            new TransactionResultMediator((SdkStateRouter) ourInstance),
                            SdkInitLogic.getInstance((SdkStateRouter) ourInstance),
                            SdkPaymentLogic.getInstance(logic)
                    );
                }
            }
        }
        return (SdkStateRouter) ourInstance;
    }

    public void setStopCashboxOnDestroy(boolean stopCashboxOnDestroy) {
        this.stopCashboxOnDestroy.set(stopCashboxOnDestroy);
    }

    @Override
    public void onResume(LogicConfig config, InitCallback initCallback) {
        Logger.instance().d(TAG, "onResume");
        final LogicConfig defaultConfig = CommonLogics.getConfig();
        // Any config other than an SDKConfig is replaced by the shared default config, which takes
        // only the activity from the passed config; this changes the shared default itself.
        if (!(config instanceof SDKConfig)) {
            defaultConfig.setActivity(config.getActivity());
            config = defaultConfig;
        }
        defaultResume(config, initCallback);
    }

    @Override
    public void onDestroy(AppCompatActivity activity) {
        Logger.instance().d(TAG, "onDestroy");
        if (stopCashboxOnDestroy.get()) {
            stopCashboxOnDestroy.set(false);
            cashboxLogic.stopService();
        }
        defaultDestroy();
    }

    @Override
    public void onSuccess() {
        Logger.instance().d(TAG, "onSuccess");
        initializer.stop();
        if (isInitLogic()) {
            changeLogic(ActiveLogic.PAYMENT);
        } else if (isPaymentLogic()) {
            changeLogic(ActiveLogic.INIT);
        }
    }

    @Override
    public void onFail() {
        Logger.instance().d(TAG, "onFail");
        initializer.stop();
        // Unlike onSuccess, the logic switches only if terminal init succeeded; otherwise the
        // active logic stays as it is.
        if (isInitLogic() && isSuccessTerminalInit()) {
            changeLogic(ActiveLogic.PAYMENT);
        } else if (isPaymentLogic() && isSuccessTerminalInit()) {
            changeLogic(ActiveLogic.INIT);
        }
    }
}

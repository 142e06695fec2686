/*
 * Standard state router that wires up a terminal-init logic and a payment logic, both shared
 * instances, and switches between them. provideInstance builds the router once and hands it,
 * together with a force-stop logic, to init(). The activity callbacks delegate to the default
 * resume and destroy, adding the launcher and cashbox steps. Results of the running logic arrive
 * through onSuccess() and onFail(), which stop the current initializer, choose the next active
 * logic and restart it, so the app moves between init and payment.
 */
package com.sdk.common.logics.standard;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.router.Router;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.staterouter.StateRouterErrors;
import com.sdk.common.logics.common.staterouter.StateRouterException;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogicImpl;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;

import org.greenrobot.eventbus.EventBus;

// ------------------------------------------------------------------------------------------------------------------- //
public class StandardStateRouter
    extends StateRouter {

    private static final String TAG = "d";

    // --------------------------------------------------------------------------------------------------------------- //
    public static StandardStateRouter provideInstance(GlobalManager globalManager) {
        // The router is stored in ourInstance before init() so the helpers built below can already
        // receive it; globalManager is only used by the first call, and later calls return the
        // existing router.
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    StandardStateRouter stateRouter = new StandardStateRouter();
                    ourInstance = stateRouter;

                    // The new router fills both router parameters, together with the global
                    // manager's activity manager.
                    TerminalFragmentLogicImpl terminalFragmentLogic = TerminalFragmentLogicImpl.getInstance(stateRouter, stateRouter, globalManager.getActivityManager());

                    // The two null arguments leave those init() slots unset; TerminalInitLogic
                    // receives this router as its ActionResult.
                    ourInstance.init(
                        globalManager,
                        new ForceStopLogic<StandardStateRouter>(((StandardStateRouter) ourInstance)),
                        null,
                        null,
                        TerminalInitLogic.provideInstance(ourInstance),
                        StandardPaymentLogic.provideInstance(terminalFragmentLogic)
                    );
                }
            }
        }

        return ((StandardStateRouter) ourInstance);
    }

    // --------------------------------------------------------------------------------------------------------------- //
    @Override
    public void onResume(LogicConfig logicConfig, InitCallback initCallback) {
        Logger.instance().d(TAG, "onResume");

        // Only in launcher mode the activity hides the system bars; the default resume always
        // runs after it.
        if (AppConfig.isLauncher()) {
            globalManager.getActivityManager().closeSession();
        }

        defaultResume(logicConfig, initCallback);
    }

    @Override
    public void onDestroy(AppCompatActivity activity) {
        Logger.instance().d(TAG, "onDestroy");

        // Teardown order is the default destroy, then stopping the cashbox service, then releasing
        // the activity held by the activity manager.
        defaultDestroy();

        cashboxLogic.stopService();

        globalManager.getActivityManager().release();
    }

    // --------------------------------------------------------------------------------------------------------------- //
    @Override
    public void onSuccess() {
        Logger.instance().d(TAG, "onSuccess");

        // Read before the switch because the next logic's init() takes the config stored globally
        // by the logic that just finished.
        LogicConfig logicConfig = CommonLogics.getConfig();

        // The running initializer is stopped whatever the outcome; if neither the init nor the
        // payment logic is active, nothing is restarted afterwards.
        initializer.stop();

        if (isInitLogic()) {
            // Init success moves to payment, which is initialised and started with the same
            // config.
            changeLogic(ActiveLogic.PAYMENT);

            initializer.init(logicConfig);
            initializer.start();

        } else if (isPaymentLogic()) {
            // Payment success returns to the init logic, then sends the init logic's router to the
            // START_UP screen.
            changeLogic(ActiveLogic.INIT);

            initializer.init(logicConfig);
            initializer.start();

            initLogic.getRouter().navigateNext(Router.StartupScreen.START_UP, false, null);
        }
    }

    @Override
    public void onFail() {
        Logger.instance().d(TAG, "onFail");

        LogicConfig logicConfig = CommonLogics.getConfig();

        initializer.stop();

        // An init failure is reported as an INITIALIZATION_FAIL exception event only when the
        // terminal itself initialised; otherwise the initializer just stays stopped.
        if (isInitLogic() && isSuccessTerminalInit()) {
            EventBus.getDefault().post(new TerminalFragmentLogicHandleExceptionEvent(new StateRouterException(StateRouterErrors.INITIALIZATION_FAIL)));

        } else if (isPaymentLogic() && isSuccessTerminalInit()) {
            // A payment failure after a successful terminal init falls back to the init logic and
            // its start-up screen; without a successful terminal init nothing is restarted.
            changeLogic(ActiveLogic.INIT);

            initializer.init(logicConfig);
            initializer.start();

            initLogic.getRouter().navigateNext(Router.StartupScreen.START_UP, false, null);
        }
    }
}
// ------------------------------------------------------------------------------------------------------------------- //

package logic;

import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogicImpl;
import com.sdk.common.logics.standard.ForceStopLogic;
import com.sdk.common.logics.standard.StandardStateRouter;

public class StateRouterLogic extends StandardStateRouter {
    private static final String tag = "c";


    public static StateRouterLogic getInstance(GlobalManager globalManager) {
        if (StateRouter.ourInstance == null) {
            synchronized (StateRouter.instanceLock) {
                if (StateRouter.ourInstance == null) {
                    StateRouterLogic stateRouter = new StateRouterLogic();
                    // The router is stored before init because the init arguments read it back
                    // from ourInstance.
                    StateRouter.ourInstance = stateRouter;
                    // Built before init because PaymentLogic needs it. The router fills both of
                    // the first two parameters.
                    TerminalFragmentLogicImpl terminalFragmentLogic = TerminalFragmentLogicImpl.getInstance(stateRouter, stateRouter, globalManager.getActivityManager());
                    // The router doubles as InitLogic's ActionResult. Existing InitLogic or
                    // PaymentLogic singletons are reused whatever these arguments are.
                    StateRouter.ourInstance.init(globalManager, new ForceStopLogic<StateRouterLogic>((StateRouterLogic) StateRouter.ourInstance), null, null, InitLogic.getInstance(StateRouter.ourInstance), PaymentLogic.getInstance(terminalFragmentLogic));
                }
            }
        }
        // Throws ClassCastException if cynotor.StateRouterLogic created the shared instance
        // first.
        return (StateRouterLogic) StateRouter.ourInstance;
    }
}

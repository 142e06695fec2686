/*
 * Base for cashbox listeners built on a StateRouter. It passes the print-cheque switch to the
 * router's global manager and leaves onStopRequested to subclasses.
 */
package com.sdk.common.logics.common.cashboxlogic;

import com.sdk.common.logics.common.staterouter.StateRouter;

public abstract class BaseStateRouterLogic<SR extends StateRouter> implements CashboxListener {

    protected final SR stateRouter;

    public BaseStateRouterLogic(SR stateRouter) {
        this.stateRouter = stateRouter;
    }

    @Override
    public void setPrintChequeOnTerminal(boolean enable) {
        stateRouter.getGlobalManager().setPrintChequeOnTerminal(enable);
    }
}

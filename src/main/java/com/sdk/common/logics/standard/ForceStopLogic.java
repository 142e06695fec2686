/*
 * Handles a stop request from the state router by finishing the activity held by the router's
 * global manager; the type parameter lets it work with the standard router or a subclass of it.
 */
package com.sdk.common.logics.standard;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.cashboxlogic.BaseStateRouterLogic;

// ------------------------------------------------------------------------------------------------------------------- //
public class ForceStopLogic<SR extends StandardStateRouter>
    extends BaseStateRouterLogic<SR> {

    private static final String TAG = "a";

	// --------------------------------------------------------------------------------------------------------------- //
	public ForceStopLogic(SR stateRouter) {
		super(stateRouter);
	}

    // --------------------------------------------------------------------------------------------------------------- //
    @Override
    public void onStopRequested() {
        Logger.instance().d(TAG, "onClickForceStop");

        // Finishing the activity is the whole stop action; no logic or service is stopped here
        // first.
        stateRouter.getGlobalManager().getActivityManager().finish();
    }
}
// ------------------------------------------------------------------------------------------------------------------- //

/*
 * Handles a forced-stop request according to the logic the state router has active. During payment
 * it tells the router to stop the cashbox service when the activity is destroyed, then ends the
 * terminal form with a user-cancelled result. During init it finishes the activity, stops the
 * cashbox service at once and releases the activity manager. With neither logic active the request
 * does nothing.
 */
package com.sdk.common.logics.sdk;

import com.torrovik.common.ErrorCode;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.cashboxlogic.BaseStateRouterLogic;
import com.sdk.common.ui.FormResult;

public class SdkCashboxLogic<SR extends SdkStateRouter> extends BaseStateRouterLogic<SR> {

    private static final String TAG = "c";

    public SdkCashboxLogic(SR stateRouter) {
        super(stateRouter);
    }

    @Override
    public void onStopRequested() {
        Logger.instance().d(TAG, "onClickForceStop");

        if (stateRouter.isPaymentLogic()) {
            stateRouter.setStopCashboxOnDestroy(true);
            stateRouter.getPaymentLogic().getTerminalFragmentLogic().setFormResult(new FormResult("", "", ErrorCode.CommonErrorCode.ERROR_USER_CANCELLED.code()));
        } else if (stateRouter.isInitLogic()) {
            stateRouter.getGlobalManager().getActivityManager().finish();
            stateRouter.getCashboxLogic().stopService();
            stateRouter.getGlobalManager().getActivityManager().release();
        }
    }

}

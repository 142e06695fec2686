/*
 * Base for routers that keep their activity only weakly, so holding a router does not keep the
 * activity alive.
 */
package com.sdk.common.logics.common.router;

import java.lang.ref.WeakReference;

import com.sdk.common.BaseActivity;

public abstract class WeakActivityRouter implements Router {

    /**
     * Volatile so a reference written by one thread is seen by readers on others; get() yields
     * null once the activity is collected.
     */
    protected volatile WeakReference<BaseActivity> activityRef;

    public WeakActivityRouter(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

}

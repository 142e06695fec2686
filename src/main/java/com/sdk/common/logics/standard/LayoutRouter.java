package com.sdk.common.logics.standard;

import java.util.Locale;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.BaseActivity;
import com.sdk.common.logics.common.router.WeakActivityRouter;
import com.sdk.common.ui.fragment.LayoutFragment;

/**
 * Router of the standalone app: each destination is the form of the same name (lower case) in the
 * layouts archive, shown by a LayoutFragment in the activity.
 */
public class LayoutRouter extends WeakActivityRouter {

    private static final String TAG = LayoutRouter.class.getSimpleName();

    public LayoutRouter(BaseActivity activity) {
        super(activity);
    }

    /**
     * forcedNoStack replaces the current screen; otherwise the screen goes on the back stack.
     */
    @Override
    public void navigateNext(Destination fragments, boolean forcedNoStack, String id) {
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            Logger.instance().e(TAG, "No activity for " + fragments);
            return;
        }
        LayoutFragment fragment = LayoutFragment.newInstance(((Enum<?>) fragments).name().toLowerCase(Locale.ROOT), null);
        if (forcedNoStack) {
            activity.replaceFragment(fragment, false);
        } else {
            activity.addFragment(fragment);
        }
    }

    @Override
    public void navigatePrevious() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.popFragment();
        }
    }
}

package com.sdk.common.logics.standard;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torrovik.utils.logger.Logger;
import com.sdk.R;
import com.sdk.common.BaseActivity;
import com.sdk.common.logics.common.router.Router;
import com.sdk.common.logics.common.staterouter.StateRouter;

import config.StandardConfig;

/**
 * Launcher activity of the terminal app. It hands itself, its router and its intent to the state
 * router that the application defined; the logics show their screens through the router.
 */
public class TerminalActivity extends BaseActivity {

    private static final String TAG = TerminalActivity.class.getSimpleName();

    private final Router router = new LayoutRouter(this);

    @Override protected int getNormalColor() {
        return R.color.sdk_common_color_black;
    }

    @Override protected int getLowBatteryColor() {
        return R.color.sdk_common_color_red;
    }

    @Override protected int getEnterAnimation() {
        return R.anim.alpha_in;
    }

    @Override protected int getExitAnimation() {
        return R.anim.alpha_out;
    }

    @Override protected int getContainerId() {
        return R.id.container_layout;
    }

    @Override protected int getPushEnterAnimation() {
        return R.anim.enter_from_right;
    }

    @Override protected int getPushExitAnimation() {
        return R.anim.exit_to_right;
    }

    @Override
    protected Router getRouter() {
        return router;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.instance().d(TAG, "onCreate");
        setContentView(R.layout.sdk_activity_main);
        setCurrentIntent(getIntent());
        // The first form comes from the init logic once the terminal's init has answered: the
        // forms need the initialised terminal and the conffiles its init copies.
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setCurrentIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StateRouter.getInstance().onResume(new StandardConfig(this, router, getCurrentIntent()), null);
    }

    @Override
    protected void onDestroy() {
        StateRouter.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        StateRouter.getInstance().getActivityListener().onActivityBackPressed();
    }
}

package com.sdk.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.torrovik.utils.logger.Logger;
import com.sdk.R;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouterFactory;
import com.sdk.common.logics.standard.TerminalActivity;
import com.sdk.pos.Device;
import com.sdk.pos.TerminalFactory;

/**
 * Start of the terminal app's process: it picks the terminal named by the "device" setting and
 * defines the state router, so a CashboxService started alone by a cash register finds both.
 */
public class TerminalApplication extends Application {

    private static final String TAG = TerminalApplication.class.getSimpleName();

    /**
     * Preferences file and key of the device setting; the value is a {@link Device} name.
     */
    public static final String SETTINGS_NAME = "terminal_settings";
    public static final String DEVICE_KEY = "device";

    @Override
    public void onCreate() {
        super.onCreate();

        AppConfig.setApplicationId(getString(R.string.sdk_pos_application_id));
        AppConfig.setActivityClass(TerminalActivity.class);
        AppConfig.setStarFlagService("START_FROM_SERVICE");
        AppConfig.setFinishActivityAction("com.torrovik.cardterminal.FINISH_ACTIVITY_ACTION");
        AppConfig.setVersionName(getString(R.string.sdk_pos_version_name));
        AppConfig.setLauncher(true);

        Device device = readDevice();
        Logger.instance().d(TAG, "Device " + device);
        AppConfig.setTap2Phone(device == Device.TAP2PHONE);
        TerminalFactory.getInstance().initTerminal(device);

        GlobalManager globalManager = GlobalManager.getInstance();
        globalManager.getActivityManager().setContext(this);
        StateRouterFactory.getInstance().defineStateRouter(globalManager, this);
    }

    /**
     * The stored device, or DORVAFEN (the default terminal) when none or an unknown one is stored.
     */
    private Device readDevice() {
        SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
        String name = settings.getString(DEVICE_KEY, Device.DORVAFEN.name());
        try {
            return Device.valueOf(name);
        } catch (IllegalArgumentException e) {
            Logger.instance().e(TAG, "Unknown device " + name);
            return Device.DORVAFEN;
        }
    }
}

/*
 * Picks and creates the state router that fits how the app is set up. Tap2Phone builds use the
 * Tap2Phone router; otherwise stored cashbox settings decide. ECR settings with intent
 * communication select the StateRouterLogic from the logic package, any other ECR communication
 * type selects the one from the cynotor package, and no ECR settings select the standard router.
 * Each branch only calls a factory method with the global manager. The factory itself is a lazily
 * built singleton.
 */
package com.sdk.common.logics.common.staterouter;

import android.content.Context;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.CashboxSettings;
import com.sdk.common.CashboxSettingsStore;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.sdk.tap2phone.standard.Tap2PhoneStateRouter;
import com.sdk.common.logics.standard.StandardStateRouter;

import logic.StateRouterLogic;

public class StateRouterFactory {

    private static final String TAG = StateRouterFactory.class.getSimpleName();

    private static StateRouterFactory ourInstance;
    private static final Object instanceLock = new Object();

    public static StateRouterFactory getInstance() {
        if (null == ourInstance) {
            synchronized (instanceLock) {
                if (null == ourInstance) {
                    ourInstance = new StateRouterFactory();
                }
            }
        }
        return ourInstance;
    }
    /**
     * Settings are loaded from storage on each call, and only on the non-Tap2Phone path.
     */
    public void defineStateRouter(final GlobalManager manager, final Context context) {

        if (AppConfig.isTap2Phone()) {
            Logger.instance().d(TAG, "Define Tap2PhoneStateRouter");
            Tap2PhoneStateRouter.provideInstance(manager);
        } else {

            final CashboxSettings settings = CashboxSettingsStore.loadSettings(context);

            // The communication type is read only when ECR settings exist, so a null settings
            // object always falls back to the standard router.
            if (settings.getEcrSettings() != null) {
                if (settings.getEcrSettings().getCommunicationType() == CashboxSettings.ECRSettings.CommunicationType.INTENT) {
                    Logger.instance().d(TAG, "Define IntentStateRouter");
                    StateRouterLogic.getInstance(manager);
                } else {
                    Logger.instance().d(TAG, "Define ExternalStateRouter");
                    cynotor.StateRouterLogic.getInstance(manager);
                }
            } else {
                Logger.instance().d(TAG, "Define AppStateRouter");
                StandardStateRouter.provideInstance(manager);
            }
        }
    }
}

/*
 * Terminal start-up logic, kept as one shared instance. init() runs once: it stores the
 * StandardConfig and its router, then starts the hardware terminal's initialisation with a
 * callback. On success the callback finishes post-init work, checks the certificates to pick a
 * start-up screen, opens the settings menu if the launch intent asked for it, and reports success;
 * on error it reports a failed init. start() opens the menu only once init has succeeded, so the
 * settings intent is handled whether start() runs before or after the terminal answers.
 */
package com.sdk.common.logics.standard;

import android.content.Context;
import android.content.Intent;

import config.StandardConfig;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.common.preferences.EncryptPreferences;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.init.PreferencesDataStore;
import com.sdk.common.logics.common.router.Router;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.keystore.CertificateManager;

// ------------------------------------------------------------------------------------------------------------------- //
public class TerminalInitLogic
	extends BaseInitLogic {

	private static final String TAG = "b";

	// --------------------------------------------------------------------------------------------------------------- //
	public static TerminalInitLogic provideInstance(ActionResult actionResult) {
		// Double-checked creation; only the first call's actionResult is used, and later calls
		// return the existing instance.
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new TerminalInitLogic(actionResult);
				}
			}
		}

		return ((TerminalInitLogic) ourInstance);
	}

	//----------------------------------------------------------------------------------------------------------------- //
    public TerminalInitLogic(ActionResult actionResult) {
		super(actionResult);
	}

    //----------------------------------------------------------------------------------------------------------------- //
    private void handleSettingsIntent(Intent currentIntent) {
		// A null intent, or one without a true SETTINGS extra, leaves navigation as it is;
		// otherwise the menu is opened with the second argument true, unlike the start-up screens.
		if ((currentIntent != null) && (currentIntent.getBooleanExtra("SETTINGS", false))) {
			router.navigateNext(Router.MainScreen.MENU, true, null);
		}
	}

	// --------------------------------------------------------------------------------------------------------------- //
	@Override
	public void init(LogicConfig logicConfig) {
		// Once initialised, later calls return at once without initialising the terminal again.
		if (isInit()) {
			return;
		}

		Logger.instance().d(TAG, "Start initialization");

		final Context context = logicConfig.getActivity().getApplicationContext();
		// The cast throws ClassCastException unless the caller passes a StandardConfig; the router
		// and the intent used later both come from it.
		StandardConfig standardConfig = (StandardConfig) logicConfig;
		CommonLogics.setConfig(logicConfig);

		router = standardConfig.getRouter();

		// The callback captures the context and standardConfig of this call, so it reads the
		// intent held by that config whenever it runs.
		InitCallback initCallback = new InitCallback() {
			@Override
			public void onSuccess() {
				// Order matters: post-init work, then the certificate check navigates to START_UP,
				// LOAD_CERTS or NO_CERTS, then a settings request navigates to the menu, and only
				// then is success reported.
				postTerminalInit(context, false);

				checkCertificates(context);

				// The settings intent that start() received before the terminal answered.
				handleSettingsIntent(standardConfig.getIntent());

				successInit(TAG);
			}

			@Override
			public void onError(Throwable throwable) {
				// An error skips the certificate check and all navigation; the throwable is handed
				// to failureInit with this logic's tag.
				failureInit(TAG, throwable);
			}
		};

		AbstractTerminal.getInstance().init(context, new PreferencesDataStore(), new EncryptPreferences(), initCallback);
	}

	@Override
	public void start() {
		Logger.instance().d(TAG, "Start logic");

		// This reads the config stored in init(), so start() assumes init() ran first
		// with a StandardConfig.
		StandardConfig config = (StandardConfig) CommonLogics.config;
		// Until the terminal's init has answered, no form can be shown: the init callback then
		// handles the intent after the certificate checks.
		if (isInit()) {
			handleSettingsIntent(config.getIntent());
		}
	}

	@Override
	public void stop() {
		// Nothing is released on stop; the router and the init state are kept.
		Logger.instance().d(TAG, "Stop logic");
	}

    // --------------------------------------------------------------------------------------------------------------- //
	protected void checkCertificates(Context context) {
		// Three outcomes: consistent keys with a matching serial go to START_UP, consistent keys
		// with a different serial go to LOAD_CERTS, and inconsistent keys go to NO_CERTS without
		// the serial being checked.
		if (CertificateManager.arePublicKeysConsistent(context)) {
			if (CertificateManager.isTerminalSerialMatching(context)) {
				Logger.instance().i(TAG, "Certificates are valid. Ready to start");

				router.navigateNext(Router.StartupScreen.START_UP, false, null);
			} else {
				Logger.instance().i(TAG, "Certificate`s CN is not equal terminal`s SN. Need to reload certificates");

				router.navigateNext(Router.StartupScreen.LOAD_CERTS, false, null);
			}
		} else {
			Logger.instance().w(TAG, "Certificates are not valid");

			router.navigateNext(Router.StartupScreen.NO_CERTS, false, null);
		}
	}
}
// ------------------------------------------------------------------------------------------------------------------- //

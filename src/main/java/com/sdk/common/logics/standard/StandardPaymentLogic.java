/*
 * Payment logic for the standard router, kept as one shared instance. init() runs once: it stores
 * the config globally, cancels the LEDs and prepares payment. start() resets the terminal
 * fragment's sandwich flag, starts the cashbox service, posts a running event for the context
 * switcher and starts the switcher. stop() undoes these steps in reverse order and also posts an
 * empty ECR result.
 */
package com.sdk.common.logics.standard;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.events.ContextSwitcherChangeProcessorStateEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;

import org.greenrobot.eventbus.EventBus;

// ------------------------------------------------------------------------------------------------------------------- //
public class StandardPaymentLogic
	extends BasePaymentLogic {

	private static final String TAG = "c";

	// --------------------------------------------------------------------------------------------------------------- //
	public static StandardPaymentLogic provideInstance(TerminalFragmentLogic terminalFragmentLogic) {
		if (ourInstance == null) {
			synchronized (instanceLock) {
				if (ourInstance == null) {
					ourInstance = new StandardPaymentLogic(terminalFragmentLogic);
				}
			}
		}

		return ((StandardPaymentLogic) ourInstance);
	}

	//----------------------------------------------------------------------------------------------------------------- //
    public StandardPaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
		super(terminalFragmentLogic);
	}

	// --------------------------------------------------------------------------------------------------------------- //
	@Override
	public void init(LogicConfig logicConfig) {
		// A second init() returns at once, so the config stored by the first call stays in effect.
		if (isInit()) {
			return;
		}

		Logger.instance().d(TAG, "Start initialization");

		CommonLogics.setConfig(logicConfig);
		logicConfig.getActivity().getApplicationContext();

		cancelLEDs();

		initPayment(false);

		// The flag is set only after every step above has returned; if a step throws, it stays
		// false and a later init() runs the steps again.
		setInit(true);

		Logger.instance().d(TAG, "Initialization is success");
	}

	@Override
	public void start() {
		Logger.instance().d(TAG, "Start logic");

		terminalFragmentLogic.setSandwichWasClicked(false);

		cashboxLogic.startService();

		// Posted before the switcher starts; contextSwitcher may be null, in which case only the
		// event is posted.
		EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(true));

		if (contextSwitcher != null) {
			contextSwitcher.start();
		}
	}

	@Override
	public void stop() {
		Logger.instance().d(TAG, "Stop logic");

		// Reverse of start(): the switcher stops before the stopped state is posted.
		if (contextSwitcher != null) {
			contextSwitcher.stop();
		}

		EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(false));

		// A null ECR result is posted on every stop, so listeners always receive an empty result
		// when the logic stops.
		EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

		cancelLEDs();
	}
}
// ------------------------------------------------------------------------------------------------------------------- //

/*
 * Sets up and runs the payment side of the SDK. The init method stores the config, turns off the
 * LEDs, connects the command and file download services to the ARIA address from the config and
 * prepares payment; the isInit guard limits this to once per instance. The start and stop methods
 * switch processing on and off by posting events on the default EventBus, and they start or stop
 * the context switcher when one exists.
 */
package com.sdk.common.logics.sdk;

import android.content.Context;
import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.payment.BasePaymentLogic;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.events.ContextSwitcherChangeProcessorStateEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.events.EmptyProcessingEvent;
import com.sdk.common.services.FileDownloadService;
import com.sdk.common.services.aria.CommandServiceFactory;
import com.sdk.common.services.entities.ConnectionType;

import org.greenrobot.eventbus.EventBus;

public class SdkPaymentLogic extends BasePaymentLogic {

    private static final String TAG = "e";

    /**
     * Same shared singleton scheme as the base class fields: the first caller's
     * terminalFragmentLogic is kept and later arguments are ignored.
     */
    public static SdkPaymentLogic getInstance(TerminalFragmentLogic terminalFragmentLogic) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SdkPaymentLogic(terminalFragmentLogic);
                }
            }
        }

        return (SdkPaymentLogic) ourInstance;
    }

    public SdkPaymentLogic(TerminalFragmentLogic terminalFragmentLogic) {
        super(terminalFragmentLogic);
    }

    @Override
    public void init(LogicConfig config) {
        // Repeated init calls return here, so the services are connected once per instance.
        if (isInit()) {
            return;
        }

        Logger.instance().d(TAG, "Start initialization");

        SDKConfig sdkConfig = (SDKConfig) config;

        CommonLogics.setConfig(config);

        Context context = config.getActivity().getApplicationContext();

        cancelLEDs();

        // A connection failure is logged inside initAriaServices and not rethrown. The steps below
        // still run, and the logic is still marked initialized.
        initAriaServices(context, sdkConfig);

        initPayment(true);

        setInit(true);

        Logger.instance().d(TAG, "Initialization is success");
    }

    @Override
    public void start() {
        Logger.instance().d(TAG, "Start logic");

        // Posting order: the flag is reset, an empty processing event clears state, the processor
        // is switched on, and only then does the context switcher start.
        terminalFragmentLogic.setSandwichWasClicked(false);
        EventBus.getDefault().post(new EmptyProcessingEvent());
        EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(true));

        if (contextSwitcher != null) {
            contextSwitcher.start();
        }
    }

    @Override
    public void stop() {
        Logger.instance().d(TAG, "Stop logic");

        if (contextSwitcher != null) {
            contextSwitcher.stop();
        }

        // Mirrors start: it disables the processor state and posts a null ECR result.
        EventBus.getDefault().post(new ContextSwitcherChangeProcessorStateEvent(false));
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(null));

        cancelLEDs();
    }

    /**
     * Failures are logged at debug level and swallowed.
     */
    protected void initServices(Context context) {
        try {
            CommandServiceFactory.init(context);
        } catch (Exception e) {
            Logger.instance().d(TAG, "initServices: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Both services get the same ARIA host, type, port and protocol. If connect throws, the file
     * download reload is skipped and the error is logged at error level.
     */
    private void initAriaServices(Context context, SDKConfig sdkConfig) {
        try {
            CommandServiceFactory.connect(
                    context,
                    sdkConfig.getAriaAddress().getHost(),
                    sdkConfig.getAriaAddress().getType(),
                    sdkConfig.getAriaAddress().getPort(),
                    sdkConfig.getAriaAddress().getProtocol(),
                    ConnectionType.ANY
            );

            FileDownloadService.instance.reload(
                    context,
                    sdkConfig.getAriaAddress().getHost(),
                    sdkConfig.getAriaAddress().getType(),
                    sdkConfig.getAriaAddress().getPort(),
                    sdkConfig.getAriaAddress().getProtocol()
            );
        } catch (Exception e) {
            Logger.instance().e(TAG, "initServices: " + Log.getStackTraceString(e));
        }
    }

}

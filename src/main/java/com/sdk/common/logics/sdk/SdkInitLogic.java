/*
 * Initializes the SDK. The init method checks the supplied SDKConfig, stores it in CommonLogics,
 * configures the ASAP client and the static AppConfig, and writes default cashbox settings when
 * none exist. It then asks the terminal abstraction to initialize. Only when the terminal reports
 * success does the callback save the connection parameters, reload the certificate service and
 * report success. A validation SDKException or a terminal error goes to failureInit instead.
 * Instances are shared through the base class singleton fields, and start and stop only log.
 */
package com.sdk.common.logics.sdk;

import android.content.Context;
import android.util.Log;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.Transport;
import com.torrovik.asap.client.ASAPClient;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.common.preferences.EncryptPreferences;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.CashboxSettings;
import com.sdk.common.CashboxSettingsStore;
import com.sdk.common.logics.common.CommonLogics;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.logics.common.init.BaseInitLogic;
import com.sdk.common.logics.common.init.PreferencesDataStore;
import com.sdk.common.logics.common.staterouter.ActionResult;
import com.sdk.common.services.aria.CertificateService;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

public class SdkInitLogic extends BaseInitLogic {

    private static final String TAG = "d";

    /**
     * Double-checked locking on the base class's ourInstance and instanceLock. Only the first call
     * builds the instance, so the first actionResult stays in use and any later argument is
     * ignored.
     */
    public static SdkInitLogic getInstance(ActionResult actionResult) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SdkInitLogic(actionResult);
                }
            }
        }

        return (SdkInitLogic) ourInstance;
    }

    public SdkInitLogic(ActionResult actionResult) {
        super(actionResult);
    }

    @Override
    public void init(LogicConfig config) {
        try {
            // The application context is taken so the long-lived services below do not keep the
            // activity.
            Context context = config.getActivity().getApplicationContext();
            // The logger is given the context here, before any of the Logger.instance() calls
            // below.
            Logger.instance(context);

            Logger.instance().d(TAG, "Start initialization");

            // A config that is not an SDKConfig throws ClassCastException here, and the catch
            // below does not handle it because it only catches SDKException.
            SDKConfig sdkConfig = (SDKConfig) config;

            // Validation runs before CommonLogics.setConfig, so a rejected config is never stored.
            // Its SDKException goes straight to the catch and failureInit.
            validateConfig(sdkConfig);

            CommonLogics.setConfig(config);

            initAsap(context, sdkConfig);

            applyAppSettings(sdkConfig);

            applyDefaultSettings(context);

            InitCallback callback = new InitCallback() {
                @Override
                public void onSuccess() {
                    // Order on success is post-init work, then saving the connection, then the CA
                    // reload, and successInit last, so success is reported only after all of these
                    // have run.
                    postTerminalInit(context, true);

					saveAriaConnection(new ConnectionParameters(sdkConfig));

                    initCertificationAuthority(context, sdkConfig);

                    successInit(TAG);
                }

                @Override
                public void onError(Throwable e) {
                    // A terminal failure skips every success step and reports through the same
                    // failureInit used for validation errors.
                    failureInit(TAG, e);
                }
            };

            AbstractTerminal.getInstance().init(
                    context,
                    new PreferencesDataStore(),
                    new EncryptPreferences(),
                    callback
            );
		} catch (SDKException e) {
			failureInit(TAG, e);
		}
	}

    @Override
    public void start() {
        Logger.instance().d(TAG, "Start logic");
    }

    @Override
    public void stop() {
        Logger.instance().d(TAG, "Stop logic");
    }

    /**
     * Defaults are written only when nothing is stored yet. They consist of one ECR settings block
     * using intent communication and the ASAP cash register protocol, and nothing else is set on
     * the new CashboxSettings.
     */
    protected void applyDefaultSettings(Context context) {
        if (hasStoredSettings(context)) {
            return;
        }

        CashboxSettings settings = new CashboxSettings();

        CashboxSettings.ECRSettings ecrSettings = new CashboxSettings.ECRSettings();
        ecrSettings.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.INTENT);
        ecrSettings.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.ASAP);
        settings.setEcrSettings(ecrSettings);
        CashboxSettingsStore.saveSettings(settings, context);
    }

    /**
     * True if any one of the four blocks (ECR, COM/USB, Ethernet, Bluetooth) is present. A store
     * holding only Bluetooth settings still counts as configured, so no defaults are written over
     * it.
     */
    private boolean hasStoredSettings(Context context) {
        CashboxSettings stored = CashboxSettingsStore.loadSettings(context);
        return stored.getEcrSettings() != null
                || stored.getComUsbSettings() != null
                || stored.getEthernetSettings() != null
                || stored.getBluetoothSettings() != null;
    }

    /**
     * Init service for requested certification authority
     */
    protected void initCertificationAuthority(Context context, SDKConfig sdkConfig) {
        // Any exception is caught and only logged at debug level, so a failed reload does not stop
        // successInit in the caller.
        try {
            CertificateService.instance.reload(
                    context,
                    sdkConfig.getCaAddress().getHost(),
                    sdkConfig.getCaAddress().getType(),
                    sdkConfig.getCaAddress().getPort(),
                    sdkConfig.getCaAddress().getProtocol()
            );
        } catch (Exception e) {
            Logger.instance().d(
                    TAG,
                    "Fail to init CertificationAuthorityService: " + Log.getStackTraceString(e)
            );
        }
    }

    protected void initAsap(Context context, SDKConfig sdkConfig) {
        Log.i(TAG, "Starting SDK ver." + sdkConfig.getApplication().getVersion());

        // The transport type is fixed; only the timeout and the target package come from the
        // config.
        AsapSettings.setTransportType(Transport.TransportType.TWO_POINT);
        AsapSettings.setTimeout(sdkConfig.getRequestTimeout());

        ASAPClient.getInstance().setTargetPackage(sdkConfig.getPackageName());

        // Only the exact build type "release" disables client logging; any other value, such as
        // "debug", enables it.
        if (sdkConfig.getApplication().getBuildType().equals("release")) {
            ASAPClient.getInstance().disableLogging(context);
        } else {
            ASAPClient.getInstance().enableLogging(context);
        }
    }

    /**
     * Copies the application fields of the config into the static AppConfig. The launcher flag is
     * always false for this logic.
     */
    protected void applyAppSettings(SDKConfig sdkConfig) {
        AppConfig.setApplicationId(sdkConfig.getApplication().getId());
        AppConfig.setFlavor(sdkConfig.getApplication().getFlavor());
        AppConfig.setActivityClass(sdkConfig.getApplication().getActivityClass());
        AppConfig.setStarFlagService(sdkConfig.getApplication().getFlagStartService());
        AppConfig.setFinishActivityAction(sdkConfig.getApplication().getFinishActivityAction());
        AppConfig.setVersionName(sdkConfig.getApplication().getVersion());
        AppConfig.setDebug(sdkConfig.isDebug());
        AppConfig.setTap2Phone(sdkConfig.isTap2Phone());
        AppConfig.setLauncher(false);
    }

	/**
	 * Checks run in a fixed order and the first failure wins: null config, then null package name,
	 * then the ARIA address, then the CA address. For example, a config whose ARIA and CA
	 * addresses are both incomplete fails with NOT_CONFIGURABLE_ARIA_ADDRESS. For the package name
	 * only null is checked, so an empty one passes.
	 */
	protected void validateConfig(SDKConfig sdkConfig) throws SDKException {
	    if (sdkConfig != null) {
	        if (sdkConfig.getPackageName() != null) {
	            if (isValidAddress(sdkConfig.getAriaAddress())) {
	                if (!isValidAddress(sdkConfig.getCaAddress())) {
	                    throw new SDKException(SdkErrorCode.NOT_CONFIGURABLE_CA_ADDRESS);
                    }
                } else {
                    throw new SDKException(SdkErrorCode.NOT_CONFIGURABLE_ARIA_ADDRESS);
                }
            } else {
                throw new SDKException(SdkErrorCode.NOT_CONFIGURABLE_PACKAGE_NAME);
            }
        } else {
            throw new SDKException(SdkErrorCode.NOT_CONFIGURABLE);
        }
    }

    /**
     * Host and port must be non-null, non-empty strings, while protocol and type only need to be
     * non-null. For example, host "" or port "" makes the address invalid.
     */
    private boolean isValidAddress(SDKConfig.Address address) {
        return address != null
                && address.getHost() != null && !address.getHost().isEmpty()
                && address.getPort() != null && !address.getPort().isEmpty()
                && address.getProtocol() != null
                && address.getType() != null;
    }

}

package com.sdk.common.logics.common.globalmanager;

import android.content.Context;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.AppConfig;
import com.sdk.common.BaseActivity;
import com.sdk.common.LocationInfo;
import com.sdk.common.logics.common.activitymanager.ActivityManager;
import com.sdk.common.logics.common.cashboxlogic.CashboxLifecycle;

import receivers.ReceiverRegistry;

/**
 * Manager singleton class for global managers such as:
 * - Activity Manager
 * - Broadcast Manager
 * - Location Provider
 * - Service Binder
 * - Receipt Buffer
 *
 * Provides lifecycle methods for registration and unregistration.
 */
public class GlobalManager {

    // Logger tag
    private final static String TAG = GlobalManager.class.getCanonicalName();

    // Singleton instance and lock object
    private static volatile GlobalManager instance;
    /**
     * Dedicated lock object so the creation in getInstance does not synchronize on the class
     * itself.
     */
    private static final Object instanceLock = new Object();

    // Local manager field references
    private final ActivityManager activityManager;
    private ReceiverRegistry broadcastManager;
    private LocationProvider locationProvider;
    private ReceiptBuffer receiptBuffer;
    private LoggerSettingsManager loggerSettingsManager;
    private ServiceBinder serviceBinder;

    // Indicates whether all global managers have been registered
    private boolean registered = false;

    // Stores current user location information
    private LocationInfo locationInfo;

    // Cashbox logic reference
    private CashboxLifecycle cashboxLogic;

    /**
     * Initializes manager instances.
     */
    public GlobalManager() {
        // All collaborators are process-wide singletons fetched once here; this manager keeps
        // references and never creates its own copies.
        this.activityManager = ActivityManager.getInstance();
        this.broadcastManager = ReceiverRegistry.getInstance();
        this.locationProvider = LocationProvider.getInstance();
        this.receiptBuffer = ReceiptBuffer.getInstance();
        this.loggerSettingsManager = LoggerSettingsManager.getInstance();
        this.serviceBinder = ServiceBinder.getInstance();
    }

    /**
     * Thread-safe singleton accessor.
     *
     * @return - GlobalManager singleton instance
     */
    public static GlobalManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the recheck under the lock
        // stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new GlobalManager();
                }
            }
        }
        return instance;
    }

    /**
     * Register handlers for broadcast receivers:
     * - Battery change listener
     * - Activity finish listener
     * - App stopped listener
     * - Network connectivity listener
     * - Orientation change listener
     * and for logger settings messages.
     */
    private void registerHandlers() {
        // Battery change handler
        broadcastManager.setBatteryListener((isCharging, batteryLevel) -> {
            Logger.instance().d(TAG, "Receive battery handler");
            activityManager.updateBatteryState(isCharging, batteryLevel);
        });

        // Finish activity handler
        broadcastManager.setFinishActivityListener(() -> {
            Logger.instance().d(TAG, "Receive finish activity handler");
            activityManager.finish();
        });

        // App stopped handler
        broadcastManager.setAppStoppedListener(() -> {
            Logger.instance().d(TAG, "Receive finish cashbox handler");
            // cashboxLogic is only set through setCashboxLogic and is used here without a null
            // check, so it must be set before an app-stopped broadcast arrives. The service stops
            // before the activity finishes and the session ends.
            cashboxLogic.stopService();
            activityManager.finish();
            activityManager.stopSession();
        });

        // Network change handler
        broadcastManager.setNetworkListener(isOnline -> {
            String connectivity = "Network state is changes to " + (isOnline ? "ONLINE" : "OFFLINE");
            Logger.instance().d(TAG, connectivity);
            activityManager.showToast(new BaseActivity.ToastSettings(connectivity, 0, 0));
        });

        // Orientation change handler
        broadcastManager.setOrientationListener(orientation -> {
            activityManager.setOrientation(orientation);
        });

        // Logger settings changes handler
        loggerSettingsManager.setCallback((message) -> {
            activityManager.showToast(new BaseActivity.ToastSettings(message, 0, 0));
        });
    }

    /**
     * Clear all registered handlers to avoid leaks.
     */
    private void clearHandlers() {
        // Listeners set to null here no longer call into this manager or its activity manager
        // after unregister.
        broadcastManager.setBatteryListener(null);
        broadcastManager.setFinishActivityListener(null);
        broadcastManager.setAppStoppedListener(null);
        broadcastManager.setNetworkListener(null);
        loggerSettingsManager.setCallback(null);
    }

    /**
     * @return - ServiceBinder instance
     */
    public ServiceBinder getServiceBinder() {
        return serviceBinder;
    }

    /**
     * @return - print cheque on terminal flag
     */
    public boolean isPrintChequeOnTerminal() {
        return receiptBuffer.isPrintChequeOnTerminal();
    }

    /**
     * @param printChequeOnTerminal sets cheque printing state
     */
    public void setPrintChequeOnTerminal(boolean printChequeOnTerminal) {
        this.receiptBuffer.setPrintChequeOnTerminal(printChequeOnTerminal);
    }

    /**
     * Append a receipt string to the buffer.
     *
     * @param receipt - receipt content
     */
    public void appendReceipt(String receipt) {
        receiptBuffer.append(receipt);
    }

    /**
     * @return - current receipt buffer content
     */
    public String getReceipt() {
        return receiptBuffer.getReceipt();
    }

    /**
     * Clear current receipt buffer.
     */
    public void clearReceipt() {
        receiptBuffer.clear();
    }

    /**
     * Register all global managers:
     * - Broadcast receivers
     * - Location services
     * - Logger settings synchronization
     * - Service binding if required
     *
     * @param context - current application context
     */
    public void register(Context context) {
        // Repeated register calls do nothing until unregister runs, so receivers, location updates
        // and sync threads are not added twice.
        if (!this.registered) {
            Logger.instance().d(TAG, "Register global managers");

            this.broadcastManager.registerBatteryReceiver(context);
            this.broadcastManager.registerFinishActivityReceiver(context);
            this.broadcastManager.registerFinishCashboxReceiver(context);
            this.broadcastManager.registerNetworkReceiver(context);
            this.broadcastManager.registerOrientationReceiver(context);

            // setLocationInfo receives both the last known passive location and later GPS or
            // network fixes.
            this.locationProvider.requestLocation(context, this::setLocationInfo);

            // Both sync threads use the debug flag to build default LoggerSettings.
            this.loggerSettingsManager.startSettingsSync(context, AppConfig.isDebug());
            this.loggerSettingsManager.startTimestampSync(context, AppConfig.isDebug());

            // The HAL service is bound only when the tap-to-phone configuration is on.
            if (AppConfig.isTap2Phone()) {
                this.serviceBinder.bindService(context);
            }

            // registered is set last, so if any step above throws it stays false and a later call
            // repeats the whole sequence.
            this.registerHandlers();
            this.registered = true;
        }
    }

    /**
     * Unregister all global managers and stop updates.
     *
     * @param context - current application context
     */
    public void unregister(Context context) {
        // Only undoes a completed register; calling this first, or twice, does nothing.
        if (this.registered) {
            Logger.instance().d(TAG, "Unregister global managers");

            this.broadcastManager.unregisterBatteryReceiver(context);
            this.broadcastManager.unregisterFinishActivityReceiver(context);
            this.broadcastManager.unregisterFinishCashboxReceiver(context);
            this.broadcastManager.unregisterNetworkReceiver(context);
            this.broadcastManager.unregisterOrientationReceiver(context);

            // Does nothing if location was never requested.
            this.locationProvider.stopUpdates();

            // Only signals and interrupts the sync threads; it does not wait for them to exit.
            this.loggerSettingsManager.stopSync();

            this.clearHandlers();

            // Clearing the flag lets a later register run the full setup again.
            this.registered = false;
        }
    }

    /**
     * @return - activity manager instance
     */
    public ActivityManager getActivityManager() {
        return activityManager;
    }

    /**
     * @return - last known location info
     */
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    /**
     * Set last known location info.
     *
     * @param locationInfo - location information
     */
    public void setLocationInfo(final LocationInfo locationInfo) {
        // Overwritten on every fix; stays null until the first location arrives, and always when
        // location permissions are missing.
        this.locationInfo = locationInfo;
    }

    /**
     * Set cashbox logic instance.
     *
     * @param cashboxLogic - cashbox lifecycle object
     */
    public void setCashboxLogic(final CashboxLifecycle cashboxLogic) {
        this.cashboxLogic = cashboxLogic;
    }
}

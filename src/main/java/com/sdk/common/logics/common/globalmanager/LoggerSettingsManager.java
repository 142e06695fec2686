package com.sdk.common.logics.common.globalmanager;

import android.content.Context;
import android.util.Log;

import com.torrovik.common.preferences.SharedPreferencesStorage;
import com.torrovik.common.utils.JSONUtils;
import com.torrovik.utils.logger.Logger;
import com.torrovik.utils.logger.LoggerSettings;
import com.sdk.common.Translator;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manages periodic synchronization of logger settings and timestamps.
 * <p>
 * This singleton runs background threads that:
 * - Every minute, reset logger settings to defaults if the stored timestamp is older than an hour.
 * - Every 30 seconds, read logger settings and notify while logging is enabled.
 * <p>
 * Allows registering a {@link MessageCallback} to receive notifications
 * from the settings sync process.
 */
public class LoggerSettingsManager {

    /**
     * Callback for receiving messages from the settings sync process.
     */
    public interface MessageCallback {
        void onMessage(String message);
    }

    // Logger tag
    private final String TAG = LoggerSettingsManager.class.getCanonicalName();

    // Keys for storage in SharedPreferences
    public static final String SETTINGS_FALLBACK_KEY = "LOGGER_SETTINGS";
    /**
     * Primary and fallback keys hold the same strings, so both lookups address the same entry.
     */
    public static final String SETTINGS_KEY = "LOGGER_SETTINGS";
    public static final String TIMESTAMP_FALLBACK_KEY = "LOGGER_SETTINGS_TIMESTAMP";
    public static final String TIMESTAMP_KEY = "LOGGER_SETTINGS_TIMESTAMP";

    // Time interval for resetting logger settings (1 hour)
    public static final long RESET_INTERVAL_MS = 60 * 60 * 1000;

    // Singleton instance
    private static LoggerSettingsManager instance;

    // Sync thread states
    private final AtomicBoolean timestampRunning = new AtomicBoolean(false);
    /**
     * Atomic flags let stopSync end the loops from another thread and be seen there on the next
     * check.
     */
    private final AtomicBoolean settingsRunning = new AtomicBoolean(false);

    // Sync threads
    private Thread timestampThread = null;
    private Thread settingsThread = null;

    // Optional callback for receiving messages
    private MessageCallback callback = null;

    /**
     * @return - singleton instance of {@link LoggerSettingsManager}
     */
    public static LoggerSettingsManager getInstance() {
        // Created on first call and kept for the life of the process.
        if (instance == null) {
            instance = new LoggerSettingsManager();
        }
        return instance;
    }

    /**
     * Start a background thread that checks and resets logger settings
     * if the timestamp is older than {@link #RESET_INTERVAL_MS}.
     *
     * @param context - application context
     * @param debug   - whether running in debug mode
     */
    public synchronized void startTimestampSync(final Context context, final boolean debug) {
        // A live thread means this sync already runs, so a second call does nothing.
        if (timestampThread != null && timestampThread.isAlive() && timestampRunning.get()) {
            return;
        }

        // Set before the thread starts so the loop condition holds on its first check.
        timestampRunning.set(true);

        timestampThread = new Thread(() -> {
            SharedPreferencesStorage sharedPreferencesStorage = SharedPreferencesStorage.getInstance();
            while (timestampRunning.get() && !Thread.currentThread().isInterrupted()) {
                long latestTimestamp = sharedPreferencesStorage.getSharedPrefLong(
                        TIMESTAMP_KEY, context, TIMESTAMP_FALLBACK_KEY);
                long now = System.currentTimeMillis();
                // For example, a stored 1,000,000 and now 4,700,000 give 3,700,000 ms, over the
                // hour, so settings reset.
                long elapsed = now - latestTimestamp;

                // Reset settings if timestamp expired
                if (elapsed > RESET_INTERVAL_MS) {
                    sharedPreferencesStorage.saveSharedPrefString(
                            SETTINGS_KEY, JSONUtils.toJSON(new LoggerSettings(debug)),
                            context, SETTINGS_FALLBACK_KEY);

                    // Saved after the settings, restarting the one-hour window so a reset happens
                    // at most once an hour.
                    sharedPreferencesStorage.saveSharedPrefLong(
                            TIMESTAMP_KEY, now,
                            context, TIMESTAMP_FALLBACK_KEY);

                    // The callback runs on this background thread, not the main thread.
                    if (callback != null) {
                        callback.onMessage(Translator.getInstance().get("LOGGER_SETTINGS_RESET_TO_DEFAULT"));
                    }
                }

                try {
                    // 3,600,000 / 60 = 60,000 ms, so the check runs once a minute and a reset can
                    // come up to a minute after expiry.
                    Thread.sleep(RESET_INTERVAL_MS / 60);
                } catch (InterruptedException e) {
                    Logger.instance().w(TAG, Log.getStackTraceString(e));
                    // An interrupt from stopSync ends the loop here.
                    break;
                }
            }
        });
        timestampThread.start();
    }

    /**
     * Start a background thread that checks logger settings every 30 seconds.
     * If logging is enabled in the settings, it triggers a callback message.
     *
     * @param context - application context
     * @param debug   - whether running in debug mode
     */
    public synchronized void startSettingsSync(final Context context, final boolean debug) {
        if (settingsThread != null && settingsThread.isAlive()) {
            return;
        }

        settingsRunning.set(true);

        settingsThread = new Thread(() -> {
            SharedPreferencesStorage sharedPreferencesStorage = SharedPreferencesStorage.getInstance();
            while (settingsRunning.get() && !Thread.currentThread().isInterrupted()) {
                String latestJSONSettings = sharedPreferencesStorage.getSharedPrefString(
                        SETTINGS_KEY, context, SETTINGS_FALLBACK_KEY);
                // Defaults built from the debug flag apply when nothing or an empty string is
                // stored.
                LoggerSettings latestSettings = new LoggerSettings(debug);

                if (latestJSONSettings != null && !latestJSONSettings.isEmpty()) {
                    latestSettings = JSONUtils.fromJSON(latestJSONSettings, LoggerSettings.class);
                }

                // Repeats every 30 seconds for as long as stored settings keep logging enabled.
                if (latestSettings.isEnable() && callback != null) {
                    callback.onMessage(Translator.getInstance().get("DEBUG_MODE"));
                }

                try {
                    Thread.sleep(30_000);
                } catch (InterruptedException e) {
                    Logger.instance().w(TAG, Log.getStackTraceString(e));
                    break;
                }
            }
        });
        settingsThread.start();
    }

    /**
     * Stop all running sync threads (timestamp and settings).
     */
    public synchronized void stopSync() {
        // Flags are cleared first so a thread not sleeping still exits at its next loop check.
        timestampRunning.set(false);
        settingsRunning.set(false);

        if (timestampThread != null) {
            timestampThread.interrupt();
        }
        if (settingsThread != null) {
            settingsThread.interrupt();
        }
    }

    /**
     * Assigns a callback to receive messages from the manager.
     *
     * @param callback - message callback implementation
     */
    public void setCallback(final MessageCallback callback) {
        // Read by both sync threads on every cycle; null turns their messages off.
        this.callback = callback;
    }
}

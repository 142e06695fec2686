package com.torrovik.utils.logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.lang.ref.WeakReference;

public class LoggerSettings {
    private final String TAG = LoggerSettings.class.getCanonicalName();

    // Habilita as funcionalidades do logger
    @Expose
    private boolean isEnable;

    // Habilita o log em arquivo
    @Expose
    private boolean toFile;

    // Habilita o log no logcat
    @Expose
    private boolean toLogcat;

    // Especifica o level de log a ser exibido
    @Expose
    private Level level;

    private WeakReference<Context> context = null;
    private final String LOGGER_SETTINGS_FILE_NAME = "LOGGER_SETTINGS";
    private final String LOGGER_SETTINGS_KEY = "LOGGER_SETTINGS";

    /**
     * Turns on both outputs and picks VERBOSE when enabled, ERROR otherwise. Nothing is saved
     * here.
     */
    public LoggerSettings(boolean isEnable) {
        this.isEnable = isEnable;
        this.toFile = true;
        this.toLogcat = true;
        this.level = isEnable?Level.VERBOSE:Level.ERROR;
    }

    /**
     * Saves the whole object on every setter call, and apply writes asynchronously. Without a live
     * context only the in-memory value changes.
     */
    private void saveSettingsToPreferences() {
        if (context == null || context.get() == null) {
            Log.wtf(TAG, "Save settings to preference is failed, context == null");
            return;
        }
        SharedPreferences sharedPref = context.get().getSharedPreferences(LOGGER_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(LOGGER_SETTINGS_KEY, toJSON(this));
        editor.apply();
    }

    /**
     * Returns an empty result without a context and null when nothing was saved; init skips both.
     */
    private String getSettingsFromPreferences(Context context) {
        if (context == null) {
            Log.wtf(TAG, "Get settings from preference is failed, context == null");
            return "";
        }

        SharedPreferences sharedPref = context.getSharedPreferences(LOGGER_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPref.getString(LOGGER_SETTINGS_KEY, null);
    }

    private <T> T fromJSON(String data, Class<T> classOfT) {
        T targetClass = null;
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Level.class, new LevelTypeAdapter())
                    .create();
            targetClass = gson.fromJson(data, classOfT);
        } catch (Exception ee) {
            Logger.instance().e(TAG, Log.getStackTraceString(ee));
        }

        return targetClass;
    }

    private <T> String toJSON(T targetClass) {
        String data = null;
        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(Level.class, new LevelTypeAdapter())
                    .create();
            data = gson.toJson(targetClass);
        } catch (Exception ee) {
            Logger.instance().e(TAG, Log.getStackTraceString(ee));
        }
        return data;
    }

    /**
     * Replaces all four fields at once from stored JSON. A missing context, missing data or a
     * parse failure leaves the current values untouched.
     */
    public void init() {
        if (context == null || context.get() == null) return;
        String data = getSettingsFromPreferences(context.get());
        if (data == null || data.isEmpty()) return;
        LoggerSettings loggerSettings = fromJSON(data, LoggerSettings.class);
        if (loggerSettings == null) return;
        this.isEnable = loggerSettings.isEnable;
        this.toFile = loggerSettings.toFile;
        this.toLogcat = loggerSettings.toLogcat;
        this.level = loggerSettings.level;
    }

    public void setLevel(Level level) {
        this.level = level;
        this.saveSettingsToPreferences();
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
        this.saveSettingsToPreferences();
    }

    /**
     * Logger's handler list changes only after Logger.updateSettings runs.
     */
    public void setToFile(boolean toFile) {
        this.toFile = toFile;
        this.saveSettingsToPreferences();
    }

    public void setToLogcat(boolean toLogcat) {
        this.toLogcat = toLogcat;
        this.saveSettingsToPreferences();
    }

    public String getTAG() {
        return this.TAG;
    }

    public boolean isEnable() {
        return this.isEnable;
    }

    public boolean isToFile() {
        return this.toFile;
    }

    public boolean isToLogcat() {
        return this.toLogcat;
    }

    public Level getLevel() {
        return this.level;
    }

    public WeakReference<Context> getContext() {
        return this.context;
    }

    public String getLOGGER_SETTINGS_FILE_NAME() {
        return this.LOGGER_SETTINGS_FILE_NAME;
    }

    public String getLOGGER_SETTINGS_KEY() {
        return this.LOGGER_SETTINGS_KEY;
    }

    @Override
    public String toString() {
        return "LoggerSettings(TAG=" + this.getTAG() + ", isEnable=" + this.isEnable() + ", toFile=" + this.isToFile() + ", toLogcat=" + this.isToLogcat() + ", level=" + this.getLevel() + ", context=" + this.getContext() + ", LOGGER_SETTINGS_FILE_NAME=" + this.getLOGGER_SETTINGS_FILE_NAME() + ", LOGGER_SETTINGS_KEY=" + this.getLOGGER_SETTINGS_KEY() + ")";
    }

    /**
     * A weak reference does not keep the Context alive; once it is collected, load and save are
     * skipped.
     */
    public void setContext(WeakReference<Context> context) {
        this.context = context;
    }
}

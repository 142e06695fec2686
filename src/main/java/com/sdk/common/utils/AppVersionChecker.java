package com.sdk.common.utils;

import android.content.Context;

import com.torrovik.common.preferences.AppVersionSharedPreferences;
import com.sdk.common.AppConfig;

/**
 * Класс для работы с версиями приложения.
 */
public class AppVersionChecker {
    /**
     * Инициализирует версию приложения при чистой установке
     */
    public static void initVersionOnCleanInstall(final Context context, boolean isCleanInstall) {
        // Saves only on a clean install with nothing stored. After an update the old saved version
        // stays, so isVersionChanged reports the change.
        String savedVersion = AppVersionSharedPreferences.getVersion(context);
        if (savedVersion == null && isCleanInstall) {
            saveCurrentVersion(context);
        }
    }

    /**
     * Метод проверки действительно ли версия приложения изменилась.
     * @param context Контекст.
     * @return Результат проверки.
     */
    public static boolean isVersionChanged(Context context) {
        // запрашиваем текущую версию и версию в шареде
        String currentVersion = AppConfig.getVersionName();
        String savedVersion = AppVersionSharedPreferences.getVersion(context);

        // A null saved version counts as changed. currentVersion must not be null.
        return !currentVersion.equals(savedVersion);
    }

    /**
     * Метод сохранения текущей версии приложения.
     * @param context Контекст.
     */
    public static void saveCurrentVersion(Context context) {
        String currentVersion = AppConfig.getVersionName();
        AppVersionSharedPreferences.saveVersion(context, currentVersion);
    }

}

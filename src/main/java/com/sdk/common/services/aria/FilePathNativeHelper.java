package com.sdk.common.services.aria;

import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * Paths are built from the package name under the app's files directory, so the StateRouter
 * context provider must be set before any call. The folder paths end in a slash so names can be
 * appended.
 */
public class FilePathNativeHelper {

    public static String getConfSpec() {
        // Возвращает путь к файлу в папке files приложения
        return "/data/data/" + StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().getPackageName() + "/files/w5ckBkyTrb";
    }

    public static String getRkPSpec() {
        // Возвращает точку размещения папки rkl
        return "/data/data/" + StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().getPackageName() + "/files/rkl/";
    }

    public static String getCnfPSpec() {
        // Возвращает точку размещения папки conffiles
        return "/data/data/" + StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().getPackageName() + "/files/conffiles/";
    }

}

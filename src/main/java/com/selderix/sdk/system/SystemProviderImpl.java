/*
 * Changes device settings through android.device.DeviceManager: the data SIM slot, forced lock
 * screen, skipping the lock screen, system language, default launcher and an app run automatically
 * after a delay. The first four create a DeviceManager on each call and find the method by name
 * through reflection; the last two call it directly. Every method catches any exception and prints
 * its stack trace, so a failure shows to callers only as false from setDefaultLauncher.
 */
package com.selderix.sdk.system;

import android.content.ComponentName;
import android.content.Context;
import android.device.DeviceManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemProviderImpl {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context.
     */
    public static SystemProviderImpl mSytemProvider = null;
    public Context mContext;
    private final static String TAG = SystemProviderImpl.class.getSimpleName();


    public static SystemProviderImpl getInstance(Context context) {
        if (mSytemProvider == null) {
            mSytemProvider = new SystemProviderImpl(context);
        }
        return mSytemProvider;
    }

    public SystemProviderImpl(Context context) {
        mContext = context;
    }


    /**
     * 设置默认网络流量活动卡槽
     *
     * @param subId 活动卡槽ID
     */
    public void setDefaultDataSubId(int subId) {
        // setPreferData is found by name with an int parameter; if it is missing, the
        // NoSuchMethodException is only printed.
        try {
            Class clz = DeviceManager.class;
            Object manager = clz.newInstance();
            Method method = clz.getMethod("setPreferData", int.class);
            method.invoke(manager, subId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置强制锁屏
     */
    public void setForceLockScreen(boolean isEnable) {
        try {
            Class clz = DeviceManager.class;
            Object manager = clz.newInstance();
            Method method = clz.getMethod("setForceLockScreen", boolean.class);
            method.invoke(manager, isEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置不弹锁屏页
     */
    public void setLockScreenNon() {
        try {
            Class clz = DeviceManager.class;
            Object manager = clz.newInstance();
            Method method = clz.getMethod("setLockSreenNon");
            method.invoke(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置系统语言 example：locale:en_US语言en(英文),国家US(美国);en-US设置为英文显示;
     * zh_CN语言zh(中文),国家CN(中国);zh-CN为中文显示
     */
    public void setLanguage(Locale lc) {
        try {
            String country = lc.getCountry();
            String language = lc.getLanguage();
            Class clz = DeviceManager.class;
            Object manager = clz.newInstance();
            Method method = clz.getMethod("setlanguage", String.class);
            // Joins language and country with a hyphen: Locale en_US gives "en-US", and a Locale
            // with no country gives "en-".
            method.invoke(manager, language + "-" + country);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * 设置默认Home应用
     *
     * @param packageName 应用包名 activityName 应用主Activity全程
     * @return 设置结果，异常时为false
     */
    public boolean setDefaultLauncher(String packageName, String activityName) {
        boolean result = true;
        try {
            DeviceManager deviceManager = new DeviceManager();
            // unflattenFromString splits at the slash and adds the package to an activity that
            // starts with a dot, so pkg and .Main give class pkg.Main.
            String str = packageName + "/" + activityName;
            ComponentName myComponent = ComponentName.unflattenFromString(str);
            // The result comes from DeviceManager, and any exception turns it into false.
            result = deviceManager.setDefaultLauncher(myComponent);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Parses the component the same way as setDefaultLauncher, passes delayMs through and reports
     * no result.
     */
    public void setAutoRunningApp(String packageName, String activityName, int delayMs) {
        try {
            DeviceManager deviceManager = new DeviceManager();
            String str = packageName + "/" + activityName;
            ComponentName myComponent = ComponentName.unflattenFromString(str);
            deviceManager.setAutoRunningApp(myComponent, delayMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}

/*
 * Keeps process-wide settings in static fields that every caller shares, read and written through
 * static getters and setters, so no instance holds any state. Values start as null or false,
 * except the two namespace strings, which start as the standard Android and res-auto XML namespace
 * URIs. Translator.load reads isTap2Phone to decide how it loads its dictionaries, so that flag
 * must be set before translations are loaded.
 */
package com.sdk.common;

public class AppConfig {
    /**
     * Defaults to false and is read through isInitialized.
     */
    private static boolean initialized;
    /**
     * A setter can replace this default, and the new value is then seen by every reader in the
     * process.
     */
    private static String defaultNamespace = "http://schemas.android.com/apk/res/android";
    private static String customNamespace = "http://schemas.android.com/apk/res-auto";
    private static String applicationId;
    private static String flavor;
    private static String starFlagService;
    private static String finishActivityAction;
    /**
     * Raw Class type, so nothing at compile time limits which class is stored here.
     */
    private static Class activityClass;
    private static String versionName;
    private static boolean debug;
    /**
     * Chooses the translation loading path: when true, Translator.load decrypts each language
     * file; when false, it reads plain files and honours a stored locale prefix for the default
     * file.
     */
    private static boolean tap2Phone;
    private static boolean launcher;
    private static String deviceType;
    /**
     * The connection fields from here down start as null and are exposed only through getters.
     */
    private static String serverIp;
    private static String serverDns;
    private static String serverPort;
    private static String serverProtocol;
    private static String addressType;
    private static String connectType;
    private static String serverAddress;

    public static String getDefaultNamespace() {
        return defaultNamespace;
    }

    public static void setDefaultNamespace(String defaultNamespace) {
        AppConfig.defaultNamespace = defaultNamespace;
    }

    public static String getCustomNamespace() {
        return customNamespace;
    }

    public static void setCustomNamespace(String customNamespace) {
        AppConfig.customNamespace = customNamespace;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String applicationId) {
        AppConfig.applicationId = applicationId;
    }

    public static String getFlavor() {
        return flavor;
    }

    public static void setFlavor(String flavor) {
        AppConfig.flavor = flavor;
    }

    public static String getStarFlagService() {
        return starFlagService;
    }

    public static void setStarFlagService(String starFlagService) {
        AppConfig.starFlagService = starFlagService;
    }

    public static String getFinishActivityAction() {
        return finishActivityAction;
    }

    public static void setFinishActivityAction(String finishActivityAction) {
        AppConfig.finishActivityAction = finishActivityAction;
    }

    public static Class getActivityClass() {
        return activityClass;
    }

    public static void setActivityClass(Class activityClass) {
        AppConfig.activityClass = activityClass;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void setVersionName(String versionName) {
        AppConfig.versionName = versionName;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppConfig.debug = debug;
    }

    public static boolean isTap2Phone() {
        return tap2Phone;
    }

    /**
     * Takes effect on translations only at the next Translator.load call, because the dictionaries
     * are filled once per load and then only read.
     */
    public static void setTap2Phone(boolean tap2Phone) {
        AppConfig.tap2Phone = tap2Phone;
    }

    public static boolean isLauncher() {
        return launcher;
    }

    public static void setLauncher(boolean launcher) {
        AppConfig.launcher = launcher;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static String getServerIp() {
        return serverIp;
    }

    public static String getServerDns() {
        return serverDns;
    }

    public static String getServerPort() {
        return serverPort;
    }

    public static String getServerProtocol() {
        return serverProtocol;
    }

    public static String getAddressType() {
        return addressType;
    }

    public static String getConnectType() {
        return connectType;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}

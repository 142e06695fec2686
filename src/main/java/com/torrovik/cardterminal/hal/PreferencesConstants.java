package com.torrovik.cardterminal.hal;

/**
 * Centralized constants for SharedPreferences keys used for various AbstractTerminal SDK settings and configurations.
 * <p>
 * These keys define where application-wide preferences are read and written, including:
 * <ul>
 *     <li>Auto-load behavior</li>
 *     <li>Keep-screen-on settings</li>
 *     <li>DUKPT configurations</li>
 * </ul>
 * </p>
 *
 * <p>Use these constants consistently across preference storage and retrieval operations.</p>
 */
public class PreferencesConstants {

    /** Key for auto-load check setting. */
    public static String SETTING_AUTOLOAD_CHECK = "SETTING_AUTOLOAD_CHECK";

    /** Key for keeping the screen on check setting. */
    public static String SETTING_KEEP_SCREEN_ON_CHECK = "SETTING_KEEP_SCREEN_ON";

    /** Key indicating whether DUKPT is used. */
    public static String SETTING_USE_DUKPT = "SETTING_USE_DUKPT";

    /** Key for the DUKPT port setting. */
    public static String SETTING_DUKPT_PORT = "SETTING_DUKPT_PORT";

}

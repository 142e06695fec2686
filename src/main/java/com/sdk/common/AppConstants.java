/*
 * Collects shared string constants: relative HTTP and registration paths, SharedPreferences key
 * names for three parallel sets of connection settings, two settings switches and a version key.
 */
package com.sdk.common;

public class AppConstants {
    //HTTP paths
    public static final String messagePath = "aria-web/message";
    /**
     * Paths carry no leading or trailing slash.
     */
    public static final String stopListPath = "aria-web/getStopList";
    public static final String filePath = "aria-web/getFile";
    public static final String softwarePath = "aria-web/getSoftware";
    public static final String cadCertPath = "aria-web/getCadCert";

    //SharedPreferences keys
    public static String prefIpKey = "KEY_PREF_IP";
    /**
     * Unlike the paths, these key fields are not final, so an assignment anywhere changes the key
     * that every later reader uses.
     */
    public static String prefDnsKey = "KEY_PREF_DNS";
    public static String prefPortKey = "KEY_PREF_PORT";
    public static String prefProtocolKey = "KEY_PREF_PROTOCOL";
    public static String prefAddressTypeKey = "KEY_PREF_ADDRESS_TYPE";
    public static String prefConnectTypeKey = "KEY_PREF_CONNECT_TYPE";

    /**
     * Same six settings as the set above, each under its own distinct key string, so a value saved
     * under one set is never read through the other.
     */
    public static String checkConnectionIpKey = "KEY_CHECK_CONNECTION_IP";
    public static String checkConnectionDnsKey = "KEY_CHECK_CONNECTION_DNS";
    public static String checkConnectionPortKey = "KEY_CHECK_CONNECTION_PORT";
    public static String checkConnectionProtocolKey = "KEY_CHECK_CONNECTION_PROTOCOL";
    public static String checkConnectionAddressTypeKey = "KEY_CHECK_CONNECTION_ADDRESS_TYPE";
    public static String checkConnectionConnectTypeKey = "KEY_CHECK_CONNECTION_CONNECT_TYPE";

    /**
     * Third parallel set of the same six settings, told apart by the CA_ prefix on each key
     * string.
     */
    public static String caPrefIpKey = "CA_KEY_PREF_IP";
    public static String caPrefDnsKey = "CA_KEY_PREF_DNS";
    public static String caPrefPortKey = "CA_KEY_PREF_PORT";
    public static String caPrefProtocolKey = "CA_KEY_PREF_PROTOCOL";
    public static String caPrefAddressTypeKey = "CA_KEY_PREF_ADDRESS_TYPE";
    public static String caPrefConnectTypeKey = "CA_KEY_PREF_CONNECT_TYPE";

    public static String autoloadCheckKey = "SETTING_AUTOLOAD_CHECK";
    public static String logEnableKey = "SETTING_LOG_ENABLE";

    //HTTP registration paths
    public static final String regInitPath = "reg/init";
    /**
     * Registration paths use the same slash-free form as the HTTP paths above.
     */
    public static final String regCertsPath = "reg/certs";
    public static final String regHelloPath = "reg/hello";
    public static final String regCheckPath = "reg/check";

    public static final String versionKey = "VSN";
}

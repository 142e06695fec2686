/*
 * Maps ConfigFile constant names to file names by a linear search over the enum's values. Each
 * constant holds two strings: the first constructor argument, returned by fileName() and by
 * fileNameOf, and the second, returned by originName(); for some constants they match, for others
 * they differ. lookup compares a key with either fileName() or the constant's name, as the private
 * LookupKey selects.
 */
package com.torrovik.common;

public class ConfigFileRegistry {

    /**
     * fileNameOf("CONF_FILE_TLV_APPS") returns "APPS.TLV"; an unknown name makes the lookup return
     * null, so the fileName() call throws NullPointerException.
     */
    public static String fileNameOf(String configFile) {
        return ConfigFileRegistry.ConfigFile.lookupByEnumName(configFile).fileName();
    }

    public enum ConfigFile {
        /**
         * Constant names are the keys for lookupByEnumName and fileNameOf, so renaming a constant
         * breaks callers that pass that name as a string.
         */
        ASAP_PRIVATE_KEY("hWBmC3GRIW", "asap_client.pem"),
        CERT_FILE_ASAP_CLIENT("Ww9Rnytf3B", "asap_cert.pem"),
        CERT_FILE_ASAP_INTER("vHv6awpVRl", "asap_inter.pem"),
        CERT_FILE_ASAP_ROOT("rtWyKuHNmc", "asap_root.crt"),
        CERT_FILE_KDM("JRvZVws3zZ", "KDM_cert.crt"),
        CERT_FILE_HOST("tpmRPhmD67", "host_cert.crt"),
        CERT_FILE_ROOT("ekzYFit1UU", "root_cert.crt"),
        CERT_FILE_CAD("gaGL6WOzGM", "cad_cert.crt"),
        CERT_FILE_TERM("gMGQTn5c4I", "term_cert.crt"),
        GENERIC_CERT_FILE("oxJhk6ZsJv", "generic_cert.crt"),
        GENERIC_CERT_FILE_ROOT("L1ZnjIkjFn", "generic_root_cert.crt"),
        GENERIC_CERT_FILE_CAD("e4WsxeS0fr", "generic_cad_cert.crt"),
        GENERIC_CERT_FILE_TERM("jpV9AaBn9Z", "generic_term_cert.crt"),
        GENERIC_KEY("jB89EljFtz", "generic_key.pem"),

        KEY_FILE_PUBLIC("Ds3uN8xbTA", "public_key.pem"),
        KEY_FILE_PRIVATE("BkozE6YVit", "private_key.txt"),
        CONF_FILE_VSN("xT7rPf7pNh", "vsn.conf"),
        CONF_FILE_TOKEN("w5ckBkyTrb", "conf.txt"),
        CONF_FILE_TLV_APPS("APPS.TLV", "APPS.TLV"),
        CONF_FILE_TLV_CURR("CURR.TLV", "CURR.TLV"),
        CONF_FILE_TLV_PUBKEYS("PUBKEYS.TLV", "PUBKEYS.TLV"),
        CONF_FILE_TLV_STRINGS("STRINGS.TLV", "STRINGS.TLV"),
        CONF_FILE_TLV_TAGS("TAGS.TLV", "TAGS.TLV"),
        CONF_FILE_TLV_MAIN("MAIN.TLV", "MAIN.TLV"),
        CONF_FILE_FONT_ARIAL("arial.ttf", "arial.ttf"),
        CONF_FILE_FONT_MINICA("minica-1102-1.ttf", "minica-1102-1.ttf"),
        CONF_FILE_LNG_CH("CH.LNG", "CH.LNG"),
        CONF_FILE_LNG_DEF("DEF.LNG", "DEF.LNG"),
        CONF_FILE_LNG_DEF2("DEF2.LNG", "DEF2.LNG"),
        CONF_FILE_LNG_EN("EN.LNG", "EN.LNG"),
        CONF_FILE_LNG("language.txt", "language.txt"),
        CONF_FILE_MC_VIDEO("MC_SensoryTransaction_DL_800x1280.mp4", "MC_SensoryTransaction_DL_800x1280.mp4"),
        CONF_FILE_VS_VIDEO("VS_SensoryTransaction_DL_1080x1828.mp4", "VS_SensoryTransaction_DL_1080x1828.mp4"),
        CONF_FILE_SERIAL_DATA("serial_asset_data.txt", "serial_asset_data.txt"),
        CONF_FILE_SPLASH("splash_logo.png", "splash_logo.png"),
        CONF_FILE_HOST_URI("IykJJnRP49", "host_uri.conf"),

        SW_FILE_APK("aria.apk", "aria.apk");

        /**
         * Selects which string of each constant lookup compares with the key.
         */
        private enum LookupKey {
            FILE_NAME, ENUM_NAME
        }

        private ConfigFile(String fileName, String originName) {
            this.fileName = fileName;
            this.originName = originName;
        }

        /**
         * Matches on the first constructor argument, so lookupByFileName("MAIN.TLV") returns
         * CONF_FILE_TLV_MAIN.
         */
        public static ConfigFile lookupByFileName(String fileName) {
            return lookup(fileName, LookupKey.FILE_NAME);
        }

        public static ConfigFile lookupByEnumName(String enumName) {
            return lookup(enumName, LookupKey.ENUM_NAME);
        }

        /**
         * Scans values() in declaration order and returns the first match, or null when nothing
         * matches or key is null, since equals(null) is false.
         */
        private static ConfigFile lookup(String key, LookupKey lookupKey) {
            for (ConfigFile file : values()) {
                String value = null;
                if (lookupKey == LookupKey.FILE_NAME) {
                    value = file.fileName();
                } else if (lookupKey == LookupKey.ENUM_NAME) {
                    value = file.name();
                }
                if (value != null && value.equals(key)) {
                    return file;
                }
            }
            return null;
        }

        private final String fileName;

        private final String originName;

        public String fileName() {
            return fileName;
        }

        public String originName() {
            return originName;
        }
    }
}

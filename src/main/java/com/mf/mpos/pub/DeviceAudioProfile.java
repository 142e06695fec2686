package com.mf.mpos.pub;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect settings of the reader link: a settings string holds "key=value" pairs separated by
 * ';' (for example "mac=00:11:22:33:44:55;setBpsBase=1"). Phone models that need audio settings
 * of their own get them added before the link opens.
 */
public class DeviceAudioProfile {

    /**
     * Audio link defaults: preamble bits, trailer bits, volume percent and the leading number
     * sent with a packet.
     */
    public static final int[] defaultParams = {64, 16, 100, 32};

    /** Settings per phone model, added to the settings string on connect. */
    private static final Map<String, String> modelSettings = new HashMap<>();

    public static String describeMaps() {
        return modelSettings.toString();
    }

    public static Map<String, String> parseSettings(String settings) {
        Map<String, String> map = new HashMap<>();
        if (settings == null) {
            return map;
        }
        for (String pair : settings.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /** The settings' "devflag" value ("1-0-0"), or the default flags 1, 0, 0. */
    public static int[] parseProfile(String settings) {
        int[] flags = {1, 0, 0};
        String value = parseSettings(settings).get("devflag");
        if (value != null) {
            String[] parts = value.split("-");
            for (int i = 0; i < parts.length && i < flags.length; i++) {
                flags[i] = Integer.parseInt(parts[i]);
            }
        }
        return flags;
    }

    /** The settings string with this phone model's settings added; keys given by the caller win. */
    public static String resolveDeviceString(String settings) {
        String base = settings == null ? "" : settings;
        String model = modelSettings.get(Build.MODEL);
        if (model == null) {
            return base;
        }
        Map<String, String> given = parseSettings(base);
        StringBuilder sb = new StringBuilder(base);
        for (Map.Entry<String, String> e : parseSettings(model).entrySet()) {
            if (!given.containsKey(e.getKey())) {
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}

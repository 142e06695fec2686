package com.mf.mpos.yeepay;

import com.mf.mpos.pub.config.ConfigKey;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps the host-side settings (terminal, batch and flow numbers) by key; a key never set reads as
 * null.
 */
public class BatchParamReader {
    private final Map<ConfigKey, String> values = new EnumMap<>(ConfigKey.class);

    public synchronized boolean setValue(ConfigKey key, String value) {
        values.put(key, value);
        return true;
    }

    public synchronized String getValue(ConfigKey key) {
        return values.get(key);
    }
}

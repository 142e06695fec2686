package com.mf.mpos.yeepay;

import com.mf.mpos.pub.config.ConfigKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the host-side settings (terminal, batch and flow numbers) by key; a key never set reads as
 * null. The adapters name the keys with their own enums of the same constant names, so a setting
 * is kept under its name and every reader of the link sees the same settings.
 */
public class BatchParamReader {
    private static final Map<String, String> values = new HashMap<>();

    public synchronized boolean setValue(ConfigKey key, String value) {
        putParam(key, value);
        return true;
    }

    public synchronized String getValue(ConfigKey key) {
        return getParam(key);
    }

    public void putParam(Enum<?> key, String value) {
        synchronized (values) {
            values.put(key.name(), value);
        }
    }

    public String getParam(Enum<?> key) {
        synchronized (values) {
            return values.get(key.name());
        }
    }

    public void putParams(Map<? extends Enum<?>, String> params) {
        for (Map.Entry<? extends Enum<?>, String> entry : params.entrySet()) {
            putParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The values of the asked keys, in their order; a key never set maps to null.
     */
    public <K extends Enum<?>> Map<K, String> getParams(List<K> keys) {
        Map<K, String> result = new LinkedHashMap<>();
        for (K key : keys) {
            result.put(key, getParam(key));
        }
        return result;
    }
}

/*
 * Keeps one LogicConfig in a static field that every subclass and caller shares; getConfig returns
 * null until setConfig runs.
 */
package com.sdk.common.logics.common;

import com.sdk.common.logics.common.entities.LogicConfig;

public abstract class CommonLogics {

    protected static LogicConfig config;

    public static void setConfig(final LogicConfig config) {
        CommonLogics.config = config;
    }

    public static LogicConfig getConfig() {
        return config;
    }

}

/*
 * Declares a terminal logic's lifecycle calls: an init callback setter, init with a LogicConfig,
 * start and stop.
 */
package com.sdk.common.logics.common;

import com.torrovik.cardterminal.hal.InitCallback;
import com.sdk.common.logics.common.entities.LogicConfig;

public interface TerminalLogic {

    void setInitCallback(InitCallback initCallback);
    void init(LogicConfig config);
    void start();
    void stop();

}

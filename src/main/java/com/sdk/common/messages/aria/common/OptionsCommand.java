package com.sdk.common.messages.aria.common;

/**
 * Маркер команд, работающих с опциями формы.
 */
public interface OptionsCommand {
}

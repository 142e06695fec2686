package com.sdk.common.messages.aria.common;

/**
 * Интерфейс-маркер команды.
 */
public interface CommandMarker {
}

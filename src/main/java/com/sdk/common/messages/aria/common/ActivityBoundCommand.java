package com.sdk.common.messages.aria.common;

/**
 * Маркер для команд, которые требуют правильно инициализированной активити
 */
public interface ActivityBoundCommand {
}

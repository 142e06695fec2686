package com.torrovik.utils.logger;

/**
 * Ordered from most to least detailed; values are persisted by name.
 */
public enum Level {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}

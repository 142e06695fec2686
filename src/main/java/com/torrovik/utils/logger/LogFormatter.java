package com.torrovik.utils.logger;

/**
 * Turns a caller's object into message text, only when the level passes the filter.
 */
public interface LogFormatter <T> {
    String format(final T data);
}

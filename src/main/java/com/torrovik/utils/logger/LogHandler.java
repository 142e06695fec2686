package com.torrovik.utils.logger;

/**
 * Implementations run on the logger thread while it holds Logger's lock.
 */
interface LogHandler {
    /**
     * Add log to target
     * @param logData log
     */
    void writeLog(LogData logData);
}

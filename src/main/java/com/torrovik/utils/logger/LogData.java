package com.torrovik.utils.logger;

import java.util.List;

/**
 * One queued record. The handler classes and logger are captured when it is queued.
 */
public class LogData {

    private String tag;
    private String message;
    private Level level;
    private long timestamp;
    /**
     * Class list choosing which handler instances write this record.
     */
    private List<Class<?>> handlers;
    private String threadId;
    private Logger logger;

    public LogData() {

    }

    public LogData(String tag, String message, Level level, long timestamp, List<Class<?>> handlers, final String threadId, Logger logger){
        this.tag = tag;
        this.message = message;
        this.level = level;
        this.timestamp = timestamp;
        this.handlers = handlers;
        this.threadId = threadId;
        this.logger = logger;
    }

    /**
     * Requires logger to be set; the no-arg constructor leaves it null. addLog records the calling
     * thread's id, not the stored threadId.
     */
    public void log() {
        logger.addLog(this.tag, this.message, level, this.timestamp, this.handlers);
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public Level getLevel() {
        return level;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<Class<?>> getHandlers() {
        return handlers;
    }

    public void setHandlers(List<Class<?>> handlers){
        this.handlers = handlers;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public Logger getLogger() {
        return logger;
    }
}

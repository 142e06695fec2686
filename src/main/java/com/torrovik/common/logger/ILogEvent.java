/*
 * Contract for a log entry that supplies its tag, text and whether to emit it.
 */
package com.torrovik.common.logger;

public interface ILogEvent {

    boolean enable();

    String tag();

    String msg();

}

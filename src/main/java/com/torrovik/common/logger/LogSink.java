/*
 * Receives tag and message pairs; write discards them, and l is declared native.
 */
package com.torrovik.common.logger;

public class LogSink {

    public void write(String tag, String msg) {
        // No-op sink.
    }

    native void l(String tag, String msg);
}

/*
 * Sends each log message to the debug level of the shared Logger and then to a LogSink. Both post
 * methods are static synchronized, so posts from different threads run one at a time on the class
 * lock.
 */
package com.torrovik.common.logger;

import com.torrovik.utils.logger.Logger;

public class NativeLogger {

    static LogSink logger = new LogSink();

    synchronized public static void post(String tag, String msg) {
        com.torrovik.utils.logger.Logger.instance().d(tag, msg);
        logger.write(tag, msg);
    }

    synchronized public static void post(ILogEvent logEv) {
        // An event whose enable() returns false is dropped before tag() or msg() is called.
        if (logEv.enable()) {
            com.torrovik.utils.logger.Logger.instance().d(logEv.tag(), logEv.msg());
            logger.write(logEv.tag(), logEv.msg());
        }
    }

}

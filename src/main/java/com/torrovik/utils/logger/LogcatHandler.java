package com.torrovik.utils.logger;

import android.util.Log;

public class LogcatHandler implements LogHandler{

    @Override
    public void writeLog(LogData logData) {
        // Maps each Level to the android.util.Log call of the same priority. A null level makes
        // the switch throw NullPointerException.
        switch (logData.getLevel()) {
            case INFO: {
                Log.i(logData.getTag(), logData.getMessage());
                break;
            }
            case WARN: {
                Log.w(logData.getTag(), logData.getMessage());
                break;
            }
            case DEBUG: {
                Log.d(logData.getTag(), logData.getMessage());
                break;
            }
            case VERBOSE: {
                Log.v(logData.getTag(), logData.getMessage());
                break;
            }
            case ERROR: {
                Log.e(logData.getTag(), logData.getMessage());
                break;
            }
        }
    }
}

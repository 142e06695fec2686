package com.torrovik.utils.logger;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes records to two files in the app's files directory, each capped at 10 MiB (10485760 = 10 ×
 * 1024 × 1024 bytes).
 */
public class FileHandler implements LogHandler {

    private static final String TAG = FileHandler.class.getCanonicalName();
    private final String firstLogFileName = "LOG_1.txt";
    private final String secondLogFileName = "LOG_2.txt";
    private final int _10_MB = 10485760;

    /**
     * Null when no context was set or it was collected; writeLog then drops the record.
     */
    private File getLogDirectory() {
        WeakReference<Context> ref = Logger.instance().getLoggerSettings().getContext();
        Context context = ref != null ? ref.get() : null;
        return context != null ? context.getFilesDir() : null;
    }

    /**
     * Opens the file in append mode for each record and closes it again. I/O errors are ignored,
     * so a failed write loses only that line.
     */
    private void appendLogToFile(File logFile, LogData logData) {
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");
            buf.append(formatter.format(new Date(logData.getTimestamp()))).append(" ")
                    .append(logData.getThreadId()).append(" ")
                    .append(logData.getLevel().toString()).append(" ")
                    .append(logData.getTag()).append(" ")
                    .append(logData.getMessage());
            buf.newLine();
            buf.close();
        } catch (IOException ignored) {

        }
    }

    /**
     * Opening a PrintWriter truncates the file to zero length. A FileNotFoundException is reported
     * through Logger.
     */
    static public void clearFile(final File logFile) {
        try {
            final PrintWriter writer = new PrintWriter(logFile);
            writer.print("");
            writer.close();
        } catch (FileNotFoundException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void writeLog(LogData logData) {
        {
            File logDir = getLogDirectory();
            if (logDir == null) {
                return;
            }
            File file1 = new File(logDir, firstLogFileName);
            // The estimate adds only the message length in chars, not the timestamp, tag or
            // encoded size, so a file can pass the limit slightly.
            long curFileLength = file1.length() + logData.getMessage().length();
            if (curFileLength < _10_MB) {
                appendLogToFile(file1, logData);
                return;
            }

            File file2 = new File(logDir, secondLogFileName);
            curFileLength = file2.length() + logData.getMessage().length();

            // Both files full: drop the oldest and start over in the second one
            if (curFileLength < _10_MB) {
                appendLogToFile(file2, logData);
                return;
            } else {
                file1.delete();
                file2.renameTo(file1);
                appendLogToFile(file2, logData);
            }
        }
    }
}

/*
 * OkHttp interceptor that appends a text summary of each exchange to a daily log file in a fixed
 * folder on external storage. For each call it opens the file for appending and records the
 * request URL, method and body size. It then proceeds down the chain and records the response URL,
 * body size and HTTP code, or the stack trace if the call failed. The text is gathered in memory
 * and written once in a finally block, so a record is kept even when the call throws. Failures to
 * open or write the log are swallowed and never affect the request.
 */
package com.sdk.common.services;

import com.torrovik.common.utils.FilesUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public final class CustomLoggingInterceptor implements Interceptor {

    /**
     * Creates the folder and the file when they are absent. The file is named after the current
     * date in MM.dd.yyyy form with a .log extension. Any error is swallowed, and the result is
     * null when no writer could be opened.
     */
    private BufferedWriter createWriter() {
        File externalFileFolderDir;
        BufferedWriter outputWriter = null;
        File logFile;
        try {

            DateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");

            File folder = new File(FilesUtils.getExternalStorageDirectory(), "VENDOR.POS");

            if (!folder.exists()) {
                folder.mkdirs();
            }

            externalFileFolderDir = folder;
            logFile = new File(externalFileFolderDir, dateFormat.format(new Date()) + ".log");


            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                    logFile.setWritable(true);
                } catch (Exception e1) {
                    // do nothing
                }
            }

            try {
                // Append mode, so every exchange of one day accumulates in the same file.
                outputWriter = new BufferedWriter(new FileWriter(logFile, true));
            } catch (Exception e) {
                // do nothing
            }

            return outputWriter;
        } catch (Exception e) {
            e.printStackTrace();
            outputWriter = null;
        }

        return outputWriter;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // for log
        BufferedWriter outputWriter = createWriter();

        StringBuilder output = new StringBuilder();
        try {
            Request request = chain.request();


            // The body is copied into a buffer only so its size can be logged.
            final Buffer requestBuffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(requestBuffer);
            }

            output.append(helperGetRequestData(request, requestBuffer));
            output.append("-------------------------------------------------------\n");

            Response response;
            try {
                response = chain.proceed(request);
            } catch (Exception ex) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                output.append(sw.toString());
                // The trace is logged and the same exception is rethrown, so the caller still sees
                // the failure while the finally block writes what was collected.
                throw ex;
            }

            Buffer responseBufferCopy = new Buffer();

            // For non-GET calls the whole response body is buffered and cloned so its size can be
            // logged. The clone leaves the response's own buffer unread, so the caller can still
            // consume the body. For GET the logged size stays 0.
            if (!request.method().equals("GET")) {
                BufferedSource source = response.body().source();
                source.request(Long.MAX_VALUE); // request the entire body.
                Buffer buffer = source.buffer();

                responseBufferCopy = buffer.clone();
            }

            // for log
            output.append(String.format("%1$s RESPONSE: <---- START \n", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));
            output.append(String.format("                    Address: %1$s \n", request.url().toString()));
            output.append(String.format("                    Body: %1$d bytes \n", responseBufferCopy.size()));
            output.append(String.format("                    Http code: %1$d\n", response.code()));
            output.append("                    RESPONSE: <---- END\n");
            output.append("=== SERVER EXCHANGE END ================================\n");


            return response;
        } finally {
            try {
                // If createWriter returned null this call throws and the log text is discarded
                // with the exception. The writer is closed after each exchange.
                outputWriter.write(output.toString());
                outputWriter.flush();
                outputWriter.close();
            } catch (Exception e) {
                // do nothing.
            }
        }
    }

    /**
     * Builds the opening banner and request part of the record; intercept appends the response
     * part and the closing banner.
     */
    private String helperGetRequestData(Request request, Buffer requestBufferCopy) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== SERVER EXCHANGE START ==============================\n");
        sb.append(String.format("%1$s REQUEST: ----> START \n",
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));
        sb.append(String.format("                    Address: %1$s \n", request.url().toString()));
        sb.append(String.format("                    Method: %1$s \n", request.method()));
        sb.append(String.format("                    Body: %1$d bytes \n", requestBufferCopy.size()));
        sb.append("                    REQUEST: ----> END\n");
        return sb.toString();
    }
}

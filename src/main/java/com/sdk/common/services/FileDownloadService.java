/*
 * Downloads files over the Retrofit download API and retries through the connection manager until
 * a download succeeds. Both public methods take the same lock, call onInit, then loop. Each
 * attempt builds a fresh call through a CallFactory and passes it to the inherited downloadFile.
 * Success is reported with onStart, while a false result or a CommonException goes to handleError,
 * which may pick another connection or throw. The loop ends only on success or when handleError
 * throws, so a normal return is always true.
 */
package com.sdk.common.services;

import android.content.Context;

import com.torrovik.common.CommonException;
import com.google.gson.Gson;
import app.cashbox.exception.TransportException;
import com.sdk.common.services.aria.AriaConnectionManager;
import com.sdk.common.services.aria.AriaDownloadApi;
import error.codes.NetworkErrorCode;

import java.util.concurrent.locks.ReentrantLock;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;

public class FileDownloadService extends RemoteServiceClient<AriaDownloadApi> {

    public static final FileDownloadService instance = new FileDownloadService();

    /**
     * Shared by both download methods so only one download runs at a time on the singleton. It is
     * released in finally even when handleError throws out of the loop.
     */
    private final ReentrantLock downloadLock = new ReentrantLock();

    FileDownloadService() {
        super(AriaDownloadApi.class, new AriaConnectionManager());
    }

    @Override
    public void setupServices() {
        // BASIC level logs request and response lines without headers or bodies.
        addLoggingInterceptor(HttpLoggingInterceptor.Level.BASIC);
    }

    @Override
    protected Gson createGson() {
        return null;
    }

    public boolean resumeDownload(Context context, final String remoteFilePath, String downloadDirPath, String localFileName, long currentFileLength, Canceller cancellable) throws CommonException {
        try {
            downloadLock.lock();
            connectionManager.onInit(context);

            // Built once before the loop, so every retry asks from the same offset. A
            // currentFileLength of 1024 gives "bytes=1024-", the rest of the file from byte 1024.
            final String rangeHeader = String.format("bytes=%1$s-", currentFileLength);

            boolean downloaded = false;
            while (!downloaded) {
                try {
                    // The last argument passed to downloadFile is true only when some bytes
                    // already exist locally.
                    downloaded = downloadFile(new CallFactory<ResponseBody>() {
                        @Override
                        public Call<ResponseBody> createCall() {
                            return service.downloadSoftware(rangeHeader, remoteFilePath);
                        }
                    }, downloadDirPath, localFileName, cancellable, currentFileLength > 0);
                    if (downloaded) {
                        connectionManager.onStart(context);
                    } else {
                        connectionManager.handleError(context, new TransportException(NetworkErrorCode.CANT_FIND_NEXT_CONNECTION));
                    }
                } catch (CommonException ex) {
                    connectionManager.handleError(context, ex);
                }
            }
            return downloaded;
        } finally {
            downloadLock.unlock();
        }
    }


    public boolean downloadFile(Context context, final String remoteFilePath, String fileName, String downloadDirPath, String localFileName) throws CommonException {
        try {
            downloadLock.lock();
            connectionManager.onInit(context);
            boolean downloaded = false;
            while (!downloaded) {
                try {
                    // The cancel check always answers false and no range header is sent, so the
                    // file is fetched whole.
                    downloaded = downloadFile(new CallFactory<ResponseBody>() {
                        @Override
                        public Call<ResponseBody> createCall() {
                            return service.downloadFile(remoteFilePath, fileName);
                        }
                    }, downloadDirPath, localFileName, () -> false, false);
                    if (downloaded) {
                        connectionManager.onStart(context);
                    } else {
                        connectionManager.handleError(context, new TransportException(NetworkErrorCode.CANT_FIND_NEXT_CONNECTION));
                    }
                } catch (CommonException ex) {
                    connectionManager.handleError(context, ex);
                }
            }
            return downloaded;
        } finally {
            downloadLock.unlock();
        }
    }


}

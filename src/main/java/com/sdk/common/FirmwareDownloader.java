/*
 * Downloads an update archive into the app's "conffiles" directory, resumes partial files, and
 * records the result as an UpdateSwErrorCode that callers read through getStatus. download checks
 * the request and either starts fresh or calls resumeDownload, and both paths end in
 * executeDownloadTask, which runs DownloadTask in the background. After a successful transfer,
 * checkDownload compares the size, then verifyAndInstall checks the SHA-256 hash, unzips, requires
 * a non-empty APK and reads the pinpad firmware version. The singleton's fields describe the one
 * download in flight and are shared with the task, and state marks whether its background work is
 * running.
 */
package com.sdk.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torrovik.common.CommonException;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.messages.aria.commands.UpdateSoftwareCommand.UpdateSwErrorCode;
import com.sdk.common.services.FileDownloadService;
import com.sdk.common.utils.FileChecksum;

import app.util.codec.ByteUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FirmwareDownloader {
    public static final String APK_FILE_NAME = "aria.apk";
    public static final String PINPADS_FILE_NAME = "pinpads.json";
    public static final String PINPAD_BIN_FILE_NAME = "pinpad.bin";

    /**
     * Set by verifyAndInstall after every successful unzip. It is null when parsing fails or no
     * entry matches.
     */
    public static String pinpadFirmwareVersion;

    private static final Object LOCK = new Object();
    private static FirmwareDownloader instance;

    private enum FileSizeComparison {
        EQUALS,
        LESS,
        MORE
    }

    public enum DownloadState {
        IN_PROGRESS,
        DO_NOTHING
    }

    private final String TAG = getClass().getCanonicalName();

    /**
     * The target of the current or last download. resumeDownload compares each new request against
     * these to decide whether to restart.
     */
    private String fileName;
    private String expectedHash;
    private long expectedSize;
    private DownloadTask downloadTask;
    private UpdateSwErrorCode status;
    /**
     * Set to IN_PROGRESS when background work begins and back to DO_NOTHING in onPostExecute.
     */
    private DownloadState state = DownloadState.DO_NOTHING;

    public static FirmwareDownloader getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new FirmwareDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * remainingBytes is the byte offset to resume from, which is the existing file length when
     * called from resumeDownload. An offset of 0 means start over, so any old file of that name is
     * deleted first. Any running task is cancelled before the fields change.
     */
    private void startDownload(Context context, String fileName, String hash, long size, long remainingBytes) {
        Logger.instance().d(TAG, "START DOWNLOAD " + remainingBytes);

        cancelDownloadTask();
        this.fileName = fileName;
        expectedHash = hash;
        expectedSize = size;
        status = UpdateSwErrorCode.DOWNLOAD_IN_QUEUE;
        if (remainingBytes == 0) {
            FilesUtils.deleteFile(context, "conffiles", fileName);
        }
        executeDownloadTask(context, remainingBytes);
    }

    /**
     * While a task is running, a request with a different name, hash or size restarts from offset
     * 0 with ERROR_DOWNLOAD_RESTARTED, and an identical request only reports DOWNLOAD_IN_PROGRESS.
     * With no task running and no recorded target, the file on disk is resumed from its length;
     * for example, a 4096-byte file resumes at offset 4096. With a recorded target, a different
     * request starts over and an identical one changes nothing.
     */
    private void resumeDownload(Context context, File file, String hash, long size) {
        Logger.instance().d(TAG, "CONTINUE DOWNLOAD");

        if (state == DownloadState.IN_PROGRESS) {
            if (isDifferentFile(file, hash, size)) {
                Logger.instance().d(TAG, "NEW FILE WHILE CURRENT DOWNLOADING");
                cancelDownloadTask();
                FilesUtils.deleteFile(context, "conffiles", file.getName());
                fileName = file.getName();
                expectedHash = hash;
                expectedSize = size;
                status = UpdateSwErrorCode.ERROR_DOWNLOAD_RESTARTED;
                executeDownloadTask(context, 0);
            } else {
                Logger.instance().d(TAG, "IN PROGRESS");
                status = UpdateSwErrorCode.DOWNLOAD_IN_PROGRESS;
            }
        } else if (fileName == null || expectedHash == null || expectedSize == 0) {
            startDownload(context, file.getName(), hash, size, file.length());
        } else {
            if (isDifferentFile(file, hash, size)) {
                startDownload(context, file.getName(), hash, size, 0);
            } else {
                Logger.instance().d(TAG, "DO NOTHING");
            }
        }
    }

    /**
     * Callers reach this only once fileName and expectedHash are set. The hash must match exactly,
     * including letter case.
     */
    private boolean isDifferentFile(File file, String hash, long size) {
        return
                !fileName.equals(file.getName())
                        || !expectedHash.equals(hash)
                        || expectedSize != size;
    }

    /**
     * Runs from onPostExecute after a successful transfer. A missing file, or a size above or
     * below the expected one, marks ERROR_DOWNLOADED_INCORRECT_FILE and deletes the file so the
     * next request starts from zero. Only an exact size match goes on to the hash check.
     */
    private void checkDownload(Context context) {
        Logger.instance().d(TAG, "CHECK DOWNLOAD");
        File file = FilesUtils.getFile(context, "conffiles", fileName);

        if (file == null) {
            status = UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_FILE;
            FilesUtils.deleteFile(context, "conffiles", fileName);
            return;
        }

        Logger.instance().d(TAG, "CHECK SIZE");
        switch (compareSize(file, expectedSize)) {
            case LESS:
                Logger.instance().d(TAG, "INVALID FILE");
                status = UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_FILE;
                FilesUtils.deleteFile(context, "conffiles", file.getName());
                break;
            case EQUALS:
                Logger.instance().d(TAG, "CHECK HASH");
                verifyAndInstall(context, file);
                break;
            case MORE:
                Logger.instance().d(TAG, "INVALID FILE");
                status = UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_FILE;
                FilesUtils.deleteFile(context, "conffiles", file.getName());
                break;
        }
    }

    /**
     * The archive stays on disk only on SUCCESS. A hash mismatch, a failed unzip, or a missing or
     * empty aria.apk deletes it. The firmware version is parsed whether or not the APK check
     * passes.
     */
    private void verifyAndInstall(Context context, File file) {
        if (!isHashValid(context, file, expectedHash)) {
            Logger.instance().d(TAG, "INVALID FILE");
            status = UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_HASH;
            FilesUtils.deleteFile(context, "conffiles", file.getName());
            return;
        }

        if (FilesUtils.unzip(context, file, "conffiles")) {
            File apkFile = FilesUtils.getFile(context, "conffiles", APK_FILE_NAME);
            FileReader pinpads = FilesUtils.getFileReader(context, "conffiles", PINPADS_FILE_NAME);
            pinpadFirmwareVersion = parseFirmwareVersion(pinpads);
            if (apkFile != null && apkFile.exists() && apkFile.length() > 0) {
                Logger.instance().d(TAG, "SUCCESS");
                status = UpdateSwErrorCode.SUCCESS;
            } else {
                Logger.instance().d(TAG, "INVALID FILE");
                status = UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_FILE;
                FilesUtils.deleteFile(context, "conffiles", file.getName());
            }
        } else {
            Logger.instance().d(TAG, "INVALID FILE");
            status = UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_FILE;
            FilesUtils.deleteFile(context, "conffiles", file.getName());
        }
    }

    /**
     * Reads the whole JSON, then returns the firmwareVersion of the first "pindaps" entry whose
     * name is "MP70MIS". Any exception, including a missing key or malformed text, is printed and
     * yields null, and the reader is closed in every case.
     */
    private String parseFirmwareVersion(FileReader file) {
        String firmwareVersion = null;

        try (BufferedReader bufferedReader = new BufferedReader(file)) {
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                json.append(line);
            }

            JSONObject root = new JSONObject(new JSONTokener(json.toString()));
            JSONArray pindaps = root.getJSONArray("pindaps");

            for (int i = 0; i < pindaps.length(); i++) {
                JSONObject pin = pindaps.getJSONObject(i);
                if ("MP70MIS".equals(pin.getString("name"))) {
                    firmwareVersion = pin.getString("firmwareVersion");
                    break;
                }
            }

        } catch (Exception e) {
            System.err.println("Ошибка при парсинге JSON: " + e.getMessage());
        }

        return firmwareVersion;
    }

    private void resetFile(File file) {
        try {
            Writer writer = new FileWriter(file, false);
            writer.write(new String(new byte[5]));
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new task is made on each call, because an AsyncTask instance can be executed only once.
     */
    private void executeDownloadTask(Context context, long remainingBytes) {
        downloadTask = new DownloadTask(context);
        downloadTask.execute(remainingBytes);
    }

    /**
     * Only a RUNNING task is cancelled, with interruption allowed.
     */
    private void cancelDownloadTask() {
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
    }

    /**
     * Both sides are lowercased before comparing, so the expected hex hash may come in either
     * case.
     */
    private boolean isHashValid(Context context, File file, String expectedHash) {
        String digestHex = ByteUtils2.toHex(FileChecksum.digestFile(context, file.getName(), "SHA-256")).toLowerCase();
        expectedHash = expectedHash.toLowerCase();
        return digestHex.equals(expectedHash);
    }

    private FileSizeComparison compareSize(File file, long expectedSize) {
        long internalSize = file.length();

        if (internalSize < expectedSize) {
            return FileSizeComparison.LESS;
        } else if (internalSize == expectedSize) {
            return FileSizeComparison.EQUALS;
        } else {
            return FileSizeComparison.MORE;
        }
    }

    /**
     * Ignores a null name or hash and a negative size, and rejects names that resolve outside
     * conffiles. If no file exists yet, the download starts at offset 0. An existing file goes to
     * resumeDownload.
     */
    public void download(Context context, String fileName, String hash, long size) {
        Logger.instance().d(TAG, "START");

        if (fileName == null || hash == null || size < 0) {
            return;
        }

        if (!isInsideConfFiles(context, fileName)) {
            Logger.instance().d(TAG, "INVALID FILE NAME");
            return;
        }

        Logger.instance().d(TAG, "START file=" + fileName + " HASH=" + hash + " SIZW=" + size);

        File file = FilesUtils.getFile(context, "conffiles", fileName);
        if (file == null) {
            // A missing file during an active download of the same file does not restart it. Only
            // the status is updated.
            if (state != DownloadState.IN_PROGRESS
                    || !fileName.equals(this.fileName)
                    || !hash.equals(expectedHash)
                    || size != expectedSize) {
                startDownload(context, fileName, hash, size, 0);
            } else {
                status = UpdateSwErrorCode.DOWNLOAD_IN_PROGRESS;
            }
        } else {
            resumeDownload(context, file, hash, size);
        }
    }

    public UpdateSwErrorCode getStatus() {
        return status;
    }

    /**
     * Both paths are canonicalised, which resolves ".." and links, and the target must lie
     * strictly below conffiles. "../x" fails, and the separator suffix keeps a sibling such as
     * "conffiles2" or conffiles itself from matching. An IOException counts as outside.
     */
    private boolean isInsideConfFiles(Context context, String name) {
        try {
            File base = new File(context.getFilesDir(), "conffiles").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Holds the context weakly and reads fileName from the enclosing downloader when it runs.
     */
    private class DownloadTask extends AsyncTask<Long, Void, Boolean> {
        WeakReference<Context> contextRef;

        public DownloadTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            state = DownloadState.DO_NOTHING;
        }

        /**
         * Downloads into conffiles using fileName as both the remote and the local name, starting
         * at the offset passed to execute. isCancelled is handed to the service as a callback. A
         * CommonException is logged and reported as false.
         */
        @Override
        protected Boolean doInBackground(Long... longs) {
            state = DownloadState.IN_PROGRESS;
            Logger.instance().d(TAG, "BEGIN DOWNLOAD PROCESS");

            String dirPath = contextRef.get().getFilesDir().getAbsolutePath();
            File confFiles = new File(dirPath, "conffiles");
            try {
                return FileDownloadService.instance.resumeDownload(
                        contextRef.get(),
                        fileName,
                        confFiles.getAbsolutePath(),
                        fileName,
                        longs[0],
                        this::isCancelled);
            } catch (CommonException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
            return false;
        }

        /**
         * A cancelled or failed run only resets state. state goes back to DO_NOTHING only after
         * checkDownload has finished.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (isCancelled()) {
                Logger.instance().d(TAG, "DOWNLOAD CANCELLED");
                state = DownloadState.DO_NOTHING;
                return;
            }
            if (!success) {
                Logger.instance().d(TAG, "DOWNLOAD ERROR");
                state = DownloadState.DO_NOTHING;
                return;
            }

            checkDownload(contextRef.get());
            state = DownloadState.DO_NOTHING;
        }
    }
}

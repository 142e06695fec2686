/*
 * Reads and writes files kept in the app's private "conffiles" folder. A read decrypts with the
 * default keystore cipher unless the file name is on CertAssetInstaller's plain list. It fills a
 * buffer sized to the on-disk length, up to the caller's byte limit, and returns the bytes with
 * the count read, or null when the file does not exist. The writer creates the folder and file as
 * needed and overwrites the file with the given bytes.
 */
package com.sdk.common.utils;

import android.content.Context;

import com.torrovik.common.CipherFilterInputStream;
import com.torrovik.common.utils.ReadFileBytesResult;
import com.sdk.common.keystore.KeystoreEncrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfFileUtils {

    /**
     * Returns null when the file is missing. Otherwise the data buffer is sized to the file and
     * the read length is the count of bytes actually read, at most min(limit, file length), for
     * example limit 100 with a 40-byte raw file gives 40.
     */
    public static ReadFileBytesResult readConfFile(Context context, String fileName, long maxBytesToRead) {
        // The folder is not created here, so a missing folder fails the exists check and the
        // method returns null.
        File confFilesFolder = new File(context.getFilesDir(), "conffiles");
        File file = new File(confFilesFolder, fileName);

        if (!file.exists()) {
            return null;
        }

        // The array is sized to the raw on-disk length, so callers must rely on the read length,
        // not data.length; with a smaller limit the tail stays zero.
        byte [] byteData = new byte[(int) file.length()];

        InputStream is = null;
        int readLength = 0;
        try {
            is = new FileInputStream(file);
            if (!CertAssetInstaller.notEncryptFiles.contains(fileName)) {
                is = new CipherFilterInputStream(is, KeystoreEncrypter.getDefaultInstance().decryptCipher());
            }
            do {
                // never ask for more than is left in the buffer or the limit
                int batchToRead = (int) Math.min(maxBytesToRead - readLength, byteData.length - readLength);
                int read = is.read(byteData, readLength, batchToRead);
                // read returns -1 at end of stream and 0 when the batch is 0, which happens once
                // the buffer is full. For example, limit 100 with a 250-byte file asks for 100
                // bytes and stops once those arrive.
                if (read <= 0) {
                    break;
                }
                readLength += read;
            } while (readLength < maxBytesToRead);
        } catch (Exception e) {
            // Any failure, including getting the cipher, is only printed, and the result still
            // carries the bytes read before it.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {}
            }
        }

        ReadFileBytesResult readFileBytesResult = new ReadFileBytesResult();

        readFileBytesResult.setData(byteData);
        readFileBytesResult.setReadLength(readLength);

        return readFileBytesResult;
    }

    /**
     * When isPath is true, resource is a full path; otherwise it is a name inside conffiles. Both
     * cases go through readFileBytes.
     */
    public static ReadFileBytesResult readConfFileOrPath(Context context, String resource, long maxBytesToRead, boolean isPath) {
        File file;
        if (isPath) {
            file = new File(resource);
        } else {
            File confFilesFolder = new File(context.getFilesDir(), "conffiles");
            file = new File(confFilesFolder, resource);
        }

        return readFileBytes(file, maxBytesToRead);
    }

    /**
     * Uses the same read loop as readConfFile, but the plain-file check uses only the last path
     * segment, so /any/dir/name matches a listed name.
     */
    public static ReadFileBytesResult readFileBytes(File file, long maxBytesToRead) {
        if (!file.exists()) {
            return null;
        }

        byte [] byteData = new byte[(int) file.length()];

        InputStream is = null;
        int readLength = 0;
        try {
            is = new FileInputStream(file);
            if (!CertAssetInstaller.notEncryptFiles.contains(file.getName())) {
                is = new CipherFilterInputStream(is, KeystoreEncrypter.getDefaultInstance().decryptCipher());
            }
            do {
                // never ask for more than is left in the buffer or the limit
                int batchToRead = (int) Math.min(maxBytesToRead - readLength, byteData.length - readLength);
                int read = is.read(byteData, readLength, batchToRead);
                if (read <= 0) {
                    break;
                }
                readLength += read;
            } while (readLength < maxBytesToRead);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ReadFileBytesResult readFileBytesResult = new ReadFileBytesResult();

        readFileBytesResult.setData(byteData);
        readFileBytesResult.setReadLength(readLength);

        return readFileBytesResult;
    }

    /**
     * Returns the number of bytes written, or 0 when the file cannot be created, data is null or
     * writing fails. A size above data.length is clamped: size 10 with 4 bytes writes 4.
     */
    public static long writeConfFile(Context context, String fileName, byte[] data, int size) {
        File confFilesFolder = new File(context.getFilesDir(), "conffiles");
        if (!confFilesFolder.exists()) {
            confFilesFolder.mkdir();
        }
        File file = new File(confFilesFolder, fileName);

        if (!file.exists()) {
            try {
                if (!file.createNewFile()) {
                    return 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }

        // The file is created before this check, so a null-data call still leaves a new empty
        // file.
        if (data == null) {
            return 0;
        }

        int writeSize = Math.min(size, data.length);

        // Opening with append false truncates any old content, and the bytes are written as given
        // with no cipher applied.
        try (FileOutputStream outputStream = new FileOutputStream(file, false)) {
            outputStream.write(data, 0, writeSize);
            return writeSize;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }
}

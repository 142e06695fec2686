/*
 * Static helpers for files under the app's private files directory, plus a few general file
 * operations. Most lookups resolve a subdirectory name and a file name against
 * context.getFilesDir(), with conffiles and rkl as the named subdirectories and filelist.txt as a
 * list file inside conffiles. Failures are mostly reported by a null, false or zero result, often
 * after logging through the shared Logger; moveFile and copy are the ones that declare
 * IOException. Overloads taking a ConfigFile resolve it to its fileName() and delegate to the
 * String versions.
 */
package com.torrovik.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dorvovan.common.ZipUtils;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.utils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FilesUtils
{
    private static final String TAG = FilesUtils.class.getName();
    public static final String filesListFileName = "filelist.txt";
    public static final String confFilesDir = "conffiles";
    public static final String rklFilesDir = "rkl";

    /**
     * Gets the method name
     *
     * @param depth: (int) depth
     * @return (String) method name
     */
    public static String getMethodName(final int depth)
    {
        // depth indexes the current thread's stack trace, index 0 being the top. The result is the
        // simple class name and method, e.g. "FilesUtils:getFile" for class
        // com.torrovik.common.utils.FilesUtils; a depth past the end gives an empty string.
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        if (depth < ste.length)
        {
            String[] pieces = ste[depth].getClassName().split("\\.");
            if (pieces.length > 0) {
                return pieces[pieces.length - 1]  + ":" + ste[depth].getMethodName();
            }
            return ste[depth].getMethodName();
        }
        return "";
    }

    public static File getFile(@NonNull Context context, String dirName, String filename)
    {
        // A null directory or file name yields null instead of a path under the files directory.
        if (dirName == null || filename == null) {
            return null;
        }

        File directory = new File(context.getFilesDir(), dirName);
        File file = new File(directory, filename);

        // A path that does not exist also gives null, so a non-null result named an existing file
        // or directory at the time of the check.
        if(!file.exists())
            return null;

        return file;
    }

    public static File getFile(@NonNull Context context, String dirName, ConfigFileRegistry.ConfigFile configFile)
    {
        return getFile(context, dirName, configFile.fileName());
    }

    public static FileReader getFileReader(@NonNull Context context, String dirName, String filename)
    {
        // Null when the file is absent or cannot be opened; the caller must close the returned
        // reader.
        File file = getFile(context, dirName, filename);

        if(file == null || !file.exists())
            return null;

        try
        {
            return new FileReader(file);
        }
        catch (IOException ex)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
            return null;
        }
    }

    public static FileReader getFileReader(@NonNull Context context, String dirName, ConfigFileRegistry.ConfigFile configFile)
    {
        return getFileReader(context, dirName, configFile.fileName());
    }

    public static FileWriter getFileWriter(@NonNull Context context, String dirName, String filename, boolean append)
    {
        if (dirName == null || filename == null) {
            return null;
        }

        File directory = new File(context.getFilesDir(), dirName);

        // mkdir creates only the last level; a missing parent makes createNewFile throw, which is
        // logged and gives null.
        if(!directory.exists())
            directory.mkdir();

        File file = new File(directory, filename);

        if(!file.exists())
        {
            try
            {
                // createNewFile returns false when the file appeared in the meantime, which is
                // treated as a failure.
                if(!file.createNewFile()) return null;
            }
            catch (IOException ex)
            {
                Logger.instance().e(TAG, Log.getStackTraceString(ex));
                return null;
            }
        }

        try
        {
            // With append false the existing contents are truncated on open; with true, writes go
            // to the end.
            return new FileWriter(file, append);
        }
        catch (IOException ex)
        {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
            return null;
        }
    }

    public static FileWriter getFileWriter(@NonNull Context context, String dirName, ConfigFileRegistry.ConfigFile configFile, boolean append)
    {
        return getFileWriter(context, dirName, configFile.fileName(), append);
    }

    public static boolean deleteFile(@NonNull Context context, String dirName, ConfigFileRegistry.ConfigFile configFile)
    {
        return deleteFile(context, dirName, configFile.fileName());
    }

    public static boolean deleteFile(@NonNull Context context, String dirName, String filename)
    {
        // Returns false when the path is absent. For a directory only its direct children are
        // deleted and the directory itself remains; the first child that fails to delete, such as
        // a non-empty subdirectory, stops the loop with false and leaves earlier children already
        // removed.
        File file = getFile(context, dirName, filename);
        if(file == null) return false;

        if(file.exists())
        {
            if(file.isDirectory())
            {
                String[] children = file.list();

                // list() gives null on an I/O error.
                if(children == null) return false;

                for (String child : children) {
                    if (!new File(file, child).delete()) {
                        return false;
                    }
                }
                return true;
            }
            else
            {
                return file.delete();
            }
        }

        return false;
    }

    public static boolean renameFile(@NonNull Context context, String destinationDirName, String currentName, String newName)
    {
        // Renames within one directory under the files directory; false on null names, an absent
        // source, or when renameTo fails.
        if (destinationDirName == null || currentName == null || newName == null) {
            return false;
        }

        File directory = new File(context.getFilesDir(), destinationDirName);
        File file = new File(directory, currentName);

        if(file.exists())
        {
            return file.renameTo(new File(directory, newName));
        }

        return false;
    }

    public static boolean unzip(@NonNull Context context, File file, String destinationDirName)
    {
        // The destination resolves under the files directory, as the other helpers here do. A file
        // that is not a readable archive gives false, like the other failures here.
        try {
            return ZipUtils.unzipFile(file, new File(context.getFilesDir(), destinationDirName));
        } catch (RuntimeException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            return false;
        }
    }

    public static long confFileSize(@NonNull Context context, String absolutePath, boolean isAbsolutePath)
    {
        File f;

        // With isAbsolutePath false the path is taken relative to conffiles. File.length gives 0
        // for a missing file.
        if(isAbsolutePath)
            f = new File(absolutePath);
        else
            f = new File(new File(context.getFilesDir(), confFilesDir), absolutePath);

        return f.length();
    }

    public static long confFileSize(@NonNull Context context, String fileName)
    {
        File file = getFile(context, confFilesDir, fileName);

        if(file != null)
            return file.length();

        // Returns 0 when the file does not exist under conffiles.
        return 0;
    }

    public static ReadFileBytesResult readBytesFromFile(@NonNull Context context, String fileName, long maxReadLen)
    {
        File file = getFile(context, confFilesDir, fileName);

        if(file == null) return null;

        // The buffer is sized to the whole file, but at most maxReadLen bytes are read into its
        // start and the rest stay zero. For a 10-byte file, maxReadLen 4 gives a 10-byte buffer
        // with readLength 4, and maxReadLen 20 gives readLength 10. A read error is logged and the
        // result is still returned.
        byte[] buff = new byte[(int)file.length()];

        try (FileInputStream is = new FileInputStream(file))
        {
            is.read(buff, 0, (int) Math.min(maxReadLen, buff.length));
        }
        catch (Exception ex)
        {
            Logger.instance().e (TAG, Log.getStackTraceString(ex));
        }

        ReadFileBytesResult result = new ReadFileBytesResult();
        result.setData(buff);
        result.setReadLength(maxReadLen >= buff.length ? buff.length : maxReadLen);

        return result;
    }

    public static byte[] readBytesFromFile(@NonNull Context context, String fileName)
    {
        File file = getFile(context, confFilesDir, fileName);
        if(file == null) return null;

        // Copies the whole file into memory in 4096-byte chunks; null if the file is missing under
        // conffiles or any exception occurs.
        try (FileInputStream fis = new FileInputStream(file);
             ByteArrayOutputStream bos = new ByteArrayOutputStream())
        {
            byte[] buffer = new byte[4096];
            int readCount;

            while (fis.available() > 0)
            {
                readCount = fis.read(buffer);
                bos.write(buffer, 0, readCount);
            }

            return bos.toByteArray();

        } catch (Exception ex) {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
            return null;
        }
    }

    public static void clearFile(File file) {
        PrintWriter writer = null;
        try {
            // Opening a PrintWriter on the file truncates it to zero length, creating it if
            // absent; a file that cannot be opened is logged.
            writer = new PrintWriter(file);
            writer.print("");
            writer.close();
        } catch (FileNotFoundException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Moves a file from the old path to the specified directory.
     *
     * @param file the file to move
     * @param targetDir the destination directory
     * @return the moved file
     * @throws IOException if the file cannot be copied
     */
    public static File moveFile(File file,  File targetDir) throws IOException {
        // The moved file keeps its name, and a file of that name already in targetDir is
        // overwritten. The source is deleted after all bytes have been transferred.
        File newFile = new File(targetDir, file.getName());

        try (FileChannel outputChannel = new FileOutputStream(newFile).getChannel();
             FileChannel inputChannel = new FileInputStream(file).getChannel()) {

            long size = inputChannel.size();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop advances position by the
            // count returned until the full size is copied.
            while (position < size) {
                position += inputChannel.transferTo(position, size - position, outputChannel);
            }
            file.delete();
        }

        return newFile;
    }

    public static void copy(File src, File dst) throws IOException {
        // dst is created or truncated, then filled in 1 KiB chunks; both streams close even when a
        // read or write throws.
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    public static void saveFile(File source, String content){
        Writer writer;
        try {
            if (!source.exists()) {
                source.createNewFile();
            }
            // FileWriter without append replaces the whole contents; I/O failures are printed and
            // not rethrown.
            writer = new FileWriter(source);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getConffilesDir(Context context) {
       // Returns the path only; the directory is not created here.
       return new File(context.getFilesDir(), confFilesDir);
    }

    public static File getRklDir(Context context) {
        return new File(context.getFilesDir(), rklFilesDir);
    }

    public static byte[] readFile(File file) {
        byte[] buffer;
        buffer = new byte[0];
        try {
            InputStream is = new FileInputStream(file);
            // The buffer is sized from the length measured up front. Any exception, including more
            // bytes arriving than that length, leaves the empty array as the result.
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) file.length());
            byte[] readBuffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(readBuffer)) != -1) {
                // A full chunk is put whole; a short final chunk puts only the bytes read.
                if (readBuffer.length == bytesRead) {
                    byteBuffer.put(readBuffer);
                } else {
                    byteBuffer.put(readBuffer, 0, bytesRead);
                }
            }
            buffer = byteBuffer.array();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }

    @SuppressLint("SdCardPath")
    public static File getExternalStorageDirectory() {
        // On Android 11 and later without all-files access, the Download folder under external
        // storage is returned instead of its root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            return  new File(Environment.getExternalStorageDirectory() + "/Download");
        } else {
            return Environment.getExternalStorageDirectory();
        }
    }

    public static void removeHashFile(Context context){
        // Deletes filelist.txt from conffiles when present; the delete result is not reported.
        File file = FilesUtils.getFile(context, FilesUtils.confFilesDir, FilesUtils.filesListFileName);
        if (file != null){
            file.delete();
        }
    }

}

/*
 * Packs a single file or a whole directory tree into one zip archive. zipFolder checks its three
 * arguments and refuses an output directory that sits inside a source directory. It then creates
 * the output directory, replaces any existing archive of the same name, and passes the absolute
 * source path to addFileToZip as the base path. addFileToZip recurses through directories and
 * writes one entry per regular file, naming it relative to that base. Directories get no entries
 * of their own, so an empty directory leaves no trace in the archive.
 */
package com.mf.mpos.pub;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
  /**
   * Recursive worker: a regular file becomes one entry, and anything else is treated as a
   * directory whose children are visited in the order listFiles returns them; a null file is
   * ignored.
   */
  private static void addFileToZip(String basePath, File file, ZipOutputStream zipStream)
    throws Exception
  {
    if (file == null) {
      return;
    }
    if (file.isFile())
    {
      int bufferSize = 1024;
      byte[] buffer = new byte[1024];
      String entryName = file.getAbsolutePath();
      // entry names are made relative to the base path
      if (entryName.indexOf(basePath) != -1)
      {
        String separator = File.separator;
        // A base that already ends with the separator is cut alone; otherwise the following
        // separator is cut too, so base "/data/src" and file "/data/src/a/b.txt" give entry
        // "a/b.txt" in both cases.
        if (basePath.endsWith(separator)) {
          entryName = entryName.substring(basePath.length());
        } else {
          entryName = entryName.substring(basePath.length() + separator.length());
        }
      }
      ZipEntry zipEntry = new ZipEntry(entryName);
      zipStream.putNextEntry(zipEntry);
      BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
      try
      {
        int read;
        // Copies in chunks of at most 1024 bytes until read reports end of stream with -1.
        while ((read = input.read(buffer, 0, bufferSize)) != -1) {
          zipStream.write(buffer, 0, read);
        }
      }
      finally
      {
        input.close();
      }
      // Runs only after the input stream is closed, so the entry ends after all of the file's
      // bytes.
      zipStream.closeEntry();
    }
    else
    {
      File[] children = file.listFiles();
      // listFiles returns null for a path that is not a directory or cannot be read, so a source
      // path that does not exist also ends here with this exception.
      if (children == null) {
        throw new Exception("Cannot list files under " + file.getPath());
      }
      for (int i = 0; i < children.length; i++)
      {
        children[i].getAbsolutePath().indexOf(file.getAbsolutePath());
        addFileToZip(basePath, children[i], zipStream);
      }
    }
  }
  
  static boolean isBlank(String value)
  {
    return (value == null) || (value.length() == 0);
  }
  
  public static void zipFolder(String srcPath, String zipPath, String zipFileName)
    throws Exception
  {
    // Each of the three strings must be non-null and non-empty.
    if ((isBlank(srcPath)) || (isBlank(zipPath)) || (isBlank(zipFileName))) {
      throw new Exception("PARAMETER_IS_NULL");
    }
    ZipOutputStream zipStream = null;
    try
    {
      File srcFile = new File(srcPath);
      // A plain substring test on the path strings, applied only when the source is a directory;
      // for example source "/data/logs" with zipPath "/data/logs/out" is rejected.
      if ((srcFile.isDirectory()) && (zipPath.indexOf(srcPath) != -1)) {
        throw new Exception("zipPath must not be the child directory of srcPath.");
      }
      File zipDir = new File(zipPath);
      if ((!zipDir.exists()) || (!zipDir.isDirectory())) {
        // mkdirs also creates any missing parent directories of zipPath.
        zipDir.mkdirs();
      }
      String separator = File.separator;
      String zipFilePath = zipPath + separator + zipFileName;
      File zipFile = new File(zipFilePath);
      if (zipFile.exists())
      {
        SecurityManager securityManager = new SecurityManager();
        // checkDelete throws a SecurityException when deleting this path is not permitted, which
        // stops the method before the old archive is removed.
        securityManager.checkDelete(zipFilePath);
        zipFile.delete();
      }
      FileOutputStream fileOutput = new FileOutputStream(zipFile);
      // A CRC32 is updated over every byte written to the file, and this method never reads it.
      CheckedOutputStream checkedOutput = new CheckedOutputStream(fileOutput, new CRC32());
      zipStream = new ZipOutputStream(checkedOutput);
      // Made absolute so that it matches the getAbsolutePath values that addFileToZip cuts the
      // base from.
      srcPath = srcFile.getAbsolutePath();
      if (srcFile.isFile())
      {
        // For a single file the base becomes its parent directory, so the only entry is the bare
        // file name.
        int index = srcPath.lastIndexOf(separator);
        if (index != -1) {
          srcPath = srcPath.substring(0, index);
        }
      }
      addFileToZip(srcPath, srcFile, zipStream);
      zipStream.flush();
      zipStream.close();
    }
    finally
    {
      // On success the stream is already closed in the try block; this close matters after a
      // failure, and its own error is only printed, so the original exception still propagates.
      if (zipStream != null) {
        try
        {
          zipStream.close();
        }
        catch (Exception closeException)
        {
          closeException.printStackTrace();
        }
      }
    }
  }
}

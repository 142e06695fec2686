/*
 * Zips files and directories into an archive and extracts archives into a directory, with helpers
 * that list entry names and comments. Every zipping entry point, whether it takes paths, File
 * objects or a collection, funnels into addToZip, which recurses through directories and writes
 * each file under a path that starts at the source's own name. Extraction funnels into
 * unzipMatching, which can filter entries by name and refuses entries whose path would leave the
 * destination. IOExceptions from these two workers are rethrown unchecked through rethrow, so they
 * can escape methods that do not declare them.
 */
package com.dorvovan.common;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Static-only helper class; the throwing constructor blocks instantiation, including through
     * reflection.
     */
    private ZipUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(
            Throwable t) throws T {
        // The cast is unchecked, so at runtime the original exception object is thrown as is.
        // Callers write throw rethrow(e), so the compiler sees a throw and infers T as
        // RuntimeException.
        throw (T)t;
    }

    public static boolean zipFiles(
            final Collection<File> srcFiles,
            final String zipFilePath) throws IOException {
        return zipFilesWithComment(srcFiles, zipFilePath, null);
    }

    public static boolean zipFilesWithComment(
            final Collection<File> srcFiles,
            final String zipFilePath,
            String comment) throws IOException {
        return zipFilesToFileWithComment(
                srcFiles, FileUtils.toFile(zipFilePath), comment);
    }

    public static boolean zipFilesToFile(
            final Collection<File> srcFiles,
            final File zipFile) throws IOException {
        return zipFilesToFileWithComment(srcFiles, zipFile, null);
    }

    public static boolean zipFilesToFileWithComment(
            final Collection<File> srcFiles,
            final File zipFile,
            String comment) throws IOException {
        // Null arguments give false before any archive is created. Each source goes in at the
        // archive root under its own name, and the loop stops at the first source that reports
        // failure.
        if (srcFiles == null || zipFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            for (File srcFile : srcFiles) {
                if (!addToZip(srcFile, "", zos, comment)) return false;
            }
            return true;
        } finally {
            // finish writes the rest of the archive, including the central directory, before
            // closeQuietly closes the stream, and it runs even after an exception.
            if (zos != null) {
                zos.finish();
                FileUtils.closeQuietly(zos);
            }
        }
    }

    public static boolean zipPath(
            String srcFilePath, String zipFilePath) throws FileNotFoundException {
        return zipPathWithComment(srcFilePath, zipFilePath, null);
    }

    public static boolean zipPathWithComment(
            String srcFilePath, String zipFilePath, String comment) throws FileNotFoundException {
        return zipFileToWithComment(FileUtils.toFile(srcFilePath), FileUtils.toFile(zipFilePath), comment);
    }

    public static boolean zipFileTo(
            File srcFile,
            File zipFile) throws FileNotFoundException {
        return zipFileToWithComment(srcFile, zipFile, null);
    }

    public static boolean zipFileToWithComment(
            File srcFile,
            File zipFile,
            String comment) throws FileNotFoundException {
        // Null arguments give false before any archive is created.
        if (srcFile == null || zipFile == null) return false;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            return addToZip(srcFile, "", zos, comment);
        } finally {
            FileUtils.closeQuietly(zos);
        }
    }

    private static boolean addToZip(
            File srcFile,
            String rootPath,
            ZipOutputStream zos,
            String comment) {
        try {
            // Joins the parent's entry path and this file's name with File.separator, so zipping
            // directory a that holds b.txt produces the entry a/b.txt.
            rootPath = rootPath + (TextUtils.isEmpty(rootPath) ? "" : File.separator) + srcFile.getName();
            if (srcFile.isDirectory()) {
                File[] fileList = srcFile.listFiles();
                // A non-empty directory gets no entry of its own, only entries for its children.
                // An empty directory, or one whose listing fails, gets a single entry whose name
                // ends in '/', which zip treats as a directory.
                if (fileList != null && fileList.length > 0) {
                    for (File file : fileList) {
                        if (!addToZip(file, rootPath, zos, comment)) return false;
                    }
                } else {
                    ZipEntry entry = new ZipEntry(rootPath + '/');
                    if (!TextUtils.isEmpty(comment)) entry.setComment(comment);
                    zos.putNextEntry(entry);
                    zos.closeEntry();
                }
            } else {
                BufferedInputStream is = null;
                try {
                    is = new BufferedInputStream(new FileInputStream(srcFile));
                    ZipEntry entry = new ZipEntry(rootPath);
                    // When the comment is non-empty, it is repeated on every entry written.
                    if (!TextUtils.isEmpty(comment)) entry.setComment(comment);
                    zos.putNextEntry(entry);
                    byte buffer[] = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1.
                    while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                        zos.write(buffer, 0, len);
                    }
                    zos.closeEntry();
                } finally {
                        FileUtils.closeQuietly(is);
                }
            }
            return true;
        } catch (IOException e) {
            // IOExceptions from reading the source and from writing the zip stream both end up
            // here and leave unchecked.
            throw rethrow(e);
        }
    }

    public static boolean unzipFiles(final Collection<File> files, final String destDirPath) {
        return unzipFilesTo(files, FileUtils.toFile(destDirPath));
    }

    public static boolean unzipFilesTo(final Collection<File> files, final File destDir) {
        if (files == null || destDir == null) return false;
        for (File file : files) {
            if (!unzipFile(file, destDir)) return false;
        }
        return true;
    }

    public static boolean unzipPath(final String zipFilePath, final String destDirPath) {
        return unzipFile(FileUtils.toFile(zipFilePath), FileUtils.toFile(destDirPath));
    }

    /**
     * Matches the prefix ignoring case and keeps overwriting the result, so the last match in
     * listing order wins. Subdirectories are skipped, and prefix must not be null. An empty string
     * means there was no match or the folder could not be listed.
     */
    public static String findFileByPrefix(String folder, String prefix) {
        File dir = new File(folder);
        File[] fileList;
        String filePath = "";
        if ((fileList = dir.listFiles()) != null && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile() && fileList[i].getName().toLowerCase().startsWith(prefix.toLowerCase()))
                    filePath = fileList[i].getAbsolutePath();
            }
        }
        return filePath;
    }

    public static boolean unzipFile(final File zipFile, final File destDir) {
        // True only when every selected entry was extracted. A blocked entry or a failed directory
        // or file creation gives false, while I/O errors still throw.
        return unzipMatching(zipFile, destDir, null)!=null;
    }
    public static List<File> unzipMatchingPath(final String zipFilePath, final String destDirPath,String match) {
        return unzipMatching(FileUtils.toFile(zipFilePath), FileUtils.toFile(destDirPath), match);
    }
    public static List<File> unzipMatching(final File zipFile, final File destDir,String match) {
        // Returns the files and directories created, or null for null arguments or at the first
        // entry that fails; files already written stay on disk.
        if (zipFile == null || destDir == null) return null;
        ZipFile zip = null;
        try {
            List<File> files = new ArrayList<>();
            zip = new ZipFile(zipFile);
            for (Enumeration<?> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                // A non-empty match keeps only entries whose normalized name contains it, ignoring
                // case; a null or empty match extracts everything.
                if (!TextUtils.isEmpty(match) && !FileUtils.normalizeName(name).toLowerCase().contains(match.toLowerCase()))
                    continue;
                // The raw entry name is appended here, and the canonical-path check below decides
                // whether the result stays inside destDir. An entry named ../x resolves outside,
                // so the call ends with null.
                String destFilePath = destDir + File.separator + name;
                File file = new File(destFilePath);
                // Refuse entries that would escape the destination directory
                if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) return null;
                files.add(file);
                if (entry.isDirectory()) {
                    if (!FileUtils.ensureDirectory(file)) return null;
                } else {
                    if (!FileUtils.ensureFile(file)) return null;
                    BufferedInputStream bis = null;
                    BufferedOutputStream bos = null;
                    try {
                        // Each entry gets its own streams, closed in finally before the next entry
                        // is read.
                        bis = new BufferedInputStream(zip.getInputStream(entry));
                        bos = new BufferedOutputStream(new FileOutputStream(file));
                        byte buffer[] = new byte[1024];
                        int len;
                        while ((len = bis.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                    } finally {
                        FileUtils.closeQuietly(bis, bos);
                    }
                }
            }
            return files;
        } catch (IOException e) {
            throw rethrow(e);
        } finally {
            // The archive is closed on every path, and a failure while closing is ignored so it
            // cannot replace the result or the original exception.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static List<String> listEntryNames(final String zipFilePath) throws IOException {
        return listEntryNamesOf(FileUtils.toFile(zipFilePath));
    }

    /**
     * A null file gives null; an archive with no entries gives an empty list.
     */
    public static List<String> listEntryNamesOf(final File zipFile) throws IOException {
        if (zipFile == null) return null;
        List<String> list = new ArrayList<>();
        Enumeration<?> entries = entriesOfFile(zipFile);
        while (entries.hasMoreElements()) {
            list.add(((ZipEntry) entries.nextElement()).getName());
        }
        return list;
    }

    public static List<String> listEntryComments(final String zipFilePath) throws IOException {
        return listEntryCommentsOf(FileUtils.toFile(zipFilePath));
    }

    public static List<String> listEntryCommentsOf(final File zipFile) throws IOException {
        if (zipFile == null) return null;
        List<String> list = new ArrayList<>();
        Enumeration<?> entries = entriesOfFile(zipFile);
        while (entries.hasMoreElements()) {
            // getComment returns null for an entry that has no comment, so the list can hold
            // nulls, one slot per entry in archive order.
            list.add(((ZipEntry) entries.nextElement()).getComment());
        }
        return list;
    }

    public static Enumeration<?> entriesOf(final String zipFilePath) throws IOException {
        return entriesOfFile(FileUtils.toFile(zipFilePath));
    }

    /**
     * Copies the entries into a list before closing the ZipFile, so the returned enumeration stays
     * usable after the file is closed. A null file gives null.
     */
    public static Enumeration<?> entriesOfFile(final File zipFile) throws IOException {
        if (zipFile == null) return null;
        ZipFile zip = new ZipFile(zipFile);
        try {
            return Collections.enumeration(Collections.list(zip.entries()));
        } finally {
            zip.close();
        }
    }
}

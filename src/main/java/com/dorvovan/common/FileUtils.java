package com.dorvovan.common;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// 文件与流的常用操作
public final class FileUtils {
    private FileUtils() {
    }

    public static File toFile(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    public static boolean exists(String path) {
        File file = toFile(path);
        return file != null && file.exists();
    }

    /** 复制文件，目标所在目录不存在时先创建 */
    public static boolean copy(String srcPath, String destPath) {
        File src = toFile(srcPath);
        File dest = toFile(destPath);
        if (src == null || dest == null || !src.isFile() || !ensureFile(dest)) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in, out);
        }
    }

    /** 压缩包内的名称统一为 / 分隔 */
    public static String normalizeName(String name) {
        return name == null ? "" : name.replace('\\', '/');
    }

    /** 目录存在，或新建成功 */
    public static boolean ensureDirectory(File dir) {
        return dir != null && (dir.isDirectory() || (!dir.exists() && dir.mkdirs()));
    }

    /** 文件存在，或其目录存在且新建文件成功 */
    public static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !ensureDirectory(parent)) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}

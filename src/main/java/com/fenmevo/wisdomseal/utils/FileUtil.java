/*
 * Static helpers for the external storage root, suffix parsing and matching, whole-file byte
 * writes and reads that return false or null on failure instead of throwing, and a B/KB/MB/GB size
 * label.
 */
package com.fenmevo.wisdomseal.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * 外部存储根目录
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 最后一个点之后的后缀（不含点），没有后缀时为空串
     */
    public static String getFileSuffixFromFileName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf('.');
        // No dot, a trailing dot, or a slash after the last dot all mean no suffix; e.g. "a.b/c"
        // and "x." give "", while "x.JPG" gives "JPG".
        if (index < 0 || index == fileName.length() - 1 || fileName.indexOf('/', index) >= 0) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    /**
     * 后缀是否在给出的后缀中（不分大小写）
     */
    public static boolean checkSuffix(String path, String[] suffixes) {
        String suffix = getFileSuffixFromFileName(path);
        for (String s : suffixes) {
            // An empty suffix matches only an empty entry in suffixes.
            if (s.equalsIgnoreCase(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean writeFile(String path, byte[] data) {
        if (data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // Missing parent folders are made first; if mkdirs fails nothing is written.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // FileOutputStream truncates an existing file, so it ends up holding exactly data, and an
        // empty array leaves an empty file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取失败时返回null
     */
    public static byte[] readFileByte(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1, so the whole file ends up in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件大小显示为B、KB、MB、GB
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        // Thresholds are powers of 1024 and decimals always show two places; e.g. 1536 gives
        // "1.50KB", 1048576 gives "1.00MB", 1023 gives "1023B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }
}

/*
 * Measures and deletes cache files on disk. getFolderSize walks a tree recursively and sums file
 * lengths, formatSize turns a byte count into two-decimal text with a unit, and deleteFiles
 * removes a tree depth-first.
 */
package com.dornedex.recycle.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小计算与清除
 */
public class CacheUtil {

    /**
     * 文件或文件夹的总大小(字节)，不存在时为 0
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory or on an I/O error, and such a
        // directory then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 格式化为 B/KB/MB/GB
     */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // For example, 1023 gives "1023B", 1536 is 1.5 KB and prints as "1.50KB", and 5242880
        // gives "5.00MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * 删除指定路径的文件或文件夹(含其中所有文件)
     */
    public static void deleteFiles(Context context, String filePath) {
        if (filePath == null) {
            return;
        }
        deleteFile(new File(filePath));
    }

    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        // Children are deleted first because File.delete only removes an empty directory; for a
        // plain file listFiles is null, so only the delete below runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}

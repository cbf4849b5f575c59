/*
 * Measures and empties the app's cache directories. The internal cache dir is always included; the
 * external cache dir is included only while external storage reports as mounted. Both public
 * methods walk the tree recursively through private helpers: one sums file lengths, the other
 * deletes children bottom-up. The byte total is then turned into a short text with two decimals.
 */
package com.zaldanor.qinziparent.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存管理：应用的缓存目录（内部cache和外部存储上的cache，图片缓存也在其中）的大小和清理
 */
public class DataCleanManager {

    /**
     * 缓存总大小，如"0K"、"12.5KB"、"3.2MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The mount check leaves an unavailable card out of the count; a null external dir is also
        // harmless, because getFolderSize returns 0 for null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * 清空缓存目录里的内容（目录本身保留）
     */
    public static void clearAllCache(Context context) {
        deleteDirContent(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDirContent(context.getExternalCacheDir());
        }
    }

    private static void deleteDirContent(File dir) {
        // Clearing a null or non-directory path does nothing, so the top-level cache folders
        // themselves are never removed.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Subfolders are emptied first because File.delete removes a directory only when it is
            // empty; a delete that returns false is ignored and the walk goes on.
            if (child.isDirectory()) {
                deleteDirContent(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Example: 1536 bytes is 1.5 KB, which is under 1 MB, so the result is "1.50KB"; anything
     * under 1024 bytes reads "0K".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        return format(gigaByte) + "GB";
    }

    private static String format(double value) {
        // setScale keeps trailing zeros, so 2.0 prints as "2.00" and not "2".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

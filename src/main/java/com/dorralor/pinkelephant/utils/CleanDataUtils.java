/*
 * Sums file sizes under the internal and external cache directories recursively and formats the
 * total for display; clearing walks the same two trees depth-first, deleting their contents.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 缓存大小（内部与外部缓存目录）与清除缓存
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) {
        // Either directory may be null, for example when external storage is unavailable;
        // getFolderSize counts null as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Subdirectories are emptied first because File.delete fails on a non-empty
                // directory; the two cache roots themselves are kept.
                if (f.isDirectory()) {
                    deleteDir(f);
                }
                // Delete results are not checked, so files that cannot be removed still count
                // toward the next size query.
                f.delete();
            }
        }
    }
}

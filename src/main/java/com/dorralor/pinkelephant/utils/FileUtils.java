/*
 * File helpers that build the patch directory path and a time-stamped camera file path, copy a
 * file byte for byte, and ask the media scanner to register a video as video/mp4, asynchronously
 * and with no completion callback.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 补丁包所在目录：外部文件目录下的 pink
     */
    public static String getFilePath(Context context) {
        return context.getExternalFilesDir(null) + "/pink";
    }

    /**
     * 相册目录下以当前时间命名的新文件路径
     */
    public static String getSDcardDCIMFile(String suffix) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // Names come from the current time in milliseconds, so the suffix .mp4 gives
        // DCIM/Camera/<millis>.mp4, and two calls in the same millisecond get the same path.
        return new File(dir, System.currentTimeMillis() + suffix).getAbsolutePath();
    }

    public static boolean copyFile(String oldPath, String newPath) {
        // Try-with-resources closes both streams even on failure; an existing target is
        // overwritten, and any IOException, such as a missing source file, returns false.
        try (InputStream in = new FileInputStream(oldPath); OutputStream out = new FileOutputStream(newPath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 登记到系统相册
     */
    public static void saveVideoToSystemAlbum(String videoPath, Context context) {
        // 已在相册目录的文件交给媒体扫描登记（Android 11 起不允许直接写 _data 列）
        MediaScannerConnection.scanFile(context, new String[]{videoPath}, new String[]{"video/mp4"}, null);
    }
}

/*
 * Provides two helpers: one hands a URL to whatever activity handles ACTION_VIEW, and the other
 * reads a whole file and returns its bytes as one-line Base64.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * 用系统浏览器打开网址
     */
    public static void openBrowser(Context context, String url) {
        // Uri.parse does no validation; if no installed app resolves the intent, startActivity
        // throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 图片文件转Base64，读取失败返回null
     */
    public static String imageToBase64(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. The loop keeps reading because read may
            // return fewer bytes than requested. If the stream ends early, only the first off
            // bytes are encoded.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return Base64.encodeToString(data, 0, off, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}

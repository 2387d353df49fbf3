/*
 * Reads the app's own version code, returning 0 when the package is not found, and hands a
 * downloaded APK file to the system installer.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 通过 FileProvider 把安装包交给系统安装器
     */
    public static void installApk(Context context, File file) {
        // getUriForFile throws IllegalArgumentException unless the file lies under a path
        // configured for this authority's FileProvider.
        Uri uri = FileProvider.getUriForFile(context, "com.dorralor.pinkelephant.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity Context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}

/*
 * Returns the installed package's versionName, or an empty string when the package manager cannot
 * find the app's own package.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class APKVersionCodeUtils {

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

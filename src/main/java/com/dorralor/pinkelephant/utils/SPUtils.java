/*
 * Reads and writes typed values by key in the private preferences file named by FILE_NAME,
 * fetching that file from the given context on every call. Getters fall back to false, 0, 0f or
 * the empty string when a key is absent. Setters write with apply(), so the value reaches disk in
 * the background while later reads in the same process see it at once.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in one SharedPreferences file (first run, login state, prompter settings).
 */
public class SPUtils {
    private static final String FILE_NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedBooleanData(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static int getSharedIntData(Context context, String key) {
        return sp(context).getInt(key, 0);
    }

    public static void setSharedIntData(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * The result is boxed from getFloat's primitive and is not null, because a missing key yields
     * the default 0f.
     */
    public static Float getSharedFloatData(Context context, String key) {
        return sp(context).getFloat(key, 0f);
    }

    public static void setSharedFloatData(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    public static String getSharedStringData(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setSharedStringData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }
}

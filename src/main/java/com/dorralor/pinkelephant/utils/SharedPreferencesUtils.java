/*
 * Stores string pairs in the private preferences file named by FILE_NAME and reads, tests or
 * removes them one key at a time. saveSharedPreferences puts every map entry into one editor and
 * applies once, so the batch is written together. getSharedPreferences returns whatever object is
 * stored under the key, or null when the key is absent, and leaves the cast to the caller.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Session values (token, account) in their own SharedPreferences file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSharedPreferences(Context context, Map<String, String> map) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // A single apply after the loop commits all entries at once; an empty map applies an empty
        // edit.
        editor.apply();
    }

    public static Object getSharedPreferences(Context context, String key) {
        return sp(context).getAll().get(key);
    }

    public static boolean hasValue(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void delSharedPreferences(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}

/*
 * Forwards error and debug messages to Android's Log under the caller's tag; a null message is
 * logged as the text "null".
 */
package com.dorralor.pinkelephant.utils;

import android.util.Log;

public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}

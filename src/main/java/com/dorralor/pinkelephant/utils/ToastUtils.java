package com.dorralor.pinkelephant.utils;

import android.widget.Toast;

import com.dorralor.pinkelephant.util.SampleApplicationContext;

/**
 * Short toast on the application context, for callers that hold no context.
 */
public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(SampleApplicationContext.context, msg, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Keeps an Application and a Context in public static fields for access from anywhere.
 */
package com.dorralor.pinkelephant.util;

import android.app.Application;
import android.content.Context;

public class SampleApplicationContext {

    public static Application application;
    public static Context context;
}

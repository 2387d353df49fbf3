/*
 * Receives the application lifecycle from the Tinker delegate. When the base context attaches, it
 * publishes the Application to the static holders and installs Tinker once per process. On create,
 * it initialises the floating-window picker.
 */
package com.dorralor.pinkelephant.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorralor.pinkelephant.util.SampleApplicationContext;
import com.dorralor.pinkelephant.widget.WindowsManagerPicker;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * 应用的真正入口：保存全局 Context，安装 Tinker，初始化悬浮窗
 */
public class SampleApplicationLike extends DefaultApplicationLike {

    public SampleApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                 long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Both static holders get the same Application object, set before onCreate runs so any
        // later code can read them.
        SampleApplicationContext.application = getApplication();
        SampleApplicationContext.context = getApplication();
        // 与 Tinker 示例的 TinkerManager 一样，一个进程只安装一次
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after onBaseContextAttached, so the static context is already set when the picker
        // is initialised.
        WindowsManagerPicker.init(getApplication());
    }
}

/*
 * Abstract base activity that fixes the setup order in onCreate: the subclass layout, then the
 * immersive status bar, then views, then listeners.
 */
package com.dorralor.pinkelephant.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 沉浸式状态栏的Activity基类：布局 → 状态栏 → 控件 → 监听
 */
public abstract class BaseActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so initView can find its views, and listeners are attached
        // last, once those views exist.
        setContentView(getLayoutId());
        initImmersionBar();
        initView();
        setListener();
    }

    protected abstract int getLayoutId();

    /**
     * Subclasses may override this to change the status bar; the default applies ImmersionBar's
     * defaults to this activity.
     */
    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    protected void initView() {
    }

    protected abstract void setListener();
}

/*
 * Base for plain dialogs that open centred at 80% of the screen width. Each constructor stores the
 * context and then calls init(), and onCreate applies the window size through initWindowParams.
 * The $ helpers cast findViewById results to the caller's view type.
 */
package com.dorralor.pinkelephant.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorralor.pinkelephant.R;

/**
 * Dialog 基类
 */
public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        super(context, R.style.Dialog);
        mContext = context;
        // init() runs inside the superclass constructor, before any subclass field initializers,
        // so fields a subclass assigns at declaration are not yet set when it runs.
        init();

    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        init();
    }

    /**
     * 初始化，子类可在此方法内完成成员变量的初始化
     */
    protected abstract void init();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowParams();

    }


    /**
     * 初始化window属性参数
     */
    protected void initWindowParams() {
        Window window = getWindow();

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 80% of the display width in pixels, truncated, so 1080 px gives 864. The
        // height keeps the theme's value.
        params.width = (int) (screenWidth * 0.80);
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }

    // --------------------------------- 快捷操作 ---------------------------------

    public <T extends View> T $(int resID) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment rather than here.
        return (T) findViewById(resID);
    }

    public <T extends View> T $(View view, int resID) {
        return (T) view.findViewById(resID);
    }


}

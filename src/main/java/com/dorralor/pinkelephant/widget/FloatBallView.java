/*
 * Keeps one process-wide ball: a round purple TextView added directly to the WindowManager as an
 * overlay window at the middle of the end edge. createFloatView builds and adds the view the first
 * time, and after that only makes it visible again. hideFloatView sets it to GONE but keeps the
 * window. removeFloatView takes the window out and clears the field, so the next create builds a
 * fresh view.
 */
package com.dorralor.pinkelephant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 悬浮球：悬浮窗隐藏后显示在屏幕边上，点击后恢复悬浮窗
 */
public class FloatBallView {
    /**
     * The instance holds only the application context, taken in the constructor, so the static
     * field does not keep an activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static FloatBallView mInstance;

    private final Context mContext;
    private final WindowManager windowManager;
    private TextView ballView;
    private View.OnClickListener clickListener;

    private FloatBallView(Context context) {
        mContext = context.getApplicationContext();
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The first caller's context creates the instance; later calls ignore their argument.
     */
    public static synchronized FloatBallView getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FloatBallView(context);
        }
        return mInstance;
    }

    //悬浮球点击事件，悬浮球创建前后设置都有效
    public void onFloatViewClick(View.OnClickListener listener) {
        clickListener = listener;
        if (ballView != null) {
            ballView.setOnClickListener(listener);
        }
    }

    //显示悬浮球，已显示时不重复添加
    public void createFloatView() {
        if (ballView != null) {
            ballView.setVisibility(View.VISIBLE);
            return;
        }
        // density converts dp to pixels: at density 3, the 48 dp ball is 144 px across.
        float density = mContext.getResources().getDisplayMetrics().density;
        ballView = new TextView(mContext);
        ballView.setText("提词");
        ballView.setTextColor(Color.WHITE);
        ballView.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#9c27b0"));
        ballView.setBackground(bg);
        ballView.setOnClickListener(clickListener);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        // Not focusable keeps keys and the soft keyboard with the window below. Not touch-modal
        // lets touches outside the ball pass through to other windows.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // From Android 8, overlay windows must use TYPE_APPLICATION_OVERLAY, and older versions
        // use TYPE_SYSTEM_ALERT. Both require the overlay permission, or addView throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.width = params.height = (int) (48 * density);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(ballView, params);
    }

    //隐藏悬浮球
    public void hideFloatView() {
        if (ballView != null) {
            ballView.setVisibility(View.GONE);
        }
    }

    //移除悬浮球，未创建时不做处理
    public void removeFloatView() {
        if (ballView != null) {
            // removeView requires the view to be attached. Clearing the field afterwards makes a
            // second call do nothing.
            windowManager.removeView(ballView);
            ballView = null;
        }
    }
}

/*
 * Adjusts an activity's window so content can draw under the status bar, sets the bar's colour,
 * and switches its icons between light and dark. setTranslucentStatus lays the content out
 * fullscreen behind a transparent bar. setRootViewFitsSystemWindows then lets the first child of
 * the content view pad itself back out of that area. setStatusBarDarkTheme changes only the
 * light-status-bar bit of the decor view's flags, so the layout bits set earlier are kept.
 */
package com.dorralor.pinkelephant.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：沉浸、颜色、深色文字
 */
public class StatusBarUtil {

    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag has to be off, because the window ignores setStatusBarColor while
        // it is set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // With this flag the window paints the bar background itself, which is what lets the
        // transparent colour below take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * @return false when the system cannot show dark status-bar text (below Android 6)
     */
    public static boolean setStatusBarDarkTheme(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int vis = decor.getSystemUiVisibility();
        if (dark) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // AND-NOT clears only this bit, which restores light icons without disturbing the
            // fullscreen layout flags.
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(vis);
        return true;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}

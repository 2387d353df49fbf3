/*
 * Offers three ways to show a toast: a static call for plain text, an instance that wraps a toast
 * whose view comes from a caller-given layout, and a pair of timers that re-show a toast until a
 * deadline.
 */
package com.dorralor.pinkelephant.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Toasts: a plain one, one with a custom layout (a TextView tvToast shows the text), and one kept
 * up for a chosen time.
 */
public class ToastUtil {
    private final Toast toast;

    /**
     * The layout must contain a TextView with id tvToast, or setting the text fails. Inflating
     * with a null parent drops the root's layout params.
     */
    public ToastUtil(Context context, int layoutId, String msg, int duration) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(R.id.tvToast)).setText(msg);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }

    public static void showMsg(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /**
     * 自定义显示时长（毫秒）：每3秒重新show一次，到时取消
     */
    public static void showMyToast(final Toast toast, final int cnTime) {
        // The first timer shows the toast at once and again every 3000 ms. After cnTime ms the
        // second timer cancels the toast and stops the first timer. For example, cnTime 7000 shows
        // the toast at 0, 3000 and 6000 ms and ends it at 7000.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnTime);
    }
}

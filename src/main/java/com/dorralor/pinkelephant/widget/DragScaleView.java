/*
 * Provides a RelativeLayout that claims every touch event it receives after passing it to the
 * default handler.
 */
package com.dorralor.pinkelephant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 悬浮窗根布局。拖动、缩放由 WindowsManagerPicker 的 OnTouchListener 处理（它返回 false），
 * 这里接住按下事件，后续的 MOVE / UP 才会继续分发到本控件。
 */
public class DragScaleView extends RelativeLayout {

    public DragScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whatever the default handling returns, true is returned, so ACTION_DOWN is consumed and
        // the rest of the gesture is delivered here.
        super.onTouchEvent(event);
        return true;
    }
}

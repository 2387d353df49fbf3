/*
 * Draws its children mirrored left to right; only drawing changes, so measuring and layout are
 * untouched.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ReverseLayout extends RelativeLayout {

    public ReverseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isReverse = true;

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Read on every draw, so a change takes effect at the next redraw. The pivot is the view
        // centre: width 400 gives pivot 200, and a child pixel at x=0 lands at x=400.
        if (isReverse) {
            // 默认以canvas原点左上角为中心缩放，所以以绘图区域中心为缩放中心做水平镜像
            canvas.scale(-1.0f, 1.0f, getWidth() / 2, getHeight() / 2);
        }
        super.dispatchDraw(canvas);
    }
}

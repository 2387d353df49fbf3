/*
 * Clips everything the layout draws, background and children alike, to a rounded rectangle the
 * size of the view. It does this by wrapping draw in save, clipPath and restore when the radius is
 * positive.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 圆角RelativeLayout：按圆角裁剪绘制，背景仍是普通背景（setBackgroundColor / getBackground 照常可用）
 */
public class RoundRelativeLayout extends RelativeLayout {

    private final Path path = new Path();
    private float radius;

    public RoundRelativeLayout(Context context) {
        super(context);
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //圆角半径，单位dp
    public void setRadius(int radius) {
        // The input is in dp and is stored in pixels: 8 dp at density 2.75 becomes 22 px. Zero or
        // a negative value turns clipping off.
        this.radius = radius * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius > 0) {
            path.reset();
            // The path is rebuilt on each draw, so it follows size changes without any extra hook.
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}

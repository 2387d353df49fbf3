/*
 * Draws one filled, anti-aliased circle centred in the view, with a radius of half the smaller
 * side. For example, a 40×30 px view gets a 15 px circle.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形色块（悬浮窗设置的颜色选择）
 */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //设置填充颜色
    public void init(int color) {
        paint.setColor(color);
        // invalidate redraws with the new colour. Until init is called, the paint uses its default
        // black.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}

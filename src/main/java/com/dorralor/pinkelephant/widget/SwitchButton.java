/*
 * Draws a pill-shaped track, pink when on and grey when off, with a white knob at the right or
 * left end, and flips its state on each click through setChecked. setChecked is where the state
 * changes: it redraws and then notifies the listener. As a result, a change made in code is
 * reported the same way as a tap.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换；setChecked 状态不变时什么也不做，状态改变时通知 OnCheckedChangeListener
 */
public class SwitchButton extends View {

    private static final int COLOR_ON = Color.parseColor("#FF6FA3");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        // Delegating to the two-argument constructor means both constructors install the click
        // handler.
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so each click inverts the state current at that
                // moment.
                setChecked(!checked);
            }
        });
    }

    public void setChecked(boolean checked) {
        // The early return skips a redraw and stops a listener that sets the same value from being
        // called again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //默认 48dp x 28dp
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses an EXACTLY size as given and caps the default at an AT_MOST limit. For
        // example, at density 2 the default is 96×56 px, and an AT_MOST width of 80 gives 80.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        //轨道
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        // A corner radius of h/2 makes both ends semicircles, as long as the width is at least the
        // height.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        //滑块
        paint.setColor(Color.WHITE);
        // The knob is inset 2 px from the track edge, and its centre sits h/2 in from one end. For
        // example, with h 56 and w 96 the radius is 26 and the centre x is 28 when off or 68 when
        // on.
        float r = h / 2 - 2;
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}

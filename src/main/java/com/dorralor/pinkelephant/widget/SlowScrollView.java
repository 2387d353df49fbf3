/*
 * ScrollView whose flings start at a quarter of the measured speed; the constructors match
 * ScrollView's so layouts can inflate it.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlowScrollView extends ScrollView {
    public SlowScrollView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context) {
        super(context);
    }

    /**
     * Integer division truncates toward zero: 4000 becomes 1000 and -7 becomes -1.
     */
    @Override
    public void fling(int velocityY) {
        // 减慢惯性滑动速度
        super.fling(velocityY / 4);
    }

}

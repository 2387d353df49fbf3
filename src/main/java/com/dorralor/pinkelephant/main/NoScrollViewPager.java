/*
 * Both touch hooks return false, so the pager neither consumes nor intercepts drags and touches
 * reach its children instead. Pages change only through setCurrentItem.
 */
package com.dorralor.pinkelephant.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 禁止左右滑动的 ViewPager，只由底部导航切换页面
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Forwards with smoothScroll set to false, so each one-argument call switches pages at
        // once without animating.
        super.setCurrentItem(item, false);
    }
}

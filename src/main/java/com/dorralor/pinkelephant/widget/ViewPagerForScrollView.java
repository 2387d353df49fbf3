/*
 * Sizes the pager to the height of the current page's registered view, so it can sit inside a
 * ScrollView, which gives its children an unbounded height. Callers register page views by
 * position with setObjectForPosition. onMeasure measures the current page with unbounded height
 * and then forces that height exactly, and a page change triggers a new layout.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * 放在ScrollView里的ViewPager：高度取当前页的高度
 */
public class ViewPagerForScrollView extends ViewPager {

    private final Map<Integer, View> views = new HashMap<>();

    public ViewPagerForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 切换页面后按新页面的高度重新测量
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    public void setObjectForPosition(View view, int position) {
        // A second call for the same position replaces the earlier view.
        views.put(position, view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For a position with no registered view, ViewPager measures with the original spec.
        View view = views.get(getCurrentItem());
        if (view != null) {
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

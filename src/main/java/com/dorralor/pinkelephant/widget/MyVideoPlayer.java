/*
 * Subclasses JzvdStd with just its two constructors; the context-and-attributes one lets XML
 * layouts inflate it.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * 视频播放器（饺子播放器）
 */
public class MyVideoPlayer extends JzvdStd {

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Shows a loading dialog whose message goes into tvLoading right after super(context), which
 * depends on init having set dialog_loading as content by then. Taps outside the dialog do not
 * close it.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseDialog;

/**
 * 网络请求时的加载框：转圈加提示文字
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        TextView tvMessage = $(R.id.tvLoading);
        tvMessage.setText(message);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}

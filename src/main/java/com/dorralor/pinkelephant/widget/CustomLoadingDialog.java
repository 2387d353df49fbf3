/*
 * Shows a waiting dialog with the dialog_loading layout. init makes it non-cancelable, so back
 * press and outside taps cannot close it. showDialog puts the message into tvLoading and returns
 * the dialog; the caller must show it and later dismiss it.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseDialog;

/**
 * 转码、转台本等耗时操作的等待框，不可取消
 */
public class CustomLoadingDialog extends BaseDialog {

    public CustomLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }

    /**
     * 创建等待框，由调用方在需要时 show()
     */
    public static CustomLoadingDialog showDialog(Context context, String message) {
        CustomLoadingDialog dialog = new CustomLoadingDialog(context);
        TextView tvMessage = dialog.$(R.id.tvLoading);
        tvMessage.setText(message);
        return dialog;
    }
}

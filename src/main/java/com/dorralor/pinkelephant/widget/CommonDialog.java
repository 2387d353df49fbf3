/*
 * Binds the agree and cancel buttons to OkListener and CancelListener of the DialogInterface
 * passed in. DismissListener is reported each time the dialog is dismissed, whatever closed it.
 * Neither button dismisses the dialog here; closing is left to the callbacks.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseDialog;

/**
 * 首次启动的用户协议与隐私政策对话框：同意 / 不同意
 */
public class CommonDialog extends BaseDialog implements View.OnClickListener {

    private DialogInterface mDialogInterface;

    public CommonDialog(Context context, DialogInterface mDialogInterface) {
        super(context);
        this.mDialogInterface = mDialogInterface;
        // The listener is registered in the constructor, so DismissListener fires whether the
        // dialog is closed by a callback calling dismiss or by any other route.
        setOnDismissListener(dialog -> this.mDialogInterface.DismissListener());
    }

    @Override
    protected void init() {
        setContentView(R.layout.dialog_common);
        TextView tvAgree = $(R.id.tvAgree);
        TextView tvCancel = $(R.id.tvCancel);
        tvAgree.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAgree:
                mDialogInterface.OkListener();
                break;
            case R.id.tvCancel:
                mDialogInterface.CancelListener();
                break;
        }
    }
}

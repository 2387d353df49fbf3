/*
 * Shows a bottom sheet built from bottom_more. The edit, delete and cancel buttons each get their
 * own instance of the inner listener, which switches on the view id. Edit and delete only forward
 * to the ClickListenerInterface and leave the sheet open. Cancel dismisses without calling back.
 * The interface has to be set through setClicklistener before edit or delete is tapped.
 */
package com.dorralor.pinkelephant.widget;

import android.view.View;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;

/**
 * 台本“更多”底部弹窗：编辑 / 删除 / 取消；调用方在回调后自行 dismiss
 */
public class MoreBottomDialog extends BaseBottomDialog {

    private TextView tvEditText, tvDeleteText, tvCancel;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void editText();

        void deleteText();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_more;
    }

    @Override
    public void bindView(View v) {
        tvEditText = v.findViewById(R.id.tvEditText);
        tvDeleteText = v.findViewById(R.id.tvDeleteText);
        tvCancel = v.findViewById(R.id.tvCancel);

        tvEditText.setOnClickListener(new clickListener());
        tvDeleteText.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvEditText:
                    clickListenerInterface.editText();
                    break;
                case R.id.tvDeleteText:
                    clickListenerInterface.deleteText();
                    break;
                // Cancel does not touch the callback, so it works even when no listener was set.
                case R.id.tvCancel:
                    dismiss();
                    break;
            }
        }
    }
}

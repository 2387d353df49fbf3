/*
 * Shows a bottom sheet built from bottom_back with three text buttons. bindView finds the buttons
 * and gives each one its own instance of the inner listener, which switches on the clicked id.
 * Each of the three cases dismisses the sheet first, and the save and exit cases then call the
 * ClickListenerInterface. That interface has to be set through setClicklistener before either of
 * those two buttons is tapped.
 */
package com.dorralor.pinkelephant.widget;

import android.view.View;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;

/**
 * 退出编辑底部弹窗：保存并退出、直接退出，取消则关闭弹窗
 */
public class BackBottomDialog extends BaseBottomDialog {

    private TextView tvSaveExit, tvExit, tvCancel;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void saveAndExit();

        void exit();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_back;
    }

    @Override
    public void bindView(View v) {
        tvSaveExit = v.findViewById(R.id.tvSaveExit);
        tvExit = v.findViewById(R.id.tvExit);
        tvCancel = v.findViewById(R.id.tvCancel);

        tvSaveExit.setOnClickListener(new clickListener());
        tvExit.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 调用方回调里会 finish()，弹窗随之关闭
            switch (v.getId()) {
                case R.id.tvSaveExit:
                    // Dismissing before the callback means the sheet is already closing when the
                    // caller reacts.
                    dismiss();
                    clickListenerInterface.saveAndExit();
                    break;
                case R.id.tvExit:
                    dismiss();
                    clickListenerInterface.exit();
                    break;
                // Cancel only closes the sheet and never reaches the callback, so it works even
                // when no listener was set.
                case R.id.tvCancel:
                    dismiss();
                    break;
            }
        }
    }
}

/*
 * Shows a bottom sheet built from dialog_pick_withdraw_method with card, ali and cancel buttons
 * that share one onClick. Card and ali call their callback and leave the sheet open for the caller
 * to close.
 */
package com.dorralor.pinkelephant.widget;

import android.view.View;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;

/**
 * 选择提现方式：银行卡 / 支付宝
 */
public class PickWithDrawMethodDialog extends BaseBottomDialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void card();

        void ali();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_pick_withdraw_method;
    }

    @Override
    public void bindView(View v) {
        v.findViewById(R.id.tvCard).setOnClickListener(this);
        v.findViewById(R.id.tvAli).setOnClickListener(this);
        v.findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Testing for cancel or a missing listener first means that, with no listener, any button
        // just dismisses. Only tvAli reaches the final else.
        if (v.getId() == R.id.tvCancel || clickListenerInterface == null) {
            dismiss();
        } else if (v.getId() == R.id.tvCard) {
            clickListenerInterface.card();
        } else {
            clickListenerInterface.ali();
        }
    }
}

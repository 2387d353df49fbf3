/*
 * Shows a bottom sheet built from dialog_share_bottom whose five buttons all route to one onClick
 * that switches on the view id. The four share buttons call the matching ClickListenerInterface
 * method and leave the sheet open, so the caller has to dismiss it if it should close. Cancel is
 * the one case that dismisses here. setClicklistener has to be called before any share button is
 * tapped.
 */
package com.dorralor.pinkelephant.widget;

import android.view.View;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;

/**
 * 分享弹窗：微信、朋友圈、QQ、生成海报
 */
public class CourseFMShareBottomDialog extends BaseBottomDialog implements View.OnClickListener {

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void shareToWx();

        void shareToPyq();

        void shareToQq();

        void createPlaybill();
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_share_bottom;
    }

    @Override
    public void bindView(View v) {
        v.findViewById(R.id.tvWx).setOnClickListener(this);
        v.findViewById(R.id.tvPyq).setOnClickListener(this);
        v.findViewById(R.id.tvQq).setOnClickListener(this);
        v.findViewById(R.id.tvPlaybill).setOnClickListener(this);
        v.findViewById(R.id.tvCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the five views bound in bindView carry this listener, so the default case is not
        // reached by them.
        switch (v.getId()) {
            case R.id.tvWx:
                clickListenerInterface.shareToWx();
                break;
            case R.id.tvPyq:
                clickListenerInterface.shareToPyq();
                break;
            case R.id.tvQq:
                clickListenerInterface.shareToQq();
                break;
            case R.id.tvPlaybill:
                clickListenerInterface.createPlaybill();
                break;
            case R.id.tvCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}

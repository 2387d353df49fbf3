/*
 * Bottom sheet with four size choices that highlights the tapped option and reports it as an
 * integer code. bindView looks up the four text views and gives each its own click handler. A tap
 * dims every option through reSetStatus, turns the tapped one white, and then passes its code to
 * the listener set through setClicklistener. The views must be bound before reSetStatus or a tap
 * runs, and the listener must be set before the first tap.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;

public class SizeBottomDialog extends BaseBottomDialog {

    private TextView tvRate9,tvRate3,tvRate1,tvAll;
    /**
     * Used only to resolve colour resources.
     */
    private Context mContext;
    public SizeBottomDialog(Context mContext){
        this.mContext=mContext;
    }

    @Override
    public void bindView(View v) {
        tvAll=v.findViewById(R.id.tvAll);
        tvRate9=v.findViewById(R.id.tvRate9);
        tvRate3=v.findViewById(R.id.tvRate3);
        tvRate1=v.findViewById(R.id.tvRate1);

        tvAll.setOnClickListener(new clickListener());
        tvRate9.setOnClickListener(new clickListener());
        tvRate3.setOnClickListener(new clickListener());
        tvRate1.setOnClickListener(new clickListener());
    }

    private ClickListenerInterface clickListenerInterface;

    private  class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Codes by view: tvAll 1, tvRate9 2, tvRate3 3, tvRate1 4. Tapping tvRate3, for
            // example, leaves it the only white option and sends 3. Ids not listed do nothing.
            switch (view.getId()) {
                case R.id.tvAll:
                    reSetStatus();
                    tvAll.setTextColor(mContext.getResources().getColor(R.color.white));
                    clickListenerInterface.callback(1);
                    break;
                case R.id.tvRate1:
                    reSetStatus();
                    tvRate1.setTextColor(mContext.getResources().getColor(R.color.white));
                    clickListenerInterface.callback(4);
                    break;
                case R.id.tvRate3:
                    reSetStatus();
                    tvRate3.setTextColor(mContext.getResources().getColor(R.color.white));
                    clickListenerInterface.callback(3);
                    break;
                case R.id.tvRate9:
                    reSetStatus();
                    tvRate9.setTextColor(mContext.getResources().getColor(R.color.white));
                    clickListenerInterface.callback(2);
                    break;
            }
        }

    }
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    /**
     * Sets all four options to the dimmed colour. It can also be called from outside to clear the
     * highlight without firing the callback.
     */
    public void reSetStatus(){
        tvAll.setTextColor(mContext.getResources().getColor(R.color.trans_white));
        tvRate9.setTextColor(mContext.getResources().getColor(R.color.trans_white));
        tvRate3.setTextColor(mContext.getResources().getColor(R.color.trans_white));
        tvRate1.setTextColor(mContext.getResources().getColor(R.color.trans_white));
    }
    /**
     * 自定义按钮被点击的接口
     */
    public interface ClickListenerInterface {
        void callback(int type);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_size_select;
    }


}

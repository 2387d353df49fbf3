/*
 * Shows a bottom sheet built from bottom_photo_pick with take-photo, album and cancel buttons,
 * each given its own instance of the inner listener. The listener calls the matching
 * ClickListenerInterface method for the first two buttons. Cancel has no case of its own and
 * simply reaches the dismiss that follows the switch.
 */
package com.dorralor.pinkelephant.widget;

import android.view.View;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;

/**
 * 选择头像：拍照 / 从相册选择 / 取消。选择后自行关闭
 */
public class PhotoPickBottomDialog extends BaseBottomDialog {

    private TextView tvTakePhoto, tvSelectAlbum, tvCancel;

    @Override
    public void bindView(View v) {
        tvTakePhoto = v.findViewById(R.id.tvTakePhoto);
        tvSelectAlbum = v.findViewById(R.id.tvSelectAlbum);
        tvCancel = v.findViewById(R.id.tvCancel);

        tvTakePhoto.setOnClickListener(new clickListener());
        tvSelectAlbum.setOnClickListener(new clickListener());
        tvCancel.setOnClickListener(new clickListener());
    }

    private ClickListenerInterface clickListenerInterface;

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvTakePhoto:
                    clickListenerInterface.takePhoto();
                    break;
                case R.id.tvSelectAlbum:
                    clickListenerInterface.selectFromAlbum();
                    break;
            }
            // Runs after the callback for every button, so the callback executes while the sheet
            // is still showing. setClicklistener has to be called before either action button is
            // tapped.
            dismiss();
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 自定义按钮被点击的接口
     */
    public interface ClickListenerInterface {
        void takePhoto();

        void selectFromAlbum();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_photo_pick;
    }
}

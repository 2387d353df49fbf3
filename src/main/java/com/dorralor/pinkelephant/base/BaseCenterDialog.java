/*
 * Base for full-width dialog fragments shown centred on screen. Subclasses supply a layout and
 * bind its views in onCreateView. onStart then sizes the window from the overridable height, dim
 * and offset hooks, so setOffset only takes effect if it is called before the dialog starts.
 * show(fm) adds the dialog under getFragmentTag().
 */
package com.dorralor.pinkelephant.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dorralor.pinkelephant.R;

public abstract class BaseCenterDialog extends DialogFragment {
    private static final String TAG = "base_center_dialog";
    private static final float DEFAULT_DIM = 0.5f;

    private int offsetX = 0;
    private int offsetY = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requesting the no-title feature works here because the dialog's content has not been set
        // yet.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        View view = inflater.inflate(getLayoutRes(), container, false);
        bindView(view);
        return view;
    }

    public abstract int getLayoutRes();

    public abstract void bindView(View view);

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The default getHeight returns MATCH_PARENT, which is -1 and fails this test, so the
        // height defaults to WRAP_CONTENT. Only a positive pixel value from an override fixes the
        // height.
        if (getHeight() > 0) {
            params.height = getHeight();
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        params.gravity = Gravity.CENTER;
        // With CENTER gravity these values shift the dialog from the centre in pixels. Both stay 0
        // unless setOffset was called.
        params.x = offsetX;
        params.y = offsetY;
        window.setAttributes(params);
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public boolean getCancelOutside() {
        return false;
    }

    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public String getFragmentTag() {
        return TAG;
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }


    public void show(FragmentManager fm) {
        show(fm, getFragmentTag());
    }
}

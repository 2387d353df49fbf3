/*
 * Base fragment that inflates the layout given by setLayoutResourceID(), then calls initView() and
 * initData() in that order before returning the view.
 */
package com.dorralor.pinkelephant.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private View mContentView = null;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContentView = inflater.inflate(setLayoutResourceID(), container, false);
        // initView runs first, so data setup in initData can rely on the views already being
        // bound.
        initView();
        initData();
        return mContentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract int setLayoutResourceID(); // 设置布局，必须


    protected abstract void initView();    // 初始化控件，必须


    protected abstract void initData();    // 初始化数据，必须


}

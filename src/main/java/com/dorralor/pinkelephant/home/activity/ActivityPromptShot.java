package com.dorralor.pinkelephant.home.activity;

import android.os.Bundle;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;

/**
 * Screen that only shows the activity_prompted_take layout. All of its setup hooks are empty.
 */
public class ActivityPromptShot extends BaseActivity {
    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_prompted_take;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }
}

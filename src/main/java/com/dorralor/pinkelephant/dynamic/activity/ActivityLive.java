/*
 * Shows a live room's stream address and copies it to the system clipboard on request. actionStart
 * puts the address into the intent under "liveUrl". initView reads it back, shows it as the text
 * field's hint and sends the copy button to onClick. onClick writes a plain-text clip and confirms
 * with a toast.
 */
package com.dorralor.pinkelephant.dynamic.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.utils.ToastUtil;

/**
 * 直播间详情
 */
public class ActivityLive extends BaseActivity implements View.OnClickListener {

    public static void actionStart(Context context, String liveUrl) {
        Intent intent = new Intent(context, ActivityLive.class);
        intent.putExtra("liveUrl", liveUrl);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_live_detail;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void initView() {
        setTitleText("直播");
        liveUrl = getIntent().getStringExtra("liveUrl");
        etLiveUrl = findViewById(R.id.etLiveUrl);
        tvCopy = findViewById(R.id.tvCopy);
        // The address is set as a hint, not as text. The field therefore looks filled but is
        // empty, and the copy below uses the intent value, not anything the user types.
        etLiveUrl.setHint(liveUrl);

        tvCopy.setOnClickListener(this);
    }

    private EditText etLiveUrl;
    private TextView tvCopy;
    private String liveUrl;

    @Override
    protected void initData() {
    }

    private ClipboardManager mClipboardManager;
    private ClipData mClipData;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCopy:
                mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "Simple test" is the clip's label. The copied content is the address taken from
                // the intent in initView.
                mClipData = ClipData.newPlainText("Simple test", liveUrl);
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtil.showMsg(getContext(),"复制成功",Toast.LENGTH_LONG);
                break;
                default:
                    break;
        }
    }
}

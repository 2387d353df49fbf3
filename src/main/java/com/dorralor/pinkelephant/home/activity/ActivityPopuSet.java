/*
 * Lets the user style the floating text window before it opens. Text colour, background colour,
 * text size, scroll speed and background transparency are previewed on tvText inside rlMid and
 * saved to shared preferences. The text comes from one of two serialized models, chosen by the
 * from extra (2 or 3) and indexed by the position extra. A tap on tvStart runs a background thread
 * that posts a three-step countdown to MyHandler, which updates tvCountDown on the main thread and
 * then calls openFloatingWindows. That method either asks for overlay permission, with the answer
 * checked again in onActivityResult, or hands model, position and from to WindowsManagerPicker and
 * finishes.
 */
package com.dorralor.pinkelephant.home.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.model.SelectedTextsDetialModel;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.home.adapter.CircleColorsAdapter;
import com.dorralor.pinkelephant.home.model.MyTextModel;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.RoundRelativeLayout;
import com.dorralor.pinkelephant.widget.SwitchButton;
import com.dorralor.pinkelephant.widget.WindowsManagerPicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

//悬浮窗设置
public class ActivityPopuSet extends BaseActivity implements View.OnClickListener {

    private AlertDialog mOpenPermission;
    private TextView tvSpeed, tvBackColor, tvTransparent, tvText, tvSize, tvCountDown, tvStart, tvTextColor, tvRate3, tvRate4, tvRate16, tvRate9;
    private SeekBar sbVideoSpeed, sbTransparent, sbSize;
    private SwitchButton sbLocationLine;
    private RoundRelativeLayout rlMid;
    private TextView tvRate1;
    private NestedScrollView nsview;
    private RecyclerView rcColor;
    private CircleColorsAdapter colorsAdapter;

    private List<String> colors;
    private MyTextModel content;
    private SelectedTextsDetialModel selectedTexts;

    private int from;

    /**
     * Both starters store the model under the same "content" key. initView casts it to MyTextModel
     * when from is 2 and to SelectedTextsDetialModel when from is 3, so from must match the model
     * passed in.
     */
    public static void actionStart(Context context, MyTextModel content, int position, int from) {
        Intent intent = new Intent(context, ActivityPopuSet.class);
        intent.putExtra("content", content);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    public static void actionStart(Context context, SelectedTextsDetialModel selectedTexts, int position, int from) {
        Intent intent = new Intent(context, ActivityPopuSet.class);
        intent.putExtra("content", selectedTexts);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_popuset;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The countdown view is made visible before the thread posts its first number, so the
            // "3" appears on an already shown view.
            case R.id.tvStart:
                tvCountDown.setVisibility(View.VISIBLE);
                startCountTime();
                break;
            case R.id.tvBackColor:
                // color chooses which target the next swatch tap changes, 1 for the background and
                // 0 for the text. The purple background marks the active choice, and the other
                // label's background is cleared.
                color = 1;
                tvTextColor.setBackgroundResource(0);
                tvBackColor.setBackgroundResource(R.drawable.purple_12);
                break;
            case R.id.tvTextColor:
                color = 0;
                tvTextColor.setBackgroundResource(R.drawable.purple_12);
                tvBackColor.setBackgroundResource(0);
                break;
        }
    }

    /**
     * One listener serves all three seek bars, which are told apart by view id.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        //滚动进度
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            switch (seekBar.getId()) {
                case R.id.sbSize:
                    // Size is raised to at least 15 for the label and preview, so progress 10
                    // shows 15. onStopTrackingTouch saves the raw progress, though, so 10 is
                    // stored as 10.
                    tvSize.setText((progress < 15 ? 15 : progress) + "");
                    tvText.setTextSize(progress < 15 ? 15 : progress);
                    break;
                case R.id.sbTransparent:
                    // Progress runs from 0 to 255 and is inverted into alpha. Progress 55 gives
                    // alpha 200, and progress 0 keeps the background fully opaque.
                    sbTransparent.setMax(255);
                    tvTransparent.setText(progress + "");
                    rlMid.getBackground().setAlpha(255 - progress);
                    break;
                case R.id.sbVideoSpeed:
                    // Speed is only shown here and has no preview effect on this screen.
                    tvSpeed.setText(progress + "");
                    break;
            }
        }

        //用户点击
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        //滚动结束
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Preferences are written only when the finger lifts, not on every progress step.
            switch (seekBar.getId()) {
                case R.id.sbSize:
                    SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextSize",seekBar.getProgress());
                    break;
                case R.id.sbTransparent:
                    // The stored transparency is the alpha, not the progress, so progress 55
                    // stores 200. initView turns it back into progress when reading it.
                    SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextTransparent",255-seekBar.getProgress());
                    break;
                case R.id.sbVideoSpeed:
                    SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextSpeed",seekBar.getProgress());
                    break;
            }
        }
    };
    private MyHandler myHandler = null;
    private int color = 0; //0 文本颜色 1 背景颜色

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("悬浮窗设置");
        // With no extras, position defaults to 0 and from defaults to 2, which means the
        // MyTextModel path.
        position = getIntent().getIntExtra("position", 0);
        from = getIntent().getIntExtra("from", 2);

        if (from == 2) {
            content = (MyTextModel) getIntent().getSerializableExtra("content");
        } else if (from == 3) {
            selectedTexts = (SelectedTextsDetialModel) getIntent().getSerializableExtra("content");
            Log.i("------","-----------");
        }

        rcColor = findViewById(R.id.rcColor);
        nsview = findViewById(R.id.nsview);
        tvSize = findViewById(R.id.tvSize);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvRate1 = findViewById(R.id.tvRate1);
        sbVideoSpeed = findViewById(R.id.sbVideoSpeed);
        tvBackColor = findViewById(R.id.tvBackColor);
        sbLocationLine = findViewById(R.id.sbLocationLine);
        tvTransparent = findViewById(R.id.tvTransparent);
        rlMid = findViewById(R.id.rlMid);
        tvText = findViewById(R.id.tvText);
        tvStart = findViewById(R.id.tvStart);
        tvCountDown = findViewById(R.id.tvCountDown);
        sbTransparent = findViewById(R.id.sbTransparent);
        tvTextColor = findViewById(R.id.tvTextColor);
        sbSize = findViewById(R.id.sbSize);
        tvRate4 = findViewById(R.id.tvRate4);
        tvRate3 = findViewById(R.id.tvRate3);
        tvRate16 = findViewById(R.id.tvRate16);
        tvRate9 = findViewById(R.id.tvRate9);

        tvRate9.setOnClickListener(this::onClick);
        tvRate16.setOnClickListener(this::onClick);
        tvRate3.setOnClickListener(this::onClick);
        tvRate4.setOnClickListener(this::onClick);
        tvRate1.setOnClickListener(this::onClick);

        sbVideoSpeed.setProgress(11);
        tvText.setTextColor(Color.parseColor("#" + "ffec84"));
        //保存文字颜色
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextColor") == 0) {
            SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextColor",Color.parseColor("#" + "ffec84"));
        }

        // These preview defaults are applied first. The block after the handler is created then
        // overwrites them with the stored values.
        rlMid.setBackgroundColor(Color.parseColor("#" + "000000"));
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuBgColor") == 0) {
            SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuBgColor",Color.parseColor("#" + "000000"));
        }

        sbVideoSpeed.setProgress(30);
        tvSpeed.setText("30");
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextSpeed") == 0) {
            SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextSpeed",30);
        }

        sbSize.setProgress(20);
        tvSize.setText("20");
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextSize") == 0) {
            SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextSize",20);
        }

        // Progress 0 pairs with alpha 255, and the stored default of 255 is that alpha.
        sbTransparent.setProgress(0);
        tvTransparent.setText("0");
        rlMid.getBackground().setAlpha(255);
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextTransparent") == 0) {
            SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextTransparent",255);
        }

        rlMid.setRadius(17);
        if (from == 2) {
            // position indexes the model's list and must be in range for it. The else branch reads
            // the SelectedTextsDetialModel nested list instead.
            tvText.setText(content.getResult().get(position).getContent());
        } else {
            tvText.setText(selectedTexts.getResult().getTexts().get(position).getContent());
        }
        // Swatches are hex strings without '#', which is added at parse time, so "ff0000" becomes
        // Color.parseColor("#ff0000"), an opaque red.
        colors = new ArrayList<>();
        colors.add("ff0000");
        colors.add("ffec84");
        colors.add("000000");
        colors.add("0000ff");
        colors.add("00ff00");
        colors.add("3c78d8");
        colors.add("ff00ff");
        colors.add("cc0000");
        colors.add("990099");
        colors.add("FFD700");
        colorsAdapter = new CircleColorsAdapter(colors);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rcColor.setLayoutManager(linearLayoutManager);
        rcColor.setAdapter(colorsAdapter);
        colorsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The swatch goes to the text or to the background depending on color. The saved
                // ARGB value is never 0 because six-digit colours parse with full alpha, so the
                // non-zero checks below always treat it as set.
                if (color == 0){
                    tvText.setTextColor(Color.parseColor("#" + colors.get(position)));
                    SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuTextColor",Color.parseColor("#" + colors.get(position)));
                }else {
                    rlMid.setBackgroundColor(Color.parseColor("#" + colors.get(position)));
                    SPUtils.setSharedIntData(ActivityPopuSet.this,"PopuBgColor",Color.parseColor("#" + colors.get(position)));
                }
            }
        });
        tvTextColor.setOnClickListener(this::onClick);
        tvBackColor.setOnClickListener(this::onClick);
        tvStart.setOnClickListener(this::onClick);
        sbLocationLine.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    sbLocationLine.setChecked(true);
                } else {
                    sbLocationLine.setChecked(false);
                }
            }
        });
        sbSize.setOnSeekBarChangeListener(seekBarChangeListener);
        sbVideoSpeed.setOnSeekBarChangeListener(seekBarChangeListener);
        sbTransparent.setOnSeekBarChangeListener(seekBarChangeListener);

        // The handler must exist before a countdown starts, because startCountTime posts to it
        // from its worker thread.
        myHandler = new MyHandler(this);


        // Stored values take over the preview. Each key is read again for every use, so the latest
        // saved value is always applied.
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextColor") !=0){
            tvText.setTextColor(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextColor"));
        }
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuBgColor") !=0){
            rlMid.setBackgroundColor(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuBgColor"));
        }
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextSize") !=0){
            sbSize.setProgress(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextSize"));
            tvSize.setText(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextSize")+"");
        }
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextSpeed") !=0){
            sbVideoSpeed.setProgress(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextSpeed"));
            tvSpeed.setText(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextSpeed")+"");
        }
        // The stored value is an alpha and is turned back into progress. A stored 200 sets the
        // seek bar and label to 55 and the background alpha to 200.
        if (SPUtils.getSharedIntData(ActivityPopuSet.this,"PopuTextTransparent") !=0){
            sbTransparent.setProgress(255-SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextTransparent"));
            tvTransparent.setText((255 - SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextTransparent"))+"");
            rlMid.getBackground().setAlpha(SPUtils.getSharedIntData(ActivityPopuSet.this, "PopuTextTransparent"));
        }

    }

    @Override
    protected void initData() {

    }

    /**
     * The thread posts 3, 2 and 1 one second apart as what 0, then sends 0x11 about a second after
     * the last number, so the window opens roughly three seconds after the tap. Each tap starts a
     * new thread with its own countdown.
     */
    private void startCountTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 3; i > 0; i--) {
                    // obtainMessage takes a pooled Message tied to this handler, and arg1 carries
                    // the number to display.
                    Message msg = myHandler.obtainMessage();
                    msg.arg1 = i;
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message message = myHandler.obtainMessage();
                message.what = 0x11;
                myHandler.sendMessage(message);
            }
        }.start();
    }


    /**
     * The handler holds the activity weakly so a pending message does not keep it alive. Messages
     * that arrive after it is collected or finishing are dropped.
     */
    private class MyHandler extends Handler {

        WeakReference<ActivityPopuSet> wr;

        public MyHandler(ActivityPopuSet activity) {
            wr = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityPopuSet activity = wr.get();
            // Checking isFinishing as well as the reference keeps a late countdown from touching
            // views of a closing screen.
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        tvCountDown.setText(msg.arg1 + "");
                        break;
                    // 0x11 ends the countdown by hiding the number and moving on to the permission
                    // check.
                    case 0x11:
                        tvCountDown.setVisibility(View.GONE);
                        openFloatingWindows();
                        break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen returns no result (RESULT_CANCELED), so the overlay permission is
        // checked again with canDrawOverlays instead.
        if (requestCode == REQUEST_CODES) {
            // Below API 23 no runtime overlay permission exists, so this branch reports success
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "授权失败！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "授权成功！", Toast.LENGTH_SHORT).show();
                if (from == 2) {
                    // This is the same hand-off as in openFloatingWindows. The screen is finished
                    // only on the success path, so a refusal leaves the user here to try again.
                    WindowsManagerPicker.newInstances(this, content, position, from).createFloatingWindows();
                } else if (from == 3) {
                    WindowsManagerPicker.newInstances(this, selectedTexts, position, from).createFloatingWindows();
                }
                finish();
            }
        }
    }

    private static final int REQUEST_CODES = 100;
    private int position; //位置

    /**
     * With permission already granted, or below API 23, the window opens right away. Otherwise one
     * dialog is built lazily and then reused, so repeated countdowns do not stack new copies.
     */
    public void openFloatingWindows() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            if (mOpenPermission == null) {
                mOpenPermission = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请前往设置中心打开浮窗权限！")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mOpenPermission.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the overlay settings page for this package under
                                // REQUEST_CODES, so onActivityResult can check the permission
                                // again on return.
                                startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), REQUEST_CODES);
                                mOpenPermission.dismiss();
                            }
                        }).create();
            }
            // isShowing prevents showing the reused dialog a second time while it is already up.
            if (!mOpenPermission.isShowing()) {
                mOpenPermission.show();
            }
        } else {
            //已有浮窗权限
            if (from == 2) {
                WindowsManagerPicker.newInstances(this, content, position, from).createFloatingWindows();
            } else if (from == 3) {
                WindowsManagerPicker.newInstances(this, selectedTexts, position, from).createFloatingWindows();
            }
            // The screen closes right after the floating window is requested.
            finish();
        }
    }
}

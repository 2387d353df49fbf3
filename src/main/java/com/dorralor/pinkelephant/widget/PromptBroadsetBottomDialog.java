/*
 * Shows a bottom sheet for the board prompt screen that lets the user adjust text size,
 * transparency, margin, scroll speed, text and background colour, and AI mode. bindView looks up
 * the views and attaches listeners, then loads saved values from SPUtils into the controls. Most
 * changes go straight to ActivityPromptBroad as local broadcasts carrying an action code, a string
 * value and a colour int. Scroll speed is saved only when a drag ends. The AI switch saves a
 * boolean, may request permissions, shows a toast and closes the sheet.
 */
package com.dorralor.pinkelephant.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;
import com.dorralor.pinkelephant.home.activity.ActivityPromptBroad;
import com.dorralor.pinkelephant.home.adapter.ColorsAdapter;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PromptBroadsetBottomDialog extends BaseBottomDialog {


    private LinearLayout lltextColor, llBackColor;
    private RecyclerView rcColor;
    private List<String> colors;
    private ColorsAdapter colorsAdapter;
    private TextView tvTextColor, tvBackColor, tvTransparent, tvTextSize, tvMargin, tvSpeed, tvAi;
    private ImageView ivDissmiss;
    private SwitchButton sbAi;
    private SeekBar sbTextSize, sbTransparent, sbMargin, sbSpeed;

    /**
     * Holds the progress of whichever seek bar moved last; one field is shared by all four bars.
     */
    private int rate = 0;
    /**
     * Selects which swatch a colour tap fills: 0 is the text swatch and 1 is the background
     * swatch. It starts at 0, so a colour picked before tapping either row goes to the text
     * colour.
     */
    private int color = 0;
    private Context mContext;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Used for the permission request and checked again in onRequestPermissionsResult to pick out
     * this request's answer.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * One listener is shared by all four bars and tells them apart by view id. Only the three bars
     * that broadcast in onProgressChanged push changes live.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sbTextSize:
                    rate = progress;
                    tvTextSize.setText(rate + "%");
                    // Action 3 carries the percentage as a string, e.g. progress 40 sends value
                    // "40" with colour 0.
                    sendBroadcast(3, rate + "", 0);
                    break;
                // Speed only updates its label while dragging; the value reaches storage in
                // onStopTrackingTouch instead of being broadcast.
                case R.id.sbSpeed:
                    rate = progress;
                    tvSpeed.setText(rate + "%");
                    break;
                case R.id.sbTransparent:
                    rate = progress;
                    tvTransparent.setText(rate + "%");
                    sendBroadcast(1, rate + "", 0);
                    break;
                case R.id.sbMargin:
                    rate = progress;
                    tvMargin.setText(rate + "%");
                    sendBroadcast(4, rate + "", 0);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Saving on release writes "AiSpeed" once per drag rather than on every progress step;
            // bindView reads this key back.
            switch (seekBar.getId()) {
                case R.id.sbSpeed:
                    SPUtils.setSharedIntData(mContext, "AiSpeed", seekBar.getProgress());
                    break;
            }
        }
    };

    /**
     * The context must be an Activity for the permission request in checkPermission, because it is
     * cast to one there.
     */
    public PromptBroadsetBottomDialog(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.bottom_prompt_boardset;
    }

    @Override
    public void bindView(View v) {
        rcColor = (RecyclerView) v.findViewById(R.id.rcColor);
        tvTextColor = (TextView) v.findViewById(R.id.tvTextColor);
        tvBackColor = (TextView) v.findViewById(R.id.tvBackColor);
        sbTransparent = (SeekBar) v.findViewById(R.id.sbTransparent);
        tvMargin = (TextView) v.findViewById(R.id.tvMargin);
        ivDissmiss = (ImageView) v.findViewById(R.id.ivDissmiss);
        sbSpeed = (SeekBar) v.findViewById(R.id.sbSpeed);
        tvTextSize = (TextView) v.findViewById(R.id.tvTextSize);
        tvAi = (TextView) v.findViewById(R.id.tvAi);
        sbAi = (SwitchButton) v.findViewById(R.id.sbAi);
        sbMargin = (SeekBar) v.findViewById(R.id.sbMargin);
        tvSpeed = (TextView) v.findViewById(R.id.tvSpeed);
        llBackColor = (LinearLayout) v.findViewById(R.id.llBackColor);
        tvTransparent = (TextView) v.findViewById(R.id.tvTransparent);
        lltextColor = (LinearLayout) v.findViewById(R.id.lltextColor);
        sbTextSize = (SeekBar) v.findViewById(R.id.sbTextSize);

        // Each call creates a separate listener instance, but they all route by view id through
        // the same switch.
        ivDissmiss.setOnClickListener(new clickListener());
        lltextColor.setOnClickListener(new clickListener());
        llBackColor.setOnClickListener(new clickListener());
        tvAi.setOnClickListener(new clickListener());


        // This runs before the change listener is attached, so restoring the saved state cannot
        // trigger the toast, the permission check or dismiss().
        if (SPUtils.getSharedBooleanData(mContext, "IsChecked")) {
            sbAi.setChecked(true);
        } else {
            sbAi.setChecked(false);
        }

        sbAi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    // The permission request is only started here; the answer arrives later in
                    // onRequestPermissionsResult. The flag is saved and the sheet closed without
                    // waiting for that answer.
                    checkPermission();
                    SPUtils.setSharedBooleanData(mContext, "IsChecked", true);
                    new ToastUtil(mContext, R.layout.popu_success1, "已经设置Ai提词", Toast.LENGTH_LONG).show();
                } else {
                    SPUtils.setSharedBooleanData(mContext, "IsChecked", false);
                    new ToastUtil(mContext, R.layout.popu_success1, "已经设置滚动提词", Toast.LENGTH_LONG).show();
                }
                // Both branches close the sheet, so each toggle of the switch ends the dialog.
                dismiss();
            }
        });

        // Each entry is six hex digits without '#'. The click handler adds '#' before
        // Color.parseColor, so each colour comes out fully opaque, e.g. "FC1919" becomes
        // 0xFFFC1919.
        colors = new ArrayList<>();
        colors.add("FFFFFF");
        colors.add("2D2D2D");
        colors.add("010101");
        colors.add("FC1919");
        colors.add("FE387E");
        colors.add("FFAAAA");
        colors.add("FA864B");
        colors.add("FDF488");
        colors.add("FEBE16");
        colors.add("AA7332");
        colors.add("FDD8E7");
        colors.add("FE609B");
        colors.add("FC277D");
        colors.add("8E1D49");
        colors.add("C4C3FC");
        colors.add("8E7FE4");
        colors.add("413599");
        colors.add("87AAF4");
        colors.add("047AFC");
        colors.add("2D5094");
        colors.add("B8F5CB");
        colors.add("69F0AE");
        colors.add("01E676");
        colors.add("19893F");
        colorsAdapter = new ColorsAdapter(colors);
        rcColor.setAdapter(colorsAdapter);

        rcColor.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        colorsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The swatch view is repainted locally, and the same int goes out with action 2.
                // Value "0" marks the text colour and "1" the background colour.
                if (color == 0) {
                    tvTextColor.setBackgroundColor(Color.parseColor("#" + colors.get(position)));
                    sendBroadcast(2, "0", Color.parseColor("#" + colors.get(position)));
                } else {
                    tvBackColor.setBackgroundColor(Color.parseColor("#" + colors.get(position)));
                    sendBroadcast(2, "1", Color.parseColor("#" + colors.get(position)));
                }
            }
        });
        // The listeners are attached before the saved values are restored below, so setProgress
        // calls that change a bar also reach onProgressChanged. This means restored text size,
        // transparency and margin are broadcast again.
        sbTextSize.setOnSeekBarChangeListener(seekBarChangeListener);
        sbTransparent.setOnSeekBarChangeListener(seekBarChangeListener);
        sbMargin.setOnSeekBarChangeListener(seekBarChangeListener);
        sbSpeed.setOnSeekBarChangeListener(seekBarChangeListener);

        // A stored 0 is treated as nothing saved, and the swatch keeps its layout colour. Any
        // colour parsed from the six-digit list is opaque and so is never 0.
        if (SPUtils.getSharedIntData(mContext, "BoardTextColor") != 0) {
            tvTextColor.setBackgroundColor(SPUtils.getSharedIntData(mContext, "BoardTextColor"));
        }
        if (SPUtils.getSharedIntData(mContext, "BoardBgColor") != 0) {
            tvBackColor.setBackgroundColor(SPUtils.getSharedIntData(mContext, "BoardBgColor"));
        }

        // Text size and transparency are stored as floats and cut to int for the bar. For example,
        // 37.8 becomes progress 37 and the label "37%". A saved 0 leaves the bar at its default.
        if (SPUtils.getSharedFloatData(mContext, "BoardTextSize") != 0) {
            sbTextSize.setProgress(SPUtils.getSharedFloatData(mContext, "BoardTextSize").intValue());
            tvTextSize.setText(SPUtils.getSharedFloatData(mContext, "BoardTextSize").intValue() + "%");
        }

        if (SPUtils.getSharedIntData(mContext, "BoardTextMargin") != 0) {
            sbMargin.setProgress(SPUtils.getSharedIntData(mContext, "BoardTextMargin"));
            tvMargin.setText(SPUtils.getSharedIntData(mContext, "BoardTextMargin") + "%");
        }
        if (SPUtils.getSharedFloatData(mContext, "BoardBgTransParent") != 0) {
            sbTransparent.setProgress(SPUtils.getSharedFloatData(mContext, "BoardBgTransParent").intValue());
            tvTransparent.setText(SPUtils.getSharedFloatData(mContext, "BoardBgTransParent").intValue() + "%");
        }
        // This reads back the key written in onStopTrackingTouch; a speed of 0 is left unrestored
        // like the other settings.
        if (SPUtils.getSharedIntData(mContext, "AiSpeed") != 0) {
            sbSpeed.setProgress(SPUtils.getSharedIntData(mContext, "AiSpeed"));
            tvSpeed.setText(SPUtils.getSharedIntData(mContext, "AiSpeed") + "%");
        }
    }

    /**
     * Asks only on API 23 and above, where runtime permissions exist. If any one of the five is
     * missing, all five are requested together.
     */
    private void checkPermission() {


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(mContext, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The cast needs an Activity context; any exception, including a failed cast,
                    // is caught below and only printed.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_SETTINGS,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},
                            REQUEST_CODE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_CODE) {
            // Only the first entry decides success, so the READ_PHONE_STATE result alone chooses
            // between the log and the refusal toast. The loop logs each code.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意，记录各项结果
                Log.d("aaa", "onRequestPermissionsResult: 权限申请成功");
                for (int r : grantResults) {
                    Log.d("aaa", "onRequestPermissionsResult: " + r);
                }
            } else {
                //用户不同意，提示已拒绝
                Toast.makeText(mContext, "您已拒绝申请权限", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * This interface has no methods, so a stored listener cannot be called back.
     */
    public interface ClickListenerInterface {

    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * 发送设置变更广播
     */
    private void sendBroadcast(int action, String data, int color) {
        // The intent uses ActivityPromptBroad's action string and its static
        // localBroadcastManager, so that screen's manager must be set before any control sends.
        Intent broadcastIntent = new Intent(ActivityPromptBroad.LOCAL_BROADCAST);
        // Each broadcast carries all three extras. Unused ones get fillers: "" or the progress
        // text for value, and 0 for colour.
        broadcastIntent.putExtra("action", action);
        broadcastIntent.putExtra("value", data);
        broadcastIntent.putExtra("color", color);
        ActivityPromptBroad.localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Tapping a colour row only changes the target; nothing is sent until a swatch in the list is
     * tapped.
     */
    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivDissmiss:
                    dismiss();
                    break;
                case R.id.lltextColor:
                    color = 0;
                    break;
                case R.id.llBackColor:
                    color = 1;
                    break;
                case R.id.tvAi:
                    // Action 5 carries an empty value and colour 0.
                    sendBroadcast(5, "", 0);
                    break;
            }

        }

    }
}

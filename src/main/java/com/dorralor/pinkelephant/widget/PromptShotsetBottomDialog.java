/*
 * Shows a bottom sheet for the shot prompt screen that lets the user adjust text size,
 * transparency, speed, text and background colour, and AI mode. It reuses the board settings
 * layout and hides its margin row. bindView loads saved "Video…" values from SPUtils into the
 * controls, and each change is sent to ActivityPromptShot as a local broadcast with an action
 * code, a string value and a colour int. The AI switch saves its flag, shows a toast and closes
 * the sheet without asking for permissions.
 */
package com.dorralor.pinkelephant.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseBottomDialog;
import com.dorralor.pinkelephant.home.activity.ActivityPromptShot;
import com.dorralor.pinkelephant.home.adapter.ColorsAdapter;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PromptShotsetBottomDialog extends BaseBottomDialog {


    private LinearLayout llMargin, lltextColor, llBackColor;
    private RecyclerView rcColor;
    private List<String> colors;
    private ColorsAdapter colorsAdapter;
    private TextView tvTextColor, tvBackColor, tvTransparent, tvTextSize,  tvSpeed, tvAi;
    private ImageView ivDissmiss;
    private SwitchButton sbAi;
    private SeekBar sbTextSize, sbTransparent, sbSpeed;

    /**
     * Holds the progress of the bar that moved last, shared across the three bars.
     */
    private int rate = 0;
    /**
     * 0 sends colour taps to the text swatch and 1 to the background swatch. It starts at 0, so
     * the text colour is the default target.
     */
    private int color = 0;
    private Context mContext;
    private ClickListenerInterface clickListenerInterface;

    /**
     * Here all three bars broadcast on every progress change, speed included.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sbTextSize:
                    rate = progress;
                    tvTextSize.setText(rate + "%");
                    sendBroadcast(3, rate + "",0);
                    break;
                case R.id.sbSpeed:
                    rate = progress;
                    tvSpeed.setText(rate + "%");
                    // Speed goes out as action 5. The tvAi tap sends the same code but with an
                    // empty value.
                    sendBroadcast(5, rate + "",0);
                    break;
                case R.id.sbTransparent:
                    rate = progress;
                    tvTransparent.setText(rate + "%");
                    sendBroadcast(1, rate + "",0);
                    break;
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public PromptShotsetBottomDialog(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getLayoutRes() {
        // The layout is the same one the board dialog uses, which is why the margin row has to be
        // hidden in bindView.
        return R.layout.bottom_prompt_boardset;
    }

    @Override
    public void bindView(View v) {
        rcColor = (RecyclerView) v.findViewById(R.id.rcColor);
        tvTextColor = (TextView) v.findViewById(R.id.tvTextColor);
        tvBackColor = (TextView) v.findViewById(R.id.tvBackColor);
        llMargin = (LinearLayout) v.findViewById(R.id.llMargin);

        sbTransparent = (SeekBar) v.findViewById(R.id.sbTransparent);
        ivDissmiss = (ImageView) v.findViewById(R.id.ivDissmiss);
        sbSpeed = (SeekBar) v.findViewById(R.id.sbSpeed);
        tvTextSize = (TextView) v.findViewById(R.id.tvTextSize);
        tvAi = (TextView) v.findViewById(R.id.tvAi);
        sbAi = (SwitchButton) v.findViewById(R.id.sbAi);
        tvSpeed = (TextView) v.findViewById(R.id.tvSpeed);
        llBackColor = (LinearLayout) v.findViewById(R.id.llBackColor);
        tvTransparent = (TextView) v.findViewById(R.id.tvTransparent);
        lltextColor = (LinearLayout) v.findViewById(R.id.lltextColor);
        sbTextSize = (SeekBar) v.findViewById(R.id.sbTextSize);

        // Hiding the margin row leaves its bar without a listener and without a restored value in
        // this dialog.
        llMargin.setVisibility(View.GONE);
        ivDissmiss.setOnClickListener(new clickListener());
        lltextColor.setOnClickListener(new clickListener());
        llBackColor.setOnClickListener(new clickListener());
        tvAi.setOnClickListener(new clickListener());


        // The switch is set before its listener is attached, so restoring the saved flag does not
        // show a toast or close the sheet. The "IsChecked" key is the same one the board dialog
        // writes.
        if (SPUtils.getSharedBooleanData(mContext, "IsChecked")) {
            sbAi.setChecked(true);
        } else {
            sbAi.setChecked(false);
        }
        sbAi.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    SPUtils.setSharedBooleanData(mContext, "IsChecked", true);
                    new ToastUtil(mContext, R.layout.popu_success1, "已经设置Ai提词", Toast.LENGTH_LONG).show();
                } else {
                    SPUtils.setSharedBooleanData(mContext, "IsChecked", false);
                    new ToastUtil(mContext, R.layout.popu_success1, "已经设置滚动提词", Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        });

        // This list holds five colours against the board dialog's longer one. Each is six hex
        // digits and parses to an opaque colour, e.g. "0000ff" becomes 0xFF0000FF.
        colors = new ArrayList<>();
        colors.add("ff0000");
        colors.add("ffec84");
        colors.add("000000");
        colors.add("0000ff");
        colors.add("00ff00");
        colorsAdapter = new ColorsAdapter(colors);
        rcColor.setAdapter(colorsAdapter);

        rcColor.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        colorsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped colour repaints the target swatch and is broadcast with action 2.
                // Value "0" marks the text colour and "1" the background colour.
                if (color == 0) {
                    tvTextColor.setBackgroundColor(Color.parseColor("#"+colors.get(position)));
                    sendBroadcast(2, "0",Color.parseColor("#"+colors.get(position)));
                } else {
                    tvBackColor.setBackgroundColor(Color.parseColor("#"+colors.get(position)));
                    sendBroadcast(2, "1", Color.parseColor("#"+colors.get(position)));
                }
            }
        });
        // The listeners are attached before restoring, so a setProgress below that changes a bar
        // also broadcasts it.
        sbTextSize.setOnSeekBarChangeListener(seekBarChangeListener);
        sbTransparent.setOnSeekBarChangeListener(seekBarChangeListener);
        sbSpeed.setOnSeekBarChangeListener(seekBarChangeListener);


        // A saved 0 counts as nothing saved, so the swatch keeps its layout colour.
        if (SPUtils.getSharedIntData(mContext, "VideoTextColor") != 0) {
            tvTextColor.setBackgroundColor(SPUtils.getSharedIntData(mContext, "VideoTextColor"));
        }
        if (SPUtils.getSharedIntData(mContext, "VideoBgColor") != 0) {
            tvBackColor.setBackgroundColor(SPUtils.getSharedIntData(mContext, "VideoBgColor"));
        }

        // Float settings are cut to int for the bar and label. For example, 52.9 shows as progress
        // 52 and "52%". A value of 0 is not restored.
        if (SPUtils.getSharedFloatData(mContext, "VideoTextSize") != 0) {
            sbTextSize.setProgress(SPUtils.getSharedFloatData(mContext, "VideoTextSize").intValue());
            tvTextSize.setText(SPUtils.getSharedFloatData(mContext, "VideoTextSize").intValue() + "%");
        }

        if (SPUtils.getSharedFloatData(mContext, "VideoTextTransparent") != 0) {
            sbTransparent.setProgress(SPUtils.getSharedFloatData(mContext, "VideoTextTransparent").intValue());
            tvTransparent.setText(SPUtils.getSharedFloatData(mContext, "VideoTextTransparent").intValue() + "%");
        }
        // Speed is stored as an int under its own "Video…" key. This dialog only reads that key
        // and never writes it.
        if (SPUtils.getSharedIntData(mContext, "VideoTextSpeed") != 0) {
            sbSpeed.setProgress(SPUtils.getSharedIntData(mContext, "VideoTextSpeed"));
            tvSpeed.setText(SPUtils.getSharedIntData(mContext, "VideoTextSpeed") + "%");
        }
    }

    /**
     * This interface has no methods, so a stored listener has nothing to be called with.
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
        // Sends through ActivityPromptShot's static manager, so that screen must have set it up
        // before any control here fires.
        Intent broadcastIntent = new Intent(ActivityPromptShot.LOCAL_BROADCAST);
        broadcastIntent.putExtra("action", action);
        broadcastIntent.putExtra("value", data);
        broadcastIntent.putExtra("color", color);
        ActivityPromptShot.localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping a colour row changes only the target field; the colour list does the
            // sending.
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
                    sendBroadcast(5, "", 0);
                    break;
            }

        }

    }
}

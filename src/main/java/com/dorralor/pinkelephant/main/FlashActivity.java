/*
 * Splash screen that decides whether to show a privacy agreement before opening the main screen.
 * When the stored "isFirst" flag is true it goes straight to the delayed jump; otherwise it shows
 * a dialog whose OK stores the flag and starts the same jump, and whose cancel ends the process.
 * The jump is a GO_HOME message that the handler field receives 2000 ms later, when it opens the
 * main screen and finishes this one. onDestroy removes any pending GO_HOME so the jump cannot fire
 * after the screen is gone.
 */
package com.dorralor.pinkelephant.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.SharedPreferencesUtils;
import com.dorralor.pinkelephant.widget.CommonDialog;
import com.dorralor.pinkelephant.widget.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public class FlashActivity extends AppCompatActivity {
    private static final int GO_HOME = 1; //前往主页
    private static final int GO_GUIDE = 2; //前往引导页
    /**
     * Delay in milliseconds for both delayed messages sent to the handler.
     */
    private static final long SPLASH_DELAY_MILLIS = 2000;
    private int versionCode = 1;//app版本号
    private CommonDialog dialog;//弹出框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        initView();
    }

    private void initView() {
        //判断用户第一次是否进入
        if (SPUtils.getSharedBooleanData(this,"isFirst")) {
            goMainActivity();
        } else {
            getCommonDialog(); //弹出用户协议
        }
    }

    /**
     * 隐私协议弹出框
     */
    private void getCommonDialog() {
        dialog = new CommonDialog(FlashActivity.this, new DialogInterface() {
            @Override
            public void OkListener() {
                // The flag is saved before the jump so that later launches skip the dialog.
                SPUtils.setSharedBooleanData(FlashActivity.this,"isFirst", true);
                goMainActivity();
                dialog.dismiss();
            }

            @Override
            public void CancelListener() {
                FlashActivity.this.finish();
                // Declining finishes this screen and also terminates the whole process.
                System.exit(0);
            }

            @Override
            public void DismissListener() {

            }
        });
        // The user cannot dismiss the dialog with back or an outside tap, so one of the two
        // buttons must be pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 前往主页
     */
    private void goMainActivity() {
        // The handler's GO_HOME branch performs the actual jump once the delay ends.
        handler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
    }

    /**
     * 前往引导页
     */
    private void goGuide() {
        handler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        //保存版本号
        Map<String, String> map = new HashMap<>();
        // The map holds only strings, so the int version is converted before saving.
        map.put("VersionCode",String.valueOf(versionCode));
        SharedPreferencesUtils.saveSharedPreferences(this,map);
    }

    /**
     * Only GO_HOME has a branch; any other message code is received and ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case GO_HOME:
                    AbAtivityJumpUtil.toMainActivity(FlashActivity.this,0);
                    // Finishing here keeps the back key on the main screen from returning to the
                    // splash.
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除待处理的跳转主页消息
        handler.removeMessages(GO_HOME);
    }
}

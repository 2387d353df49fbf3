/*
 * Main screen that hosts four pages in a pager driven by a bottom navigation bar. jump_to holds
 * the current tab index from 0 to 3 and is shared by the start-up code, the navigation listener
 * and back-key handling. Tab 3 is opened only when the stored "isLogin" flag is true; otherwise
 * the login screen opens instead. At start-up it passes an existing non-empty patch file to
 * Tinker, then asks the server for update data, which leads either to a full-update dialog or to a
 * hot-patch download. The stored "hotversion" value keeps the same patch from being downloaded
 * twice. Back on a non-home tab returns to home, and two presses on home within 500 ms end the
 * process.
 */
package com.dorralor.pinkelephant.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.main.model.UpdateBean;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.AbGetApkSignature;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.FileUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.LogUtils;
import com.dorralor.pinkelephant.utils.SPUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {

    private BottomNavigationView navigation;
    private NoScrollViewPager vpContent;
    private static final int REQUSETCODE = 102;
    private MainPageController pageController;
    /**
     * 0 is home, 1 classify, 2 cart and 3 my, matching the pager positions passed to ChangePage.
     */
    private int jump_to = 0; //跳转页面的位置 默认首页
    private static final int REQUEST_CODE = 101;
    private UpdateBean updateBean;//检查版本更新bean

    /**
     * Used by exitByDoubleClick; set on the first press and cleared by a timer 2000 ms later.
     */
    boolean isExit = false;
    private String apkUrl = ""; //安装包下载地址

    /**
     * Starts at 0, so the first back press is always far more than 500 ms after it and only shows
     * the toast.
     */
    private long exitTime = 0; //记录第一次点击主页返回键时间
    private static final int FAST_CLICK_DELAY_TIME = 500; //连续点击退出延时

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        //获取签名字符串
        AbGetApkSignature.getSignMd5Str(this);

        // The extra falls back to 0, the home tab, when the intent does not carry it.
        jump_to = getIntent().getIntExtra("jump_to", 0);
        vpContent = findViewById(R.id.vpContent);
        pageController = new MainPageController(MainActivity.this, vpContent);
        navigation = findViewById(R.id.navigation);
        // A null tint list makes the bar draw the icons in their own colors.
        navigation.setItemIconTintList(null);
        // The listener is registered before the switch below, so the setSelectedItemId calls there
        // are routed to it.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        switch (jump_to) {
            case 0:
                navigation.setSelectedItemId(R.id.navigation_home);
                break;
            case 1:
                navigation.setSelectedItemId(R.id.navigation_classify);
                break;
            case 2:
                navigation.setSelectedItemId(R.id.navigation_cart);
                break;
            case 3:
                // Without login the login screen opens and jump_to is reset to 0, so the pager
                // shows home.
                if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                    navigation.setSelectedItemId(R.id.navigation_my);
                } else {
                    AbAtivityJumpUtil.toLoginActivity(getContext(), 0);
                    jump_to = 0;
                }
                break;
        }
        // Uses jump_to after any reset above; for example, a requested 3 without login ends up as
        // 0.
        pageController.ChangePage(jump_to);
        setAndroidNativeLightStatusBar(true);

        //校验补丁包是否存在
        File file = new File(FileUtils.getFilePath(this), "patch_signed_7zip.apk");
        // The file is handed to Tinker only when it exists and has content.
        if (file.exists()) {
            if (file.length() > 0) {
                TinkerInstaller.onReceiveUpgradePatch(this, context.getExternalFilesDir(null).getAbsolutePath() + "/pink/patch_signed_7zip.apk");
            }
        }
        // The update check runs after the pages and navigation are set up.
        getUpdata();
    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Each branch records the index so the back key knows which tab is showing.
                    jump_to = 0;
                    pageController.ChangePage(0);
                    setAndroidNativeLightStatusBar(true);
                    return true;
                case R.id.navigation_classify:
                    jump_to = 1;
                    pageController.ChangePage(1);
                    setAndroidNativeLightStatusBar(true);
                    return true;
                case R.id.navigation_cart:
                    jump_to = 2;
                    pageController.ChangePage(2);
                    setAndroidNativeLightStatusBar(true);
                    return true;
                case R.id.navigation_my:
                    //登录状态
                    if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                        jump_to = 3;
                        pageController.ChangePage(3);
                        setAndroidNativeLightStatusBar(true);
                    } else {
                        AbAtivityJumpUtil.toLoginActivity(getContext(), 0);
                    }
                    return true;
            }
            // Ids not handled above return false.
            return false;
        }
    };

    /**
     * 检查是否有版本更新
     */
    private void getUpdata() {
        // The request is posted with an empty body; the result arrives in the callback below.
        new HttpRequest(this).doPost(
                "/jeecg-boot/user/login/update/inspection",
                "",
                new HttpStringCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            updateBean = JsonUtils.fromJson(result.toString(), UpdateBean.class);
                            // Only a response with code 200 and a success flag is acted on; any
                            // other response is ignored.
                            if(updateBean.getCode() == 200 && updateBean.isSuccess()) {
                                // Both values are compared as integers; for example, a server
                                // version of 5 against a lower local version opens the update
                                // dialog, while an equal or lower server version moves on to the
                                // hot-patch check.
                                if(Integer.parseInt(updateBean.getResult().getVersion()) > versionCode){//判断版本号是否大于当前版本号---完整包 //完整包的更新
                                    showUpdateDialog(updateBean);
                                }else{//热补丁修复用
                                    // A patch is considered only when its number is above the full
                                    // version, for example version 4 with hotVersion 5.
                                    if(Integer.parseInt(updateBean.getResult().getHotVersion()) > Integer.parseInt(updateBean.getResult().getVersion()) ){
                                        // When no patch version is stored yet, the new one is
                                        // saved before the download starts, so the next check does
                                        // not request it again.
                                        if(EmptyUtils.isEmpty(SPUtils.getSharedStringData( MainActivity.this, "hotversion"))){
                                            LogUtils.e("热补丁修复---","开始下载"+updateBean.getResult().getHotUrl());
                                            SPUtils.setSharedStringData(MainActivity.this, "hotversion",updateBean.getResult().getHotVersion());
                                            hotUpdata(updateBean.getResult().getHotUrl());
                                        }else{
                                            String savedHotVersion = SPUtils.getSharedStringData(MainActivity.this,"hotversion");
                                            // A stored value that differs from the server's
                                            // triggers a new download; for example, stored 5 and
                                            // server 6 downloads, while stored 6 and server 6 does
                                            // nothing.
                                            if(!savedHotVersion.equals(updateBean.getResult().getHotVersion())){
                                                LogUtils.e("热补丁修复---"+updateBean.getResult().getHotUrl(),"旧版本--"+savedHotVersion+"开始下载--"+updateBean.getResult().getHotVersion());
                                                SPUtils.setSharedStringData(MainActivity.this, "hotversion",updateBean.getResult().getHotVersion());
                                                hotUpdata(updateBean.getResult().getHotUrl());
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
    }


    @Override
    public int getTitleBarType() {
        return -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check ensures unregister is called only for an instance that is registered with the
        // default bus.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 点击退出键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // On tabs 1 to 3, back selects home instead of leaving; the listener then shows
                // page 0.
                switch (jump_to) {
                    case 1:
                    case 2:
                    case 3:
                        jump_to = 0;
                        navigation.setSelectedItemId(R.id.navigation_home);
                        setAndroidNativeLightStatusBar(true);
                        break;
                    case 0: {//首页
                        exit();
                    }
                }
            }
        }
        // Every key, including a handled back press, returns false.
        return false;
    }


    /**
     * 双击退出
     */
    private void exitByDoubleClick() {
        // The first call shows a toast; a second call while the flag is still set, within 2000 ms,
        // finishes and ends the process.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再返回一次退出程序", Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }


    /**
     * 一次点击退出
     */
    public void exit() {
        // For example, a press at time t shows the toast and stores t; a press at t+300 ends the
        // app, while one at t+800 shows the toast again and stores the new time.
        if ((System.currentTimeMillis() - exitTime) > FAST_CLICK_DELAY_TIME) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0); //正常的退出程序
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}

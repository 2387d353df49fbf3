/*
 * Base class for the app's activities that sets up window, status bar and an optional title bar,
 * then hands control to subclass hooks. onCreate registers the activity with ActivityCollector,
 * applies fade transitions and a translucent status bar, calls init, builds the title bar chosen
 * by getTitleBarType, inflates the subclass layout below it, reads the version code and calls
 * initView; initData then runs on every onResume. It also offers an update dialog that downloads
 * and installs an APK with a progress dialog, a patch download applied through Tinker, forwarding
 * of activity results to fragments, start-activity helpers, and title bar setters that only log
 * when the bar views are absent.
 */
package com.dorralor.pinkelephant.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Progress;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.http.HttpFileCallBack;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.main.model.UpdateBean;
import com.dorralor.pinkelephant.utils.ApkUtils;
import com.dorralor.pinkelephant.utils.LogUtils;
import com.dorralor.pinkelephant.utils.StatusBarUtil;
import com.dorralor.pinkelephant.utils.StringUtils;
import com.dorralor.pinkelephant.utils.ToastUtils;
import com.dorralor.pinkelephant.widget.DialogInterface;
import com.dorralor.pinkelephant.widget.UpdataDialog;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Length of the fade transitions in milliseconds.
     */
    private final int TRANSITION_TIME = 1000;

    /**
     * Values for getTitleBarType: -1 builds no bar, 0 the default bar with back, title and right
     * text, 2 the bar with a right image; any other value also builds no bar.
     */
    protected final int TITLEBAR_NULL = -1;
    protected final int TITLEBAR_DEFAULT = 0;
    protected final int TITLEBAR_RIGHT_IMG = 2;

    private ViewGroup _barToolbar;
    private ImageView _barBack;
    private TextView _barTitle;
    private ImageView _barIvRight;
    private TextView _barTvRight;
    private LinearLayout parentLinearLayout;
    public Fade mFadeTransition;
    /**
     * When true, setStatusBar tries dark status bar text; onCreate sets it false before calling
     * setStatusBar, so that branch only runs when a subclass sets it and calls setStatusBar again.
     */
    private boolean isSetStatusBar = true;
    public Context context;

    private ProgressBar mProgressBar;
    private TextView mTvDownloadPercent;
    private TextView mTvDownloadProgress;
    private AlertDialog mDownloadProgressDialog;

    /**
     * Set in onCreate before initView, so subclasses can read it from initView onward.
     */
    public int versionCode;

    /**
     * Holds the runtime subclass's simple name, not this base class's.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Called in onCreate after transitions and status bar are set and before any layout is placed.
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * Layout of the screen body, placed below the title bar when one is built.
     */
    protected abstract int setLayoutResourceID();

    /**
     * Runs on every onResume, including the one right after creation, so it may run many times.
     */
    protected abstract void initData();

    /**
     * Runs last in onCreate, once the layout and title bar views exist.
     */
    protected abstract void initView();

    /**
     * Returns one of the TITLEBAR_ constants; read once in onCreate.
     */
    protected abstract int getTitleBarType();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        this.context = this;
        setupWindowAnimation();
        setSteepStatusBar(false);
        setStatusBar(false);
        init(savedInstanceState);

        // The bar is built before setContentView so parentLinearLayout is already set and the body
        // is appended below the bar instead of replacing it.
        switch (this.getTitleBarType()) {
            case TITLEBAR_NULL:
                break;
            case TITLEBAR_DEFAULT:
                initContentView(R.layout.layout_toolbar_default);
                _barToolbar = findViewById(R.id._barToolbar);
                _barBack = findViewById(R.id._barBack);
                _barTitle = findViewById(R.id._barTitle);
                _barTvRight = findViewById(R.id._barTvRight);
                break;
            case TITLEBAR_RIGHT_IMG:
                initContentView(R.layout.layout_toolbar_img_click);
                _barToolbar = findViewById(R.id._barToolbar);
                _barBack = findViewById(R.id._barBack);
                _barTitle = findViewById(R.id._barTitle);
                _barIvRight = findViewById(R.id._barIvRight);
                break;
            default:
                break;
        }
        // Goes through the override below, which picks between the plain and the title-bar layout.
        setContentView(this.setLayoutResourceID());
        versionCode = ApkUtils.getVersionCode(this);
        initView();
    }
    public Context getContext() {
        return context;
    }

    private void setupWindowAnimation() {
        try {
            // Window enter and exit transitions need API 21, so older devices keep the default
            // animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mFadeTransition = new Fade();
                mFadeTransition.setDuration(TRANSITION_TIME);
                getWindow().setEnterTransition(mFadeTransition);
                getWindow().setExitTransition(mFadeTransition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSteepStatusBar(boolean isSetStatusBar) {
        this.isSetStatusBar = isSetStatusBar;
    }

    protected void setStatusBar(boolean setRootViewFitsSystemWindows) {
        StatusBarUtil.setRootViewFitsSystemWindows(this, setRootViewFitsSystemWindows);
        //设置状态栏透明
        StatusBarUtil.setTranslucentStatus(this);

        if (isSetStatusBar) {
            // When dark status bar text can't be applied, the bar falls back to black at alpha
            // 0x55 so light text stays readable.
            if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
                StatusBarUtil.setStatusBarColor(this, 0x55000000);
            }
        }
    }

    private void initContentView(int resId) {
        try {
            // The content root is emptied and given one vertical LinearLayout; the bar is inflated
            // as its first child and the body later goes under it.
            ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
            contentView.removeAllViews();
            parentLinearLayout = new LinearLayout(this);
            parentLinearLayout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(parentLinearLayout);
            LayoutInflater.from(this).inflate(resId, parentLinearLayout, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Without a title bar the layout is set the usual way; with one it is inflated into the
        // column after the bar.
        if (parentLinearLayout == null) {
            super.setContentView(layoutResID);
        } else {
            LayoutInflater.from(this).inflate(layoutResID, parentLinearLayout, true);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 返回键
     *
     * @param v 点击view
     */
    public void onTitleBarBackBtnClick(View v) {
        finish();
    }

    /**
     * 右侧按钮
     *
     * @param v 点击view
     */
    public void onTitleBarRightClick(View v) {

    }

    /**
     * 设置状态栏颜色
     */
    protected void setStatusBarColor(int statusColor) {
        StatusBarUtil.setStatusBarColor(this, statusColor);
    }

    /**
     * 设置状态栏文字颜色(深色主题)
     */
    protected void setAndroidNativeLightStatusBar(boolean dark) {
        StatusBarUtil.setStatusBarDarkTheme(this, dark);
    }


    /**
     * Resolves the intent to its default activity; returns false when nothing matches or when the
     * match is in the "android" package, which is where the system chooser lives.
     */
    public boolean hasPreferredApplication(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        ResolveInfo resolveInfo = manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && !"android".equals(resolveInfo.activityInfo.packageName);
    }


    /**
     * The dialog can't be cancelled; confirming starts downloadBackground with the server's URL
     * and version.
     */
    public void showUpdateDialog(final UpdateBean updateBean) {
        UpdataDialog updataDialog = new UpdataDialog(BaseActivity.this, new DialogInterface() {
            @Override
            public void OkListener() {
                downloadBackground(updateBean.getResult().getUrl(), updateBean.getResult().getVersion());
            }

            @Override
            public void CancelListener() {
            }

            @Override
            public void DismissListener() {

            }
        });
        updataDialog.setTvVersion("V " + updateBean.getResult().getVersionName());
        updataDialog.setTvUpdateContent(updateBean.getResult().getVersionName());
        updataDialog.setIsForce("1");
        updataDialog.setCancelable(false);
        updataDialog.show();
    }

    /**
     * Keeps the progress bar and both text views in fields so onDownloadProgress can update them;
     * the dialog can't be cancelled while downloading.
     */
    private void showDownloadProgressDialog() {

        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.download_progressdialog, null);
        mDownloadProgressDialog = new AlertDialog.Builder(this).setView(view).create();
        mDownloadProgressDialog.show();

        mDownloadProgressDialog.setCancelable(false);

        mProgressBar = view.findViewById(R.id.progressBar);
        mTvDownloadPercent = view.findViewById(R.id.tv_download_percent);
        mTvDownloadProgress = view.findViewById(R.id.tv_progress);
    }

    /**
     * 不弹出后台下载
     *
     * @param url
     */
    public void hotUpdata(String url) {
        // Tinker is given a fixed path under the external files directory, not the file passed to
        // onSuccess, so downloadPatch has to save the patch at that path.
        new HttpRequest(this).downloadPatch(url, new HttpFileCallBack() {

            @Override
            public void onSuccess(File file) {
                LogUtils.e("下载成功",file.toString());

                try {
                    TinkerInstaller.onReceiveUpgradePatch(BaseActivity.this, context.getExternalFilesDir(null).getAbsolutePath() + "/pink/patch_signed_7zip.apk");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloadProgress(Progress progress) {
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed patch download is only logged; nothing is shown.
                LogUtils.e("下载出错：", msg);
            }
        });
    }

    public void showShortToast(String msg) {
        ToastUtils.show(msg);
    }

    //弹出后台下载
    private void downloadBackground(String url, String version) {
        // E.g. version "2.1" targets <package name>_2.1.apk in the external files directory; a
        // file already there is installed without downloading.
        File targetFile = new File(context.getExternalFilesDir(null).getAbsolutePath(), getPackageName() + "_" + version + ".apk");

        if (!targetFile.exists()) {
            // The dialog is shown before the request so its views exist when progress callbacks
            // arrive.
            showDownloadProgressDialog();

            new HttpRequest(this).downloadFile(url,version,new HttpFileCallBack() {

                @Override
                public void onSuccess(File file) {
                    try {
                        // After dismissal the dialog and its views are dropped so later progress
                        // updates can't reach a closed dialog.
                        mDownloadProgressDialog.dismiss();
                        mDownloadProgressDialog = null;
                        mProgressBar = null;
                        mTvDownloadProgress = null;
                        mTvDownloadPercent = null;
                        ApkUtils.installApk(BaseActivity.this, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.d("下载异常--", e.toString());
                        showShortToast("安装失败");
                    }
                }

                @Override
                public void onDownloadProgress(Progress progress) {
                    // progress.fraction runs from 0 to 1; e.g. 0.437 shows "43%" and sets the bar
                    // to 43.
                    mTvDownloadPercent.setText((int) (progress.fraction * 100) + "%");
                    String totalSize = Formatter.formatFileSize(BaseActivity.this, progress.totalSize);
                    mProgressBar.setProgress((int) (progress.fraction * 100));
                    mTvDownloadProgress.setText(totalSize);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    LogUtils.e("下载出错：", msg);
                    mDownloadProgressDialog.dismiss();
                    // 删掉下载中断时留下的残缺安装包，下次更新重新下载
                    targetFile.delete();
                }
            });
        } else {

            // An APK left from an earlier finished download for this version is reused.
            ApkUtils.installApk(BaseActivity.this, targetFile);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Glide image loads follow the activity's visibility: resumed here, paused in
                // onPause.
                Glide.with(this).resumeRequests();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after every return to the foreground, so subclass data is reloaded each time.
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Glide.with(this).pauseRequests();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from ActivityCollector to match the registration in onCreate.
        ActivityCollector.removeActivity(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes and unregisters at once; onDestroy later calls removeActivity again.
            finish();
            ActivityCollector.removeActivity(this);
        }
        // The key event is still passed on to the framework after finishing.
        return super.onKeyDown(keyCode, event);
    }


    public void startActivity(Class<?> clazz) {
        startActivity(new Intent(this, clazz));
    }


    /**
     * Extras are copied only when a bundle is given; a null bundle starts the screen plain.
     */
    public void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * @param clazz       clazz
     * @param bundle      bundle
     * @param requestCode requestCode
     */
    public void startActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each top-level fragment gets the result with the request code unchanged; fragments
        // nested inside them are not reached here.
        if (!(this.getSupportFragmentManager().getFragments() == null
                || this.getSupportFragmentManager().getFragments().size() <= 0)) {
            for (Fragment item : this.getSupportFragmentManager().getFragments()) {
                item.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each title bar setter catches the exception raised when the matching bar view is absent for
     * the chosen bar type, so calling it just logs.
     */
    public void setTitleText(int res) {
        try {
            _barTitle.setText(this.getString(res));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTitleText(String titleText) {
        try {
            _barTitle.setText(StringUtils.isEmpty(titleText) ? "" : titleText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleBackColor(int color) {
        try {
            _barToolbar.setBackgroundColor(ContextCompat.getColor(this, color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitleFontColor(int color) {
        try {
            _barTitle.setTextColor(ContextCompat.getColor(this, color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightText(String rightText) {
        try {
            _barTvRight.setText(StringUtils.isEmpty(rightText) ? "" : rightText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightText(int res) {
        try {
            _barTvRight.setText(this.getString(res));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightFontColor(int color) {
        try {
            _barTvRight.setTextColor(ContextCompat.getColor(this, color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRightImg(int res) {
        try {
            _barIvRight.setImageResource(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getRightImg() {
        return _barIvRight;
    }

    /**
     * INVISIBLE hides the image but keeps its space, so the bar's layout does not shift.
     */
    public void setRightImgVisible(boolean isVisible) {
        try {
            if (isVisible) {
                _barIvRight.setVisibility(View.VISIBLE);
            } else {
                _barIvRight.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackVisible(boolean isVisible) {
        try {
            if (isVisible) {
                _barBack.setVisibility(View.VISIBLE);
            } else {
                _barBack.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTvRightVisible(boolean isVisible) {
        try {
            if (isVisible) {
                _barTvRight.setVisibility(View.VISIBLE);
            } else {
                _barTvRight.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

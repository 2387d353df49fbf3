/*
 * Previews a local video, first running it through EpEditor when the cid extra is 1. initView
 * reads the path and cid, makes the save folder and shows a loading dialog. Transcoding writes a
 * timestamped mp4 into that folder, and success or failure is posted to a handler, which plays
 * either the output or the original and records which one is shown. The save button copies the
 * file now shown into DCIM and registers it with the gallery. On destroy the original file is
 * deleted and all players are released.
 */
package com.dorralor.pinkelephant.home.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.utils.FileUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.CustomLoadingDialog;
import com.dorralor.pinkelephant.widget.MyVideoPlayer;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 视频预览页面
 * cid=1需要走转码，cid=0视频直接展示
 */
public class PreviewVedioActivity extends BaseActivity implements View.OnClickListener {

    private MyVideoPlayer mp_video;
    private TextView tvSave;
    private String path;
    /**
     * With 0 the original plays untouched; with 1 it is transcoded. Any other value posts no
     * message, so nothing plays.
     */
    private int cId;
    private String outPath;
    private CustomLoadingDialog dialog;
    private String savePath;
    public final int MSG_SUCCESS = 0;
    /**
     * Message codes for the handler; MSG_FAILURE also serves cid 0, which plays the original
     * directly.
     */
    public final int MSG_FAILURE = 1;

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_vedio_preview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        path = getIntent().getStringExtra("path");
        cId = getIntent().getIntExtra("cid", 0);
        mp_video = (MyVideoPlayer) findViewById(R.id.mp_video);

        tvSave = (TextView) findViewById(R.id.tvSave);
        tvSave.setOnClickListener(this::onClick);

        dialog = CustomLoadingDialog.showDialog(this, "视频转码中~~~,请耐心等待");
        // Must run before settingVedioPath, because setEpVedio builds outPath from savePath.
        choseSavePath();
        settingVedioPath();
    }

    /**
     * 设置视频地址
     */
    private void settingVedioPath() {
        if (cId == 1) {
            setEpVedio();
        } else if (cId == 0) {
            handler.sendEmptyMessage(MSG_FAILURE);
        }
    }

    /**
     * 转码视频
     */
    private void setEpVedio() {
        //输入源
        EpVideo epVideo = new EpVideo(path);
        //输出路径
        outPath = savePath + System.currentTimeMillis() + "out" + ".mp4";
        // Rotation 0 with the flag true; the callbacks log this as a mirror (镜像).
        epVideo.rotation(0, true);
        // Output is savePath, then the current time in milliseconds, then "out.mp4", for example
        // savePath + "123out.mp4".
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outPath);

        dialog.show();

        // The callbacks only post a message; the handler starts playback on its own looper.
        EpEditor.exec(epVideo, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
                Log.e(TAG, "视频镜像° onSuccess");
                handler.sendEmptyMessage(MSG_SUCCESS);
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                Log.e(TAG, "视频镜像° onFailure");
                handler.sendEmptyMessage(MSG_FAILURE);
            }

            @Override
            public void onProgress(float progress) {
                //这里获取处理进度
                Log.e(TAG, "EpEditor onProgress " + progress);
            }
        });
    }

    /**
     * 创建本地手机存储位置
     */
    private void choseSavePath() {
        // A Pink folder at the root of external storage, created along with any missing parent
        // folders.
        savePath = Environment.getExternalStorageDirectory().getPath() + "/Pink/";
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 删除原始视频
     */
    private void deletePathVedio() {
        // Called from onDestroy; it removes the file named by the path extra whichever file was
        // played or saved.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Holds the activity weakly and drops messages once it is gone or destroyed.
     */
    class MyHandler extends Handler {
        WeakReference<PreviewVedioActivity> mactivity;

        public MyHandler(@NonNull Looper looper, PreviewVedioActivity activity) {
            super(looper);
            mactivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PreviewVedioActivity activity = mactivity.get();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            // Every message first stops any playing video, so only the chosen file plays.
            MyVideoPlayer.releaseAllVideos();
            switch (msg.what) {
                case MSG_SUCCESS:
                    //转码成功，展示输出的路径
                    openVedio(activity, outPath);
                    // saveToLocalSystem reads this flag to pick which file to copy.
                    isSaveOldPath = false;
                    break;
                case MSG_FAILURE:
                    //转码失败就展示原始路径
                    openVedio(activity, path);
                    isSaveOldPath = true;
                    break;
            }
        }
    }

    /**
     * Plays the file at normal screen size with an empty title. The image display type is a static
     * Jzvd setting, so it applies to other players as well.
     */
    private void openVedio(PreviewVedioActivity activity, String videoPath) {
        activity.mp_video.setUp(
                videoPath, "", Jzvd.SCREEN_NORMAL);
        activity.mp_video.startVideo();
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL);
    }

    /**
     * Built while the activity is being constructed, so Looper.myLooper() is the looper of the
     * thread creating it.
     */
    MyHandler handler = new MyHandler(Looper.myLooper(), this);
    /**
     * Defaults to false, so until the handler runs, saving looks at outPath.
     */
    private boolean isSaveOldPath = false;//是否是就是本地路径，表示视频没经过处理

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSave:
                //保存到系统相册
                saveToLocalSystem();
                break;
        }
    }

    /**
     * 保存到本地相册系统图库
     */
    private void saveToLocalSystem() {
        File file;
        if (isSaveOldPath) {
            file = new File(path);
        } else {
            file = new File(outPath);
        }
        // If the chosen file does not exist, nothing is copied and no toast appears.
        if (file.exists()) {
            // Gets a new .mp4 name in DCIM, copies the file to it, then registers the copy with
            // the gallery, in that order so that the gallery is given a finished file.
            String uniqueName = FileUtils.getSDcardDCIMFile(".mp4");
            FileUtils.copyFile(file.getAbsolutePath(), uniqueName);//将文件复制相册文件
            FileUtils.saveVideoToSystemAlbum(uniqueName, this);
            ToastUtil.showMsg(this, "已保存到系统图库", Toast.LENGTH_SHORT);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the picked source file is removed even when it was the one
        // played or saved.
        deletePathVedio();
        MyVideoPlayer.releaseAllVideos();
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }
}

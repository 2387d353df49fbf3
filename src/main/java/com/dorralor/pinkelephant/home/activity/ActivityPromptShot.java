/*
 * Records video with the legacy Camera and MediaRecorder while a script scrolls over the preview,
 * then opens PreviewVedioActivity with the file. The surface callbacks open and release the
 * camera. The record button toggles startRecord and stopRecord, which share camera, mediaRecorder,
 * videoPath and isRecording. During a take, ScrollRunnable either scrolls the script at the saved
 * speed or, in AI mode, starts speech recognition whose text sets the scroll position. Display
 * settings arrive by local broadcast, apply at once and are saved under Video* preference keys,
 * which initView reads back on the next launch.
 */
package com.dorralor.pinkelephant.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.PromptShotsetBottomDialog;
import com.dorralor.pinkelephant.widget.SizeBottomDialog;
import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 提词拍摄：摄像头预览上滚动台本，录制后进入视频预览
 */
public class ActivityPromptShot extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    private SurfaceView svCamera;
    private LinearLayout llContainer;
    private ScrollView scrollView;
    private TextView tvText, tvSwitch, tvSize, tvRecord, tvSet;
    private String content;

    private Camera camera;
    /**
     * Index into Camera.getNumberOfCameras(); -1 until openCamera picks a camera. startRecord
     * reuses it for the camera info and CamcorderProfile.
     */
    private int cameraId = -1;
    /**
     * The lens the user asked for; openCamera overwrites it with the facing of the camera actually
     * opened.
     */
    private boolean isFront = true;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    /**
     * Blocks camera switching during a take and decides whether the record button starts or stops.
     */
    private boolean isRecording = false;
    /**
     * AI-mode flag, read again from the IsChecked preference at the start of each take.
     */
    private boolean isChecked = false;
    /**
     * Created on first tap and reused, so its setFrame listener is attached only once.
     */
    private SizeBottomDialog sizeBottomDialog;

    /**
     * The receiver's filter matches only this exact action string, so a sender must broadcast with
     * it.
     */
    public static String LOCAL_BROADCAST = "com.dorralor.pinkelephant.home.activity.ActivityPromptShot";
    /**
     * Static and assigned in registerMessageReceiver; onDestroy unregisters through it.
     */
    public static LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * The content extra becomes the script text shown over the preview.
     */
    public static void actionStart(Context context, String content) {
        Intent intent = new Intent(context, ActivityPromptShot.class);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * 用于接收设置弹窗发送的广播
     */
    public void registerMessageReceiver() {
        // Called from initView, so the receiver stays registered from view setup until onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        myBroadcastReceiver = new MyBroadcastReceiver();
        localBroadcastManager.registerReceiver(myBroadcastReceiver, new IntentFilter(LOCAL_BROADCAST));
    }

    /**
     * action：1 透明度，2 颜色（value "0" 文字、"1" 背景），3 字号，5 滚动速度；保存到 Video* 设置
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing action extra defaults to 1, the transparency case.
                switch (intent.getIntExtra("action", 1)) {
                    case 1:
                        float transparent = Float.parseFloat(intent.getStringExtra("value"));
                        // value is a transparency percentage: 30 gives an alpha of (100 - 30) /
                        // 100 = 0.7, and 100 makes the overlay invisible.
                        llContainer.setAlpha((100 - transparent) / 100);
                        SPUtils.setSharedFloatData(ActivityPromptShot.this, "VideoTextTransparent", transparent);
                        break;
                    case 2:
                        // color defaults to 0 if absent; a value of "0" targets the text, and any
                        // other value targets the background.
                        int color = intent.getIntExtra("color", 0);
                        if (intent.getStringExtra("value").equals("0")) {
                            tvText.setTextColor(color);
                            SPUtils.setSharedIntData(ActivityPromptShot.this, "VideoTextColor", color);
                        } else {
                            llContainer.setBackgroundColor(color);
                            SPUtils.setSharedIntData(ActivityPromptShot.this, "VideoBgColor", color);
                        }
                        break;
                    case 3:
                        float textSize = Float.parseFloat(intent.getStringExtra("value"));
                        // The single-argument setTextSize takes scale-independent pixels.
                        tvText.setTextSize(textSize);
                        SPUtils.setSharedFloatData(ActivityPromptShot.this, "VideoTextSize", textSize);
                        break;
                    // Speed is only saved here; ScrollRunnable rereads it on every tick, so a
                    // change takes effect in the middle of a take.
                    case 5:
                        // 点击“AI提词”文字时 value 为空，解析失败即忽略
                        SPUtils.setSharedIntData(ActivityPromptShot.this, "VideoTextSpeed", Integer.parseInt(intent.getStringExtra("value")));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final Handler mHandler = new Handler();

    /**
     * 滚动模式每 100 毫秒按速度滚动；AI 模式由语音识别带动
     */
    private Runnable ScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The maximum scroll is the text height minus the viewport height; if the text fits,
            // nothing scrolls and the runnable ends.
            int mostHeight = tvText.getMeasuredHeight() - scrollView.getHeight();
            if (mostHeight > 0) {
                if (!isChecked) {
                    int speed = SPUtils.getSharedIntData(ActivityPromptShot.this, "VideoTextSpeed");
                    // The step is the saved speed divided by 10 using integer division, applied
                    // every 100 ms: an unset speed (0) uses 30, which gives 3 px per tick or about
                    // 30 px per second, and a speed of 25 gives 2 px.
                    scrollView.scrollBy(0, (speed == 0 ? 30 : speed) / 10);
                    // Re-posts only while the view is short of the bottom, so the loop ends once
                    // scrollY reaches mostHeight.
                    if (scrollView.getScrollY() < mostHeight) {
                        mHandler.postDelayed(this, 100);
                    }
                } else {
                    // In AI mode the runnable runs once and hands scrolling over to speech
                    // recognition instead of re-posting.
                    speechRecognition();
                }
            }
        }
    };

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_prompted_take;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        setTitleText("提词拍摄");
        // Read before setText below; a missing extra leaves the script empty.
        content = getIntent().getStringExtra("content");
        registerMessageReceiver();
        svCamera = findViewById(R.id.svCamera);
        llContainer = findViewById(R.id.llContainer);
        scrollView = findViewById(R.id.scrollView);
        tvText = findViewById(R.id.tvText);
        tvSwitch = findViewById(R.id.tvSwitch);
        tvSize = findViewById(R.id.tvSize);
        tvRecord = findViewById(R.id.tvRecord);
        tvSet = findViewById(R.id.tvSet);

        tvSwitch.setOnClickListener(this::onClick);
        tvSize.setOnClickListener(this::onClick);
        tvRecord.setOnClickListener(this::onClick);
        tvSet.setOnClickListener(this::onClick);
        // The camera opens only once the surface exists, through surfaceCreated.
        svCamera.getHolder().addCallback(this);

        tvText.setText(content);
        // 0 表示未设置，保留布局默认值
        if (SPUtils.getSharedIntData(this, "VideoTextColor") != 0) {
            tvText.setTextColor(SPUtils.getSharedIntData(this, "VideoTextColor"));
        }
        if (SPUtils.getSharedIntData(this, "VideoBgColor") != 0) {
            llContainer.setBackgroundColor(SPUtils.getSharedIntData(this, "VideoBgColor"));
        }
        if (SPUtils.getSharedFloatData(this, "VideoTextSize") != 0) {
            tvText.setTextSize(SPUtils.getSharedFloatData(this, "VideoTextSize"));
        }
        if (SPUtils.getSharedFloatData(this, "VideoTextTransparent") != 0) {
            // Uses the same formula as the broadcast handler, so the overlay looks the same after
            // a restart.
            llContainer.setAlpha((100 - SPUtils.getSharedFloatData(this, "VideoTextTransparent")) / 100);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSwitch:
                // Switching is ignored during a take, because the recorder holds the unlocked
                // camera.
                if (!isRecording) {
                    isFront = !isFront;
                    // The current camera is released before the other is opened, since openCamera
                    // assigns a fresh Camera to the same field.
                    releaseCamera();
                    openCamera();
                }
                break;
            case R.id.tvSize:
                if (sizeBottomDialog == null) {
                    sizeBottomDialog = new SizeBottomDialog(this);
                    // setFrame receives the frame type chosen in the dialog.
                    sizeBottomDialog.setClicklistener(this::setFrame);
                }
                sizeBottomDialog.show(getSupportFragmentManager());
                break;
            case R.id.tvSet:
                // A new settings dialog is built on every tap.
                new PromptShotsetBottomDialog(this).show(getSupportFragmentManager());
                break;
            case R.id.tvRecord:
                if (isRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
                break;
        }
    }

    /**
     * 画幅：1 全屏，2 9:16，3 3:4，4 1:1；预览按屏幕宽度取高
     */
    private void setFrame(int type) {
        // Heights come from the screen width. On a 1080 px screen, type 2 gives 1080 * 16 / 9 =
        // 1920, type 3 gives 1440 and type 4 gives 1080; type 1 fills the parent, and any other
        // type falls through to the square case.
        int width = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) svCamera.getLayoutParams();
        params.width = type == 1 ? FrameLayout.LayoutParams.MATCH_PARENT : width;
        params.height = type == 1 ? FrameLayout.LayoutParams.MATCH_PARENT
                : type == 2 ? width * 16 / 9 : type == 3 ? width * 4 / 3 : width;
        svCamera.setLayoutParams(params);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * The recording is stopped first, because the recorder uses both this surface and the camera;
     * then the camera is released.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (isRecording) {
            stopRecord();
        }
        releaseCamera();
    }

    /**
     * 打开前置（或后置）摄像头并开始预览
     */
    private void openCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The first camera becomes the fallback, and each later camera whose facing matches
            // isFront replaces it. With camera 0 facing back, camera 1 facing front and isFront
            // true, id 1 is chosen; with no match, id 0 is kept. With no cameras the id stays -1,
            // the lookup throws and the error is caught.
            cameraId = -1;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == isFront || cameraId == -1) {
                    cameraId = i;
                }
            }
            Camera.getCameraInfo(cameraId, info);
            // Reset to the lens actually opened, so the mirroring and the cid extra match the real
            // camera.
            isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            camera = Camera.open(cameraId);
            // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // A front lens is mirrored, so its orientation is added to degrees and then negated,
            // while a back lens subtracts degrees. A front sensor at 270 with rotation 0 gives
            // (360 - 270) % 360 = 90; a back sensor at 90 with rotation 0 gives 90.
            camera.setDisplayOrientation(isFront ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360);
            camera.setPreviewDisplay(svCamera.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes repeated calls harmless; resetting the field tells startRecord that no
     * camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 开始录制，同时开始滚动台本
     */
    private void startRecord() {
        // Nothing can be recorded until openCamera has succeeded.
        if (camera == null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            // The file is named by the current time in milliseconds inside the app's external
            // Movies directory, so each take gets a new file.
            videoPath = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4").getPath();
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // As MediaRecorder requires, the sources are set before the profile, and prepare comes
            // before start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // QUALITY_HIGH picks the highest profile this camera id supports.
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
            // Unlike the preview, the front-lens hint is not negated: a front sensor at 270 with
            // rotation 0 gives 270, and a back sensor at 90 gives 90.
            mediaRecorder.setOrientationHint(isFront ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setPreviewDisplay(svCamera.getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return;
        }
        isRecording = true;
        tvRecord.setText("停止");
        tvRecord.setBackgroundResource(R.mipmap.stop);
        // AI mode is fixed for the whole take from the saved IsChecked flag.
        isChecked = SPUtils.getSharedBooleanData(this, "IsChecked");
        // Scrolling starts at once, on the main thread.
        mHandler.post(ScrollRunnable);
    }

    /**
     * 停止录制并打开预览；前置摄像头录的画面需要镜像（cid=1）
     */
    private void stopRecord() {
        // The flag and pending scroll ticks are cleared first, so no tick runs after the recorder
        // stops.
        isRecording = false;
        mHandler.removeCallbacks(ScrollRunnable);
        // A recognition session exists only if AI mode started one; its request id ends that
        // session.
        if (aaiClient != null && audioRecognizeRequest != null) {
            aaiClient.stopAudioRecognize(audioRecognizeRequest.getRequestId());
        }
        tvRecord.setText("录制");
        tvRecord.setBackgroundResource(R.mipmap.start);
        boolean saved = true;
        try {
            // stop throws RuntimeException when no valid data was recorded; in that case the file
            // is deleted and no preview opens.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间过短，没有有效数据
            saved = false;
            new File(videoPath).delete();
        }
        releaseRecorder();
        if (saved) {
            Intent intent = new Intent(this, PreviewVedioActivity.class);
            intent.putExtra("path", videoPath);
            // 1 means the take came from the front lens, 0 means the back lens.
            intent.putExtra("cid", isFront ? 1 : 0);
            startActivity(intent);
        }
    }

    /**
     * The null checks allow this to run after a failed start; locking hands the camera back to
     * this Camera object for the preview and the next take.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are removed so the runnable never touches views after destroy, and the
        // receiver registered in initView is unregistered.
        super.onDestroy();
        mHandler.removeCallbacks(ScrollRunnable);
        localBroadcastManager.unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Recognised text keyed by slice index. LinkedHashMap keeps first-insertion order, and a
     * repeated index replaces its earlier text, so the joined result grows instead of repeating.
     */
    LinkedHashMap<String, String> resMap = new LinkedHashMap<>();
    private AAIClient aaiClient;
    private AudioRecognizeRequest audioRecognizeRequest;

    int appid = 0;
    int projectid = 0;
    String secretId = "YOUR_SECRET_ID";

    /**
     * AI 提词：按已识别文字占台本的比例滚动
     */
    private void speechRecognition() {
        // Builds a client and a request that reads PCM audio from the microphone, then starts
        // recognition on a separate thread; one listener receives the result, state and timeout
        // events.
        try {
            aaiClient = new AAIClient(this, appid, projectid, secretId, new LocalCredentialProvider("YOUR_SECRET_KEY"));
            audioRecognizeRequest = new AudioRecognizeRequest.Builder().pcmAudioDataSource(new AudioRecordDataSource()).build();
            SpeechListener listener = new SpeechListener();
            // Silence detection is on; the timeout and callback intervals are given in
            // milliseconds.
            AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder().setSilentDetectTimeOut(true)
                    .audioFlowSilenceTimeOut(5000)
                    .minAudioFlowSilenceTime(2000)
                    .minVolumeCallbackTime(80)
                    .build();
            // Locals are captured so the thread uses this call's client and request even if the
            // fields are replaced later.
            AAIClient client = aaiClient;
            AudioRecognizeRequest request = audioRecognizeRequest;
            // Recognition is started on a new thread, off the main thread.
            new Thread(() -> client.startAudioRecognize(request, listener, listener, listener, configuration)).start();
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    private class SpeechListener implements AudioRecognizeResultListener, AudioRecognizeStateListener, AudioRecognizeTimeoutListener {
        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int index) {
            // Each slice updates the entry for its index, then all entries are joined into the
            // text recognised so far.
            resMap.put(String.valueOf(index), result.getText());
            StringBuilder text = new StringBuilder();
            for (String slice : resMap.values()) {
                text.append(slice);
            }
            // The scroll target is the text height times the fraction of the script spoken, plus
            // 50 px: a 2000 px text with 100 of its 400 characters spoken gives 2000 * 100 / 400 +
            // 50 = 550. The scroll is posted to mHandler so it runs on the main thread.
            mHandler.post(() -> scrollView.scrollTo(0, tvText.getMeasuredHeight() * text.length() / content.length() + 50));
        }

        /**
         * The remaining callbacks are required by the three listener interfaces and do nothing.
         */
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int index) {
        }

        @Override
        public void onSuccess(AudioRecognizeRequest request, String result) {
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException) {
        }

        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
        }

        @Override
        public void onVoiceFlowStart(AudioRecognizeRequest request, int voiceId) {
        }

        @Override
        public void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int voiceId) {
        }

        @Override
        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int voiceId) {
        }

        @Override
        public void onVoiceFlowFinish(AudioRecognizeRequest request, int voiceId) {
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
        }

        @Override
        public void onNextAudioData(short[] audioData, int length) {
        }

        @Override
        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {
        }

        @Override
        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {
        }
    }
}

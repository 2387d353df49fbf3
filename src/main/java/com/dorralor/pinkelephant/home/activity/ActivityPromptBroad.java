/*
 * Shows a teleprompter screen: the text passed to actionStart fills a scrolling TextView, styled
 * from saved preferences. Pressing start runs a three-second countdown on a background thread, and
 * MyHandler shows it on the main thread and then posts ScrollRunnable to mHandler. In the default
 * mode the runnable scrolls a few pixels every 100 ms until the end. When the "IsChecked"
 * preference is set, it starts speech recognition instead, and the screen scrolls in proportion to
 * how much recognized text has arrived. A local broadcast receiver applies and saves style changes
 * while the screen is open, and onDestroy cancels scrolling, unregisters it and stops recognition.
 */
package com.dorralor.pinkelephant.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.AbsCredentialProvider;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.listener.AudioRecognizeTimeoutListener;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.tencent.aai.model.type.AudioRecognizeConfiguration;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.PromptBroadsetBottomDialog;
import com.dorralor.pinkelephant.widget.Rotate3dAnimation1;
import com.dorralor.pinkelephant.widget.Rotate3dAnimation2;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 提词牌
 **/
public class ActivityPromptBroad extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack, ivSet;
    private LinearLayout llContainer;
    private RelativeLayout reverse_layout;
    private ImageView ivMirror, ivStartPlay, ivRestart;
    private TextView tvCountDown, tvText;
    private ScrollView scrollView;
    private String content;
    /**
     * Screen width in pixels, captured in initView; both padding formulas derive the text's side
     * padding from it.
     */
    private int width = 0;
    private int height = 0;
    private Boolean isMirror = false;
    private MyHandler myHandler = null;
    /**
     * Read once in initView from "IsChecked" and used only by ScrollRunnable to pick a branch;
     * onClick rereads the preference itself instead.
     */
    private boolean isChecked = false;
    private boolean isSpeech = false;
    /**
     * Main-looper handler; recognition callbacks arrive off the UI thread and post their scrolling
     * through it.
     */
    private Handler handler;

    /**
     * Senders must use exactly this action, with an int "action" extra choosing the setting and a
     * string "value" extra holding it.
     */
    public 	static String LOCAL_BROADCAST = "com.dorralor.pinkelephant.home.activity.ActivityPromptBroad";
    public static LocalBroadcastManager localBroadcastManager;
    private MyBroadcastReceiver myBroadcastReceiver;
    private IntentFilter filter;

    /**
     * 用于接收从activity发送的广播
     */
    public void registerMessageReceiver() {
        //实例化广播监听
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Called from initView; onDestroy unregisters this same receiver from the static manager.
        myBroadcastReceiver = new MyBroadcastReceiver();
        filter = new IntentFilter();
        //广播注册的优先级,数值为 -1000~1000之间,这里需要保证该类会优先收到,因此设置1000
        filter.setPriority(1000);
        filter.addAction(LOCAL_BROADCAST);
        localBroadcastManager.registerReceiver(myBroadcastReceiver,filter);
    }

    /**
     * Each case applies a change to the visible views and saves it under the key initView reads,
     * so the setting is restored the next time the screen opens.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (LOCAL_BROADCAST.equals(intent.getAction())){
                    // A missing "action" extra falls back to 1, transparency; codes other than 1
                    // to 4 do nothing.
                    switch (intent.getIntExtra("action", 1)) {
                        case 1:
                            // The value is a transparency percentage, e.g. 30 gives alpha (100 -
                            // 30) / 100 = 0.7.
                            float transparent = Float.parseFloat(intent.getStringExtra("value"));
                            llContainer.setAlpha((100 - transparent) / 100);
                            SPUtils.setSharedFloatData(ActivityPromptBroad.this,"BoardBgTransParent",transparent);
                            break;
                        case 2:
                            // A value of "0" targets the text colour and anything else the
                            // background; a missing "color" extra yields 0.
                            if (intent.getStringExtra("value").equals("0")) {
                                tvText.setTextColor(intent.getIntExtra("color", 0x00000000));
                                SPUtils.setSharedIntData(ActivityPromptBroad.this,"BoardTextColor",intent.getIntExtra("color", 0x00000000));
                            } else {
                                llContainer.setBackgroundColor(intent.getIntExtra("color", 0x00000000));
                                SPUtils.setSharedIntData(ActivityPromptBroad.this,"BoardBgColor",intent.getIntExtra("color", 0x00000000));
                            }
                            break;

                        case 3:
                            float textSize = Float.parseFloat(intent.getStringExtra("value"));
                            tvText.setTextSize(textSize);
                            SPUtils.setSharedFloatData(ActivityPromptBroad.this,"BoardTextSize",textSize);
                            break;

                        case 4:
                            int textMar = Integer.parseInt(intent.getStringExtra("value"));
                            // Worked example: width 1080 and margin 40 give 1080 * 40 / 100 = 432,
                            // / 2 = 216, - 100 = 116 px on each side; integer division truncates
                            // at every step. initView uses the same formula.
                            tvText.setPadding(width * textMar / 100 / 2 - 100, 0, width * textMar / 100 / 2 - 100, 0);
                            SPUtils.setSharedIntData(ActivityPromptBroad.this,"BoardTextMargin",textMar);
                            break;
                    }
                }
            } catch (Exception e) {
                // Every case parses its value before touching a view, so a missing or unparsable
                // value is only logged, leaving the screen and the saved settings unchanged.
                e.printStackTrace();
            }
        }
    }

    /**
     * The "content" extra is read back in initView and becomes the prompt text.
     */
    public static void actionStart(Context context, String content) {
        Intent intent = new Intent(context, ActivityPromptBroad.class);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }


    /**
     * mostHeight is the largest scroll offset; when it is zero or negative the text already fits,
     * nothing scrolls and the runnable is not posted again.
     */
    private Runnable ScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int mostHeight = tvText.getMeasuredHeight() - scrollView.getHeight();
            if (mostHeight > 0) {
                if (!isChecked){
                    // Step is AiSpeed / 10 pixels per 100 ms tick; initView stores 30, so 3 px per
                    // tick, about 30 px a second. The value is reread on every tick.
                    scrollView.scrollBy(0, SPUtils.getSharedIntData(ActivityPromptBroad.this,"AiSpeed")/10);
                    // Reaching mostHeight ends the loop simply because nothing reposts the
                    // runnable; otherwise it reschedules itself on mHandler, where removeCallbacks
                    // in onClick and onDestroy can cancel it.
                    if (scrollView.getScrollY() == mostHeight) {
                        Thread.currentThread().interrupt();
                    } else {
                        mHandler.postDelayed(this, 100);
                    }
                }else{
                    // In speech mode the runnable is not reposted; from here the recognition
                    // callbacks move the text.
                    speechRecognition(mostHeight);

                }
            }
        }
    };
    Rect rect = new Rect();
    Paint paint = new Paint();

    /**
     * Sends what=0 with arg1 3, 2, 1 one second apart, then what=17 about three seconds after
     * starting. An interrupted sleep is logged and the count goes on.
     */
    private void startCountTime() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 3; i > 0; i--) {
                    Message msg = myHandler.obtainMessage();
                    msg.arg1 = i;
                    msg.what = 0;
                    myHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = myHandler.obtainMessage();
                msg.what = 17;
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Created during construction on the main thread, so ScrollRunnable always runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler();


    @Override
    protected int getTitleBarType() {
        return -1;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_prompt_board;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(false);
    }

    @Override
    protected void initView() {
        content = getIntent().getStringExtra("content");

        // Width must be known before the saved margin is applied below, since the padding is
        // computed from it.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();  //屏幕宽度
        height = display.getHeight(); //屏幕高度
        registerMessageReceiver();
        llContainer = findViewById(R.id.llContainer);
        scrollView = findViewById(R.id.scrollView);
        reverse_layout = findViewById(R.id.reverse_layout);
        ivStartPlay = findViewById(R.id.ivStartPlay);
        ivMirror = findViewById(R.id.ivMirror);
        tvCountDown = findViewById(R.id.tvCountDown);
        ivBack = findViewById(R.id.ivBack);
        tvText = findViewById(R.id.tvText);
        ivRestart = findViewById(R.id.ivRestart);
        ivSet = findViewById(R.id.ivSet);

        ivBack.setOnClickListener(this::onClick);
        ivSet.setOnClickListener(this::onClick);
        ivMirror.setOnClickListener(this::onClick);
        ivStartPlay.setOnClickListener(this::onClick);
        tvText.setOnClickListener(this::onClick);
        ivRestart.setOnClickListener(this::onClick);

        tvText.setText(content);
        // Saved styles are applied only when non-zero, so 0 counts as unset and the layout's
        // defaults remain; a saved colour or transparency of 0 is therefore never reapplied.
        if (SPUtils.getSharedIntData(this,"BoardTextColor")!=0){
            tvText.setTextColor(SPUtils.getSharedIntData(this,"BoardTextColor"));
        }
        if (SPUtils.getSharedIntData(this,"BoardBgColor")!=0){
            llContainer.setBackgroundColor(SPUtils.getSharedIntData(this,"BoardBgColor"));
        }
        if (SPUtils.getSharedFloatData(this,"BoardTextSize")!=0){
            tvText.setTextSize(SPUtils.getSharedFloatData(this,"BoardTextSize"));
        }
        if (SPUtils.getSharedFloatData(this,"BoardBgTransParent")!=0){
            llContainer.setAlpha((100 - SPUtils.getSharedFloatData(this,"BoardBgTransParent")) / 100);
        }
        if (SPUtils.getSharedIntData(this,"BoardTextMargin")!=0){
            tvText.setPadding(width * SPUtils.getSharedIntData(this,"BoardTextMargin")  / 100 / 2 - 100, 0, width * SPUtils.getSharedIntData(this,"BoardTextMargin")  / 100 / 2 - 100, 0);
        }
        // Resets the speed to 30 each time the screen opens, overwriting any earlier value.
        SPUtils.setSharedIntData(this,"AiSpeed",30);
        isChecked = SPUtils.getSharedBooleanData(this, "IsChecked");
        handler = new Handler(getMainLooper());

        tvText.setMovementMethod(new ScrollingMovementMethod());
        // Built on the main thread, so countdown messages from the worker thread are handled
        // there.
        myHandler = new MyHandler(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivSet:
                // Opening settings shows the start button; only in speech mode is the pending
                // scroll removed, so in the default mode scrolling continues behind the dialog.
                new PromptBroadsetBottomDialog(this).show(getSupportFragmentManager());
                ivStartPlay.setVisibility(View.VISIBLE);
                if (SPUtils.getSharedBooleanData(this, "IsChecked")) {
                    mHandler.removeCallbacks(ScrollRunnable);
                }
                break;
            case R.id.ivMirror:
                Animation rotateAnimation;
                if (!isMirror) {
                    // Both animations pivot on the layout's centre; fillAfter keeps the final
                    // frame, so the mirrored state persists after the animation ends. isMirror
                    // picks the opposite animation on the next tap.
                    rotateAnimation = new Rotate3dAnimation1(reverse_layout.getWidth() / 2, reverse_layout.getHeight() / 2);
                    rotateAnimation.setFillAfter(true);
                    reverse_layout.startAnimation(rotateAnimation);
                } else {
                    rotateAnimation = new Rotate3dAnimation2(reverse_layout.getWidth() / 2, reverse_layout.getHeight() / 2);
                    rotateAnimation.setFillAfter(true);
                    reverse_layout.startAnimation(rotateAnimation);
                }
                isMirror = !isMirror;
                break;
            case R.id.ivStartPlay:
                // Hiding the button during the countdown prevents a second countdown from this
                // button until another action shows it again.
                tvCountDown.setVisibility(View.VISIBLE);
                ivStartPlay.setVisibility(View.GONE);
                startCountTime();

                break;
            case R.id.tvText:
                // Tapping the text pauses scrolling but keeps the position, so a new countdown
                // resumes from there.
                mHandler.removeCallbacks(ScrollRunnable);
                ivStartPlay.setVisibility(View.VISIBLE);
                break;

            case R.id.ivRestart:
                // Jumps to the top; outside speech mode the runnable is not removed, so automatic
                // scrolling continues from the top.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                ivStartPlay.setVisibility(View.VISIBLE);
                if (SPUtils.getSharedBooleanData(this, "IsChecked")) {
                    mHandler.removeCallbacks(ScrollRunnable);
                }
                break;
        }
    }

    /**
     * Handles the countdown messages. Message 0 shows arg1, and message 17 hides the countdown and
     * starts ScrollRunnable. Messages are ignored once the weak reference is cleared or the
     * activity is finishing.
     */
    private class MyHandler extends Handler {
        WeakReference<ActivityPromptBroad> wr;

        /**
         * The no-argument constructor binds to the looper of the calling thread, here the main
         * thread via initView.
         */
        public MyHandler(ActivityPromptBroad activity) {
            super();
            wr = new WeakReference<ActivityPromptBroad>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityPromptBroad activity = wr.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 0:
                        tvCountDown.setText(msg.arg1 + "");
                        break;
                    case 17:
                        tvCountDown.setVisibility(View.GONE);
                            // Posted to mHandler so the same removeCallbacks calls in onClick can
                            // stop it; one still queued is removed first, so only one runs.
                            mHandler.removeCallbacks(ScrollRunnable);
                            mHandler.post(ScrollRunnable);
                        break;
                }
            }
        }

    }




    /**
     * Recognized slice texts keyed by slice index; insertion order is kept, so buildMessage joins
     * slices in the order first seen.
     */
    LinkedHashMap<String, String> resMap = new LinkedHashMap<>();
    private AAIClient aaiClient;
    private AudioRecognizeRequest audioRecognizeRequest;

    int appid = 0;
    int projectid = 0;
    String secretId = "YOUR_SECRET_ID";
    AbsCredentialProvider credentialProvider = new LocalCredentialProvider("YOUR_SECRET_KEY");
    /**
     * mostHeight comes from ScrollRunnable and is the offset the callbacks compare against after
     * each scroll.
     */
    private void speechRecognition(int mostHeight) {
        try {
            // A new client and request are built on every call. This method runs each time
            // ScrollRunnable fires in speech mode; the previous recognition is stopped and its
            // text dropped first.
            stopSpeech();
            resMap.clear();
            aaiClient = new AAIClient(this, appid, projectid, secretId, credentialProvider);
            // The request reads PCM audio through an AudioRecordDataSource.
            audioRecognizeRequest = new AudioRecognizeRequest.Builder().pcmAudioDataSource(new AudioRecordDataSource()).build();

            AudioRecognizeResultListener audioRecognizeResultListener =
                    new AudioRecognizeResultListener() {
                        @Override
                        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, final int index) {
                            result.getText();
                            // Entries are keyed by slice index. A repeated index replaces that
                            // slice's text in its first position instead of adding a line. resMap
                            // is cleared when a run starts, so only this run's text counts.
                            resMap.put(String.valueOf(index), result.getText());
                            final String msg = buildMessage(resMap);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls in proportion to recognized length over prompt
                                    // length: text height 3000, content 600 chars and msg 120
                                    // chars give 3000 * 120 / 600 = 600, plus 50 = 650. msg also
                                    // counts the two line-break characters added per slice.
                                    int spaceHeight = (tvText.getMeasuredHeight() * msg.length()) / content.length();
                                    scrollView.scrollTo(0, (tvText.getMeasuredHeight() * msg.length()) / content.length() + 50);
                                    if (scrollView.getScrollY() == mostHeight) {
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            });
                            Log.i("result----", "==============" + msg);
                        }

                        @Override
                        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int index) {
                            Log.i("onSegmentSuccess----", "==============");
                        }

                        @Override
                        public void onSuccess(AudioRecognizeRequest request, String result) {
                            Log.i("Success----", "==============" + result);
                        }

                        @Override
                        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException) {
                            // Failures are only logged; the text stays where it is and nothing
                            // restarts recognition.
                            Log.i("Failure----", "==============");
                        }
                    };

            // 设置音频流式状态回调
            AudioRecognizeStateListener audioRecognizeStateListener =
                    new AudioRecognizeStateListener() {
                        @Override
                        public void onStartRecord(AudioRecognizeRequest request) {

                        }

                        @Override
                        public void onStopRecord(AudioRecognizeRequest request) {

                        }

                        @Override
                        public void onVoiceFlowStart(AudioRecognizeRequest request, int errorCode) {

                        }

                        @Override
                        public void onVoiceFlowFinish(AudioRecognizeRequest request, int errorCode) {

                        }

                        @Override
                        public void onVoiceFlowStartRecognize(AudioRecognizeRequest request, int errorCode) {

                        }

                        @Override
                        public void onVoiceFlowFinishRecognize(AudioRecognizeRequest request, int errorCode) {

                        }

                        @Override
                        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {

                        }

                        @Override
                        public void onNextAudioData(short[] data, int curentPsotion) {
                            Log.i("----", "==============");
                        }
                    };

            // 设置静音检测回调及超时设置
            AudioRecognizeTimeoutListener audioRecognizeTimeoutListener =
                    new AudioRecognizeTimeoutListener() {
                        @Override
                        public void onFirstVoiceFlowTimeout(AudioRecognizeRequest request) {
                            Log.i("----", "==============");
                        }

                        @Override
                        public void onNextVoiceFlowTimeout(AudioRecognizeRequest request) {
                            Log.i("----", "==============");
                        }
                    };

            // 设置音频流式配置
            AudioRecognizeConfiguration audioRecognizeConfiguration =
                    new AudioRecognizeConfiguration.Builder().setSilentDetectTimeOut(true)
                            .audioFlowSilenceTimeOut(5000)
                            .minAudioFlowSilenceTime(2000)
                            .minVolumeCallbackTime(80)
                            .build();
            // Recognition starts on its own thread so the call does not block the UI; the null
            // check reads the field when that thread runs.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (aaiClient != null) {
                        aaiClient.startAudioRecognize(audioRecognizeRequest,
                                audioRecognizeResultListener, audioRecognizeStateListener,
                                audioRecognizeTimeoutListener, audioRecognizeConfiguration);
                    }
                }
            });
            thread.start();

        } catch (ClientException e) {
            e.printStackTrace();
        }
    }

    private void stopSpeech() {
        // Before any recognition has started both fields are null and this does nothing; otherwise
        // it stops the most recent request by its id.
        if (aaiClient != null && audioRecognizeRequest != null) {
            aaiClient.stopAudioRecognize(audioRecognizeRequest.getRequestId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable first stops any further scrolling of views that are being
        // torn down; then the receiver is unregistered and recognition stopped.
        mHandler.removeCallbacks(ScrollRunnable);
        localBroadcastManager.unregisterReceiver(myBroadcastReceiver);
        stopSpeech();
    }

    private String buildMessage(Map<String, String> map) {
        StringBuffer text = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            // Every value, including the last, gets a trailing CRLF: {"0":"hello","1":"world"}
            // becomes "hello\r\nworld\r\n", and an empty map gives an empty string.
            String newLine = entry.getValue() + "\r\n";
            text.append(newLine);
        }

        return text.toString();
    }
}

/*
 * Lets the user write a script's title and body, either as a new text or prefilled from an item
 * passed at launch, with optional speech input for the body through the Tencent AAI SDK. The
 * launch mode set by an actionStart overload is read in initView. It decides both the prefill and,
 * on save, whether the text is posted as new or as an update by id. A reply with code 200 and
 * success true closes the screen. The mic icon toggles recognition: checkPermission gates
 * speechRecognition, which starts the SDK on a worker thread, gathers slice texts in resMap and
 * posts the joined result to etContent through the main-looper handler. Both back paths open a
 * dialog that offers to save first or to leave.
 */
package com.dorralor.pinkelephant.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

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
import com.dorralor.pinkelephant.assistant.model.SelectedTextsDetialModel;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.home.model.MyTextModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.BackBottomDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and the launch fields are set up in initView, so the click, key and save handlers depend
 * on it having run before they are used.
 */
public class ActivityAddNewText extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

    private ImageView _barBack;
    private ImageView ivVoice; //语音输入,默认隐藏
    private TextView tvVoiceInput;  //语音输入
    private EditText etTitle;   //输入标题
    private EditText etContent;   //输入正文
    private TextView tvPreserve;  //保存

    /**
     * Launch mode: 1 is a new text, 2 edits a MyTextModel item and 3 edits a
     * SelectedTextsDetialModel text. On save, 1 adds and every other value updates.
     */
    private int from = 1;   // 1:新建台本

    private MyTextModel.ResultBean resultBean;

    /**
     * Server id of the text being edited, copied from whichever bean the mode carries; it stays
     * null in mode 1, where addNewText sends an empty id instead.
     */
    private String id;

    private SelectedTextsDetialModel.ResultBean.TextsBean result;

    /**
     * Request code for the permission prompt, checked again in onRequestPermissionsResult so that
     * answers to other requests are ignored.
     */
    private static final int REQUEST_CODE = 101;

    /**
     * Starts the screen without a prefill bean, which suits mode 1 only, since modes 2 and 3 read
     * a "result" extra that this overload does not add.
     */
    public static void actionStart(Context context, int type) {
        Intent intent = new Intent(context, ActivityAddNewText.class);
        intent.putExtra("from", type);
        context.startActivity(intent);
    }

    /**
     * Mode 2 launcher: the bean travels as a Serializable extra under "result" and is cast back to
     * MyTextModel.ResultBean in initView, so the type must agree with the from value.
     */
    public static void actionStart(Context context, MyTextModel.ResultBean result,int type) {
        Intent intent = new Intent(context, ActivityAddNewText.class);
        intent.putExtra("result", result);
        intent.putExtra("from", type);
        context.startActivity(intent);
    }

    /**
     * Mode 3 launcher, using the same "result" key as mode 2; initView tells the two apart only by
     * the from value, so a bean whose type disagrees with it fails at the cast.
     */
    public static void actionStart(Context context, SelectedTextsDetialModel.ResultBean.TextsBean result,int type) {
        Intent intent = new Intent(context, ActivityAddNewText.class);
        intent.putExtra("result", result);
        intent.putExtra("from", type);
        context.startActivity(intent);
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
        setTitleText("新建台本");

        // A missing extra defaults to 1, the new-text mode.
        from = getIntent().getIntExtra("from", 1);
        // Modes 2 and 3 each need the "result" extra of their own type and copy its id for the
        // update request.
        if (from == 2) {
            resultBean = (MyTextModel.ResultBean) getIntent().getSerializableExtra("result");
            id = resultBean.getId();
        }
        if (from == 3) {
            result = (SelectedTextsDetialModel.ResultBean.TextsBean) getIntent().getSerializableExtra("result");
            id = result.getId();
        }

        // Created before any recognition can start, because slice callbacks post their view
        // updates through it.
        handler = new Handler( getMainLooper()) ;

        _barBack = (ImageView) findViewById(R.id._barBack);
        ivVoice = (ImageView) findViewById(R.id.ivVoice);
        tvVoiceInput = (TextView) findViewById(R.id.tvVoiceInput);
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        tvPreserve = findViewById(R.id.tvPreserve);

        _barBack.setOnClickListener(this::onClick);
        tvVoiceInput.setOnClickListener(this::onClick);
        ivVoice.setOnClickListener(this::onClick);
        tvPreserve.setOnClickListener(this::onClick);

        // Only non-empty values are copied, so a blank title or body in the bean leaves that field
        // as the layout gives it.
        if (from == 2) {
            if (EmptyUtils.isNotEmpty(resultBean.getTitle())) {
                etTitle.setText(resultBean.getTitle());
            }
            if (EmptyUtils.isNotEmpty(resultBean.getContent())) {
                etContent.setText(resultBean.getContent());
            }
        }

        if (from == 3) {
            if (EmptyUtils.isNotEmpty(result.getTitle())) {
                etTitle.setText(result.getTitle());
            }
            if (EmptyUtils.isNotEmpty(result.getContent())) {
                etContent.setText(result.getContent());
            }
        }

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_addnewtext;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id._barBack:
                // A new dialog is built on each tap of the title-bar back button.
                BackBottomDialog backBottomDialog = new BackBottomDialog();
                // saveAndExit saves as the save button does (the screen closes once the server
                // accepts it), and exit closes without saving.
                backBottomDialog.setClicklistener(new BackBottomDialog.ClickListenerInterface() {

                    @Override
                    public void saveAndExit() {
                        onClick(tvPreserve);
                    }

                    @Override
                    public void exit() {
                        finish();
                    }
                });
                backBottomDialog.show(getSupportFragmentManager());
                break;
            case R.id.tvVoiceInput:
                // The text label only reveals the mic icon; recognition starts and stops from taps
                // on the icon itself.
                ivVoice.setVisibility(View.VISIBLE);
                break;
            case R.id.ivVoice:
                // isSpeech flips after the branch on every tap, so taps alternate between start
                // and stop.
                if (isSpeech) {
                    stopSpeech();
                    ToastUtil.showMsg(getContext(), "停止语音输入", Toast.LENGTH_LONG);
                } else {
                    checkPermission();
                    ToastUtil.showMsg(getContext(), "开始语音输入", Toast.LENGTH_LONG);
                }
                isSpeech = !isSpeech;
                break;
            case R.id.tvPreserve:
                // Mode 1 creates the text; any other mode updates the item by id.
                if (from == 1) {
                    addNewText();
                } else {
                    preserveText();
                }
                break;
        }
    }

    /**
     * True while the click handler treats recognition as running; only the mic click handler
     * changes it.
     */
    private boolean isSpeech = false;
    private AAIClient aaiClient;
    private AudioRecognizeRequest audioRecognizeRequest;
    int appid = 0; //自己的腾讯云appid
    int projectid = 0;
    String secretId = "YOUR_SECRET_ID";//自己的腾讯云SecretId
    AbsCredentialProvider credentialProvider = new LocalCredentialProvider("YOUR_SECRET_KEY");//自己的腾讯云SecretKey
    /**
     * Bound to the main looper in initView, so runnables posted from recognition callbacks touch
     * the views on the UI thread.
     */
    private Handler handler;

    private void stopSpeech() {
        // 识别尚未启动(如权限被拒绝)时没有可停止的请求
        if (audioRecognizeRequest == null) {
            return;
        }
       // The request id is read on the calling thread before the worker starts.
       final int requestId = audioRecognizeRequest.getRequestId();

        // The stop call runs off the main thread, and aaiClient is read when the worker runs, so
        // it uses the client that the latest start installed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (aaiClient != null) {
                    aaiClient.stopAudioRecognize(requestId);
                }
            }
        }).start();
    }

    private void checkPermission() {
        try {
            // Below API 23 the permissions are granted at install, so recognition starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readPhoneState = PermissionChecker.checkSelfPermission(this,"android.permission.READ_PHONE_STATE");
                int recordAudio = PermissionChecker.checkSelfPermission(this,"android.permission.RECORD_AUDIO");
                int writeSettings = PermissionChecker.checkSelfPermission(this,"android.permission.WRITE_SETTINGS");
                int writeStorage = PermissionChecker.checkSelfPermission(this,"android.permission.WRITE_EXTERNAL_STORAGE");
                int mountFilesystems = PermissionChecker.checkSelfPermission(this,"android.permission.MOUNT_UNMOUNT_FILESYSTEMS");
                // All five permissions must be held, or they are all
                // requested and the answer arrives in onRequestPermissionsResult.
                if(readPhoneState == PermissionChecker.PERMISSION_GRANTED && recordAudio == PermissionChecker.PERMISSION_GRANTED && writeSettings == PermissionChecker.PERMISSION_GRANTED && writeStorage == PermissionChecker.PERMISSION_GRANTED && mountFilesystems == PermissionChecker.PERMISSION_GRANTED) {
                    speechRecognition();//启动腾讯云语音识别sdk
                } else {
                    // The five names are requested together under REQUEST_CODE, and the grant
                    // results come back in this order, which onRequestPermissionsResult relies on
                    // when it reads indexes 0 and 1.
                    ActivityCompat.requestPermissions(this,new String[]{"android.permission.READ_PHONE_STATE",
                            "android.permission.RECORD_AUDIO",
                            "android.permission.WRITE_SETTINGS",
                            "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS"}, REQUEST_CODE);
                }
            } else {
                speechRecognition();
            }
        }catch (Exception e) {
            // Any failure while checking permissions or starting recognition is only logged; the
            // user gets no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only the first two results, READ_PHONE_STATE and RECORD_AUDIO, are checked.
            // Recognition starts even if the later permissions were denied.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d("aaa", "onRequestPermissionsResult: 权限申请成功");
                // Logs each grant code in request order: 0 means granted and -1 denied.
                for (int i : grantResults) {
                    Log.d("aaa", "onRequestPermissionsResult: " + i);
                }
                speechRecognition();
            } else {
                // Also reached when grantResults has fewer than two entries, as when the prompt is
                // interrupted before the user answers.
                Toast.makeText(this,"您已拒绝申请权限",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Joins the slice texts in map order, each followed by CR LF: slices 0 to "hi" and 1 to
     * "there" give "hi\r\nthere\r\n", and an empty map gives an empty string.
     */
    private String buildMessage(Map<String, String> resMap) {
        StringBuffer results = new StringBuffer();
        for (Map.Entry<String, String> result : resMap.entrySet()) {
            results.append(result.getValue() + "\r\n");
        }
        return results.toString();
    }

    /**
     * Keyed by slice index. A repeated index replaces its text but keeps its position. The map is
     * cleared when a session starts, so it holds that session's slices only.
     */
    LinkedHashMap<String,String> resMap = new LinkedHashMap<>();

    private void speechRecognition() {
        try {
            // Each start builds a new client and request, replacing the ones that stopSpeech would
            // use. What the content field holds now stays in front of the recognized text.
            final String written = etContent.getText().toString();
            resMap.clear();
            aaiClient =new AAIClient(this,appid,projectid,secretId,credentialProvider);
            // The request takes its PCM audio from an AudioRecordDataSource.
            audioRecognizeRequest = new AudioRecognizeRequest.Builder()
                    .pcmAudioDataSource(new AudioRecordDataSource())

                    .build();
            AudioRecognizeResultListener audioRecognizeResultListener = new AudioRecognizeResultListener(){

                @Override
                public void onSliceSuccess(AudioRecognizeRequest audioRecognizeRequest, final AudioRecognizeResult audioRecognizeResult, final int i) {
                    final String voiceText = audioRecognizeResult.getText();
                    // Each result for slice i overwrites that slice's entry and the whole map is
                    // then joined again, so the field shows the latest text of every slice so far.
                    // With written "Note:" and slices 0 to "a" and 1 to "b", the field becomes
                    // "Note:a\r\nb\r\n", with no separator before the first slice.
                    resMap.put(String.valueOf(i),voiceText);
                    // The joined string is built on the callback thread and captured as a final
                    // value for the posted runnable.
                    final String voiceTextBuilder = buildMessage(resMap);

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // This replaces the whole content field, so text typed by hand
                            // during the session is lost on the next slice.
                            etContent.setText(written + voiceTextBuilder);
                        }
                    });
                    Log.i("onSliceSuccess----", "==============" + voiceTextBuilder);
                }

                // Segment, final and failure results are only logged; slice callbacks alone drive
                // the content field.
                @Override
                public void onSegmentSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
                    Log.i("----", "==============");
                }

                @Override
                public void onSuccess(AudioRecognizeRequest audioRecognizeRequest, String s) {
                    Log.i("----", "==============");
                }

                @Override
                public void onFailure(AudioRecognizeRequest audioRecognizeRequest, ClientException e, ServerException e1) {
                    Log.i("----", "==============");
                }
            };
            // Every state callback is empty or only logs, so recording progress and volume leave
            // the UI unchanged.
            AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
                @Override
                public void onStartRecord(AudioRecognizeRequest audioRecognizeRequest) {

                }

                @Override
                public void onVoiceFlowStartRecognize(AudioRecognizeRequest audioRecognizeRequest, int i) {

                }

                @Override
                public void onVoiceFlowStart(AudioRecognizeRequest audioRecognizeRequest, int i) {

                }

                @Override
                public void onVoiceFlowFinish(AudioRecognizeRequest audioRecognizeRequest, int i) {

                }

                @Override
                public void onVoiceFlowFinishRecognize(AudioRecognizeRequest audioRecognizeRequest, int i) {

                }

                @Override
                public void onNextAudioData(short[] shorts, int i) {
                    Log.i("----", "==============");
                }

                @Override
                public void onStopRecord(AudioRecognizeRequest audioRecognizeRequest) {

                }

                @Override
                public void onVoiceVolume(AudioRecognizeRequest audioRecognizeRequest, int i) {

                }

            };

            // Timeouts are only logged; isSpeech keeps whatever value the last tap gave it.
            AudioRecognizeTimeoutListener audioRecognizeTimeoutListener = new AudioRecognizeTimeoutListener() {
                @Override
                public void onFirstVoiceFlowTimeout(AudioRecognizeRequest audioRecognizeRequest) {
                    Log.i("----", "==============");
                }

                @Override
                public void onNextVoiceFlowTimeout(AudioRecognizeRequest audioRecognizeRequest) {
                    Log.i("----", "==============");
                }

            };

            // Silence detection is on, with the flow-silence timeout set to 5000, the minimum
            // flow-silence time to 2000 and the minimum volume-callback interval to 80, in the
            // units the SDK defines.
            final  AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
                    .setSilentDetectTimeOut(true).audioFlowSilenceTimeOut(5000)
                    .minAudioFlowSilenceTime(2000).minVolumeCallbackTime(80).build();

            // startAudioRecognize runs on a worker thread. It reads the aaiClient and
            // audioRecognizeRequest fields when it runs, while the listeners and configuration are
            // the locals built above.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (aaiClient != null) {
                        aaiClient.startAudioRecognize(audioRecognizeRequest,audioRecognizeResultListener,audioRecognizeStateListener,audioRecognizeTimeoutListener,audioRecognizeConfiguration);
                    }
                }
            }).start();
        } catch (ClientException e) {
            // A ClientException from building the client or request is only logged, and no
            // recognition starts.
            e.printStackTrace();
        }

    }

    /**
     * Checks the fields, then posts the text with an empty id and status 1 to the add endpoint;
     * HttpRequest passes the reply to the callback, and only a successful reply closes the screen.
     */
    private void addNewText() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        // Both fields must be non-empty as EmptyUtils judges them; otherwise a toast asks for both
        // and nothing is sent.
        if (EmptyUtils.isEmpty(title) || EmptyUtils.isEmpty(content)) {
            ToastUtil.showMsg(getContext(), "请完善台本标题和台本内容", Toast.LENGTH_LONG);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("id", "");
            jsonObject.put("status", 1);
            jsonObject.put("title", title);
        } catch (JSONException e) {
            // A JSONException here is only logged, and the post below still runs.
            e.printStackTrace();
        }

        new HttpRequest(this)
                .doPost("/jeecg-boot/api/text/addText", "", jsonObject,
                        new HttpStringCallBack() {
                            @Override
                            public void onSuccess(Object respString) {
                                String json = respString.toString();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // getInt, getBoolean and getString throw if a key is missing
                                    // or has the wrong type. That lands in the catch below, which
                                    // only logs, so the user sees no toast and the screen stays
                                    // open.
                                    int code = jsonObject.getInt("code");
                                    boolean success = jsonObject.getBoolean("success");
                                    String message = jsonObject.getString("message");
                                    // Both must hold: a reply with code 200 but success false
                                    // still shows the retry toast.
                                    if (code == 200 && success == true) {
                                        ToastUtil.showMsg(getContext(), message, Toast.LENGTH_LONG);
                                        finish();
                                    } else {
                                        ToastUtil.showMsg(getContext(), "添加失败,请重试", Toast.LENGTH_LONG);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // Failure as reported by HttpRequest; its code and message are not
                                // shown to the user.
                                ToastUtil.showMsg(getContext(), "添加失败", Toast.LENGTH_LONG);
                            }
                        });
    }

    /**
     * Follows the same flow as addNewText but sends the stored id to the update endpoint so that
     * the server can match the existing text; its toasts speak of editing.
     */
    private void preserveText() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        if (EmptyUtils.isEmpty(title) || EmptyUtils.isEmpty(content)) {
            ToastUtil.showMsg(getContext(), "请完善台本标题和台本内容", Toast.LENGTH_LONG);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            // The id taken from the launch bean in initView.
            jsonObject.put("id", id);
            jsonObject.put("status", 1);
            jsonObject.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpRequest(getContext())
                .doPost("/jeecg-boot/api/text/updateMyText", "", jsonObject,
                        new HttpStringCallBack() {
                            @Override
                            public void onSuccess(Object respString) {
                                String json = respString.toString();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int code = jsonObject.getInt("code");
                                    boolean success = jsonObject.getBoolean("success");
                                    String message = jsonObject.getString("message");
                                    // The same success rule as addNewText: the server's message is
                                    // shown and the screen closes.
                                    if (code == 200 && success == true) {
                                        ToastUtil.showMsg(getContext(), message, Toast.LENGTH_LONG);
                                        finish();
                                    } else {
                                        ToastUtil.showMsg(getContext(), "编辑失败，请重试", Toast.LENGTH_LONG);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                ToastUtil.showMsg(getContext(), "编辑失败，请重试", Toast.LENGTH_LONG);
                            }
                        });
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As with the title-bar back, saveAndExit saves as the save button does and
        // exit just closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new dialog is shown on every back-key press.
            BackBottomDialog backBottomDialog = new BackBottomDialog();
            backBottomDialog.setClicklistener(new BackBottomDialog.ClickListenerInterface() {

                @Override
                public void saveAndExit() {
                    onClick(tvPreserve);
                }

                @Override
                public void exit() {
                    finish();
                }
            });
            backBottomDialog.show(getSupportFragmentManager());
        }
        // super.onKeyDown is not called, for the back key or any other key, and false is returned,
        // so this method marks no key as handled.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returns false, so this listener consumes no touch event.
        return false;
    }
}

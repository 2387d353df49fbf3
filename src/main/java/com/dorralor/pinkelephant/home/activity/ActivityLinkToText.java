/*
 * Turns a pasted link into script text and saves it. A tap on tvLinkToText pulls the first web URL
 * out of etLink and posts it to the server through uploadOssByLJ. That method passes the returned
 * result to vedioToText as a file URL, which runs cloud speech recognition on it and writes the
 * joined sentences into etContent. A tap on saveText sends the title and content fields to the
 * server through addNewText and closes the screen once the server accepts them. The views are
 * bound in initView before any click can arrive, and the loading dialog field is shared between
 * vedioToText and its recognition callback.
 */
package com.dorralor.pinkelephant.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizer;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizerListener;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.CustomLoadingDialog;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//链接转文本
public class ActivityLinkToText extends BaseActivity implements View.OnClickListener {

    private TextView saveText, tvLinkToText;
    private EditText etLink, etTitle, etContent;
    private CustomLoadingDialog dialog;

    /**
     * Starts the screen with no extras, and nothing in this class reads intent data.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityLinkToText.class);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_linktotext;
    }

    /**
     * appid is passed to the recognizer as a decimal string, so 0 becomes "0".
     */
    int appid = 0;

    int projectid = 0;

    String secretId = "YOUR_SECRET_ID";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveText:
                addNewText();
                break;
            case R.id.tvLinkToText:
                // The whole field is scanned rather than required to be a bare link, so shared
                // text that wraps a link in other words still works.
                String linkText = etLink.getText().toString();
                if (!TextUtils.isEmpty(linkText)) {
                    if (linkText != null) {
                        Matcher matcher = Patterns.WEB_URL.matcher(linkText);
                        if (matcher.find()) {
                            // Only the matched substring is uploaded, not the rest of the field.
                            uploadOssByLJ(matcher.group());
                            Log.e("截取URL---", matcher.group());
                        }
                    }
                }
                break;
        }
    }

    /**
     * 连接转储
     */
    private void uploadOssByLJ(String url) {
        // The request body has a single urlStr key holding the extracted URL.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("urlStr", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(ActivityLinkToText.this);
        request.doPost("/jeecg-boot/api/file/uploadOssByLJ", "", jsonObject, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String object = response.toString();
                try {
                    // The reply must be JSON with code, success and message keys. A missing key or
                    // non-JSON text throws, and the exception is only printed, so the flow stops
                    // with no feedback.
                    JSONObject json = new JSONObject(object);
                    int code = json.getInt("code");
                    boolean success = json.getBoolean("success");
                    String message = json.getString("message");
                    // Only code 200 together with success true moves on to recognition. The result
                    // string is taken as the file URL for the recognizer.
                    if (code == 200 && success) {
                        String result = json.getString("result");
                        //转台本
                        vedioToText(result);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a network failure nothing is shown and etContent keeps its current text.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * 视频转台本
     */
    private void vedioToText(String fileUrl) {
        // Each call builds a new recognizer, so every tap starts its own recognition task.
        QCloudFileRecognizer recognizer = new QCloudFileRecognizer(appid + "", secretId, "YOUR_SECRET_KEY");

        // 定义参数
        QCloudFileRecognitionParams params = (QCloudFileRecognitionParams) QCloudFileRecognitionParams.defaultRequestParams();

        //准备文件转写参数
        params.setUrl(fileUrl);   //输入的是 URL 地址
        params.setSourceType(QCloudSourceType.QCloudSourceTypeUrl);   //输入的是 URL 地址
        params.setFilterDirty(0);//不过滤脏词
        params.setFilterModal(0);//不过滤语气词
        params.setConvertNumMode(1);//根据场景智能转换为阿拉伯数字
        params.setHotwordId("");
        params.setResTextFormat(2);

        // If recognize throws, the method returns before the loading dialog is created and before
        // any callback is attached, so etContent is left unchanged.
        try {
            recognizer.recognize(params);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        dialog = CustomLoadingDialog.showDialog(this, "视频转台本ing~~~,请耐心等待");
        recognizer.setCallback(new QCloudFileRecognizerListener() {
            @Override
            public void recognizeResult(QCloudFileRecognizer recognizer, long taskId, String response, int status, Exception e) {
                //response字段中保存识别结果
                dialog.show();
                // Only status 2 is parsed. For any other status the callback goes straight to
                // cancelling the dialog.
                if (status == 2) {
                    try {
                        // The text is read from Response.Data.ResultDetail, and each item's
                        // FinalSentence is appended in order with no separator. For example, items
                        // "Hi." and "Bye." give "Hi.Bye.".
                        JSONObject rootObject = new JSONObject(response);
                        StringBuffer text = new StringBuffer();
                        JSONObject responseObject = rootObject.getJSONObject("Response");
                        JSONObject data = responseObject.getJSONObject("Data");
                        JSONArray resultDetail = data.getJSONArray("ResultDetail");
                        for (int m = 0; m < resultDetail.length(); m++) {
                            JSONObject detailJSONObject = (JSONObject) resultDetail.get(m);
                            String responseValue = detailJSONObject.getString("FinalSentence");
                            text.append(responseValue);
                        }
                        // This replaces whatever was already typed in etContent.
                        etContent.setText(text.toString());

                        Log.i("------------", "===============================");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                // Cancelling runs for every status and after parse failures too, so the dialog
                // closes even when no text was written.
                dialog.cancel();
                Log.i("------------", "===============================");
            }
        });
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        // Views are looked up here, and onClick relies on etLink, etTitle and etContent being set.
        setTitleText("链接转台本");
        etLink = findViewById(R.id.etLink);
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        saveText = findViewById(R.id.saveText);
        tvLinkToText = findViewById(R.id.tvLinkToText);

        saveText.setOnClickListener(this::onClick);
        tvLinkToText.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {

    }

    /**
     * 添加台本
     */
    private void addNewText() {
        String title = etTitle.getText().toString();
        String content = etContent.getText().toString();
        // Either empty field stops the request with a toast, so the server only sees entries with
        // both a title and content.
        if (EmptyUtils.isEmpty(title) || EmptyUtils.isEmpty(content)) {
            ToastUtil.showMsg(getContext(), "请完善台本标题和台本内容", Toast.LENGTH_LONG);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", content);
                // A new entry is sent with an empty id and status 1.
                jsonObject.put("id", "");
                jsonObject.put("status", 1);
                jsonObject.put("title", title);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpRequest request = new HttpRequest(ActivityLinkToText.this);
            request.doPost("/jeecg-boot/api/text/addText", "", jsonObject, new HttpStringCallBack() {
                @Override
                public void onSuccess(Object response) {
                    String object = response.toString();
                    try {
                        JSONObject json = new JSONObject(object);
                        int code = json.getInt("code");
                        boolean success = json.getBoolean("success");
                        String message = json.getString("message");
                        // On success the server's message is shown and the screen closes. Any
                        // other code or success flag shows a retry toast and keeps the typed
                        // input.
                        if (code == 200 && success) {
                            ToastUtil.showMsg(getContext(), message, Toast.LENGTH_LONG);
                            finish();
                        } else {
                            ToastUtil.showMsg(getContext(), "添加失败,请重试", Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks a key is only printed, so neither
                        // toast appears.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastUtil.showMsg(getContext(), "添加失败", Toast.LENGTH_LONG);
                }
            });
        }
    }
}

/*
 * Lets the user edit text from video or picture recognition and save it. actionStart passes the
 * text and a source flag as extras; initView fills the content box and picks the screen title from
 * the flag. The save button posts the title and content to the server, and the screen closes only
 * after the server confirms the save; otherwise it stays open and shows a toast.
 */
package com.dorralor.pinkelephant.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideoToText extends BaseActivity implements View.OnClickListener {
    private TextView saveText;
    private EditText tvContent;
    private EditText etTitle;
    /**
     * Taken from the "content" extra. If that extra is missing this is null, and the box is left
     * empty.
     */
    private String content;
    /**
     * 1 means video and any other value means picture; it is 1 when the extra is missing.
     */
    private int from;


    /**
     * ActivityTool passes from as 1 for video and 2 for picture.
     */
    public static void actionStart(Context context,String content,int from) {
        Intent intent = new Intent(context, ActivityVideoToText.class);
        intent.putExtra("content",content);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveText:
               addNewText();
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_videototext;
    }

    @Override
    protected void initView() {
        content = getIntent().getStringExtra("content");
        from = getIntent().getIntExtra("from", 1);
        if (from == 1) {
            setTitleText("视频转台本");
        } else {
            setTitleText("图片转台本");
        }
        tvContent = (EditText) findViewById(R.id.tvContent);
        etTitle = (EditText) findViewById(R.id.etTitle);
        saveText = (TextView) findViewById(R.id.saveText);
        saveText.setOnClickListener(this::onClick);
        tvContent.setText(content);

    }

    /**
     * 添加台本
     */
    private void addNewText() {
        // Reads the edited fields rather than the original extra, so the user's changes are what
        // gets saved.
        String title = etTitle.getText().toString();
        String content = tvContent.getText().toString();
        // Nothing is sent unless EmptyUtils finds both the title and the content non-empty.
        if (EmptyUtils.isEmpty(title) || EmptyUtils.isEmpty(content)) {
            ToastUtil.showMsg(getContext(), "请完善台本标题和台本内容", Toast.LENGTH_LONG);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            // Every save sends an empty id and status 1.
            jsonObject.put("id", "");
            jsonObject.put("status", 1);
            jsonObject.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.doPost("/jeecg-boot/api/text/addText", "", jsonObject, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String str = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String msg = jsonObject.getString("message");
                    // Success needs both code 200 and success true; then the server's message is
                    // shown and the screen closes. Any other reply appends the message to a retry
                    // prompt.
                    if (code == 200 && success) {
                        ToastUtil.showMsg(getContext(), msg, Toast.LENGTH_LONG);
                        finish();
                    } else {
                        Toast.makeText(getContext(), "添加失败,请重试"+msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks code, success or message, ends up
                    // here and shows the parse error.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "添加失败,请重试"+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                Toast.makeText(getContext(), "添加失败,请重试"+strMsg, Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }
}

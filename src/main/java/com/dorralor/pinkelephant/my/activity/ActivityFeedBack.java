/*
 * Sends the text typed into the advice field as feedback when the submit view is tapped, and
 * reports the outcome in a long toast. A response counts as accepted only when its code is 200 and
 * success is true. A refused response, an unparseable one and a failed request each show the same
 * failure text, with the server message, the parse error or the failure message appended.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class ActivityFeedBack extends BaseActivity implements View.OnClickListener {
    private RecyclerView rcCommon;
    private TextView tv_submit;
    private EditText et_advise;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityFeedBack.class);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("意见反馈");
        et_advise = findViewById(R.id.et_advise);
        rcCommon = findViewById(R.id.rcCommon);
        tv_submit = findViewById(R.id.tv_submit);
        // Only tv_submit gets a listener, so onClick handles that one id.
        tv_submit.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.tv_submit){
            submitAdvice();
        }
    }


    /**
     * 反馈
     */
    private void submitAdvice() {
        // The text is sent as typed, without trimming.
        String s = et_advise.getText().toString();
        JSONObject object = new JSONObject();
        try {
            object.put("content",s);
            object.put("pic","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(this).doPost("/jeecg-boot/api/user/addUserFeedback", "", object, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object data) {
                String json = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString, getBoolean and getInt each throw JSONException when their key is
                    // missing, which sends control to the catch below and its failure toast.
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");
                    int code = jsonObject.getInt("code");
                    // Both checks must hold; a 200 code with success false still takes the failure
                    // branch and shows the server message.
                    if (code == 200 && success == true) {
                        Toast.makeText(getContext(),"意见反馈成功，谢谢您的宝贵意见",Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getContext(),"意见反馈失败，请重试"+message ,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The failure toast carries the parse error's message after the fixed text.
                    Toast.makeText(getContext(),"意见反馈失败，请重试"+e.getMessage() ,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // A request that never got a usable response shows the callback's message after
                // the same fixed text.
                Toast.makeText(getContext(),"意见反馈失败，请重试"+msg ,Toast.LENGTH_LONG).show();
            }
        });
    }

}

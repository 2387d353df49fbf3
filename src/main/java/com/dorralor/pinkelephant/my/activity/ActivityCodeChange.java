/*
 * A screen for redeeming a code: the user types a code and taps tv_change, which sends a GET
 * request with the code as the last URL path segment. A reply with code 200 and success true shows
 * a success toast; any other reply shows a failure toast with the server's message, and a
 * transport error shows one with its error text. The back icon finishes the activity.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCodeChange extends BaseActivity implements View.OnClickListener {
    private EditText et_change_code;
    private TextView tv_change;
    private ImageView ivBack;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityCodeChange.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:

                finish();
                break;
            case R.id.tv_change:
                //兑换码
                exchangeCode();
                break;
        }
    }

    /**
     * Reads the field once per tap, so each tap sends whatever the field holds at that moment.
     */
    private void exchangeCode() {
        final String code = et_change_code.getText().toString();
        // Only an exactly empty field is rejected; the text is not trimmed, so spaces alone pass
        // and are sent.
        if (code.equals("")) {
            ToastUtil.showMsg(this, "请填写兑换码", Toast.LENGTH_LONG);
            return;
        }
        // The entered code is added as the last URL path segment with no other parameters.
        new HttpRequest(this).doGet("/jeecg-boot/api/user/inputFunction/" + code, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String s = result.toString();
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    String message = object.getString("message");
                    Boolean success = object.getBoolean("success");
                    // Inside this callback the int code hides the entered code string of the same
                    // name.
                    int code = object.getInt("code");
                    if (code == 200 && success) {
                        ToastUtil.showMsg(getApplicationContext(), "兑换成功", Toast.LENGTH_LONG);
                    } else {
                        // The server's "message" text is appended directly after "兑换失败".
                        ToastUtil.showMsg(getApplicationContext(), "兑换失败" + message, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    // Missing keys or invalid JSON end here with a plain failure toast and no
                    // server message.
                    e.printStackTrace();
                    ToastUtil.showMsg(getApplicationContext(), "兑换失败", Toast.LENGTH_LONG);
                }

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Transport failures append the error text given by the HTTP layer.
                ToastUtil.showMsg(getApplicationContext(), "兑换失败" +errorMsg, Toast.LENGTH_LONG);
            }
        });

    }


    @Override
    protected void init(Bundle savedInstanceState) {
        // Requests dark status-bar icons for this screen's light background.
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        ivBack=findViewById(R.id.ivBack);
        et_change_code = findViewById(R.id.et_change_code);
        tv_change = findViewById(R.id.tv_change);
        // Both views send their taps to onClick, which tells them apart by id.
        ivBack.setOnClickListener(this::onClick);
        tv_change.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_code_change;
    }

    @Override
    protected int getTitleBarType() {
        return -1;
    }
}

/*
 * Runs the sign-up screen, which requests an SMS code for the typed phone number and shows a
 * 60-second countdown on the code button. It then posts phone, code, password and an optional
 * invite code to the register endpoint. After a successful send, getMobileMsgCode starts a
 * background thread that drives the shared handler, which updates the button and the TIME counter
 * on the thread that created the activity. regist relies on checkInput to fill the account,
 * smsCode, passWord and recommendCode fields before building the request. On success it calls
 * MethodUtils.loginAfter, stores the account, opens the main screen and sets the isLogin
 * preference.
 */
package com.dorralor.pinkelephant.login.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.base.BaseModel;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.login.model.RegistModel;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.StrUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvGetCode, tvRegister;
    private EditText etPhone, etCode, etPassword, etInvestCode;
    /**
     * Seconds left on the code button; the handler pre-decrements it on each tick and sets it back
     * to 60 when the countdown ends.
     */
    private int TIME = 60;
    private String account = "";
    private String smsCode = "";
    private String passWord = "";
    /**
     * Invite code; checkInput reads it but never requires it, so an empty string is posted when
     * the field is blank.
     */
    private String recommendCode = "";
    /**
     * Handler message ids: CODE_ING marks one countdown tick and CODE_REPEAT the end of the
     * countdown.
     */
    private static final int CODE_ING = 1;
    private static final int CODE_REPEAT = 2;

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_register;
    }

    @Override
    protected int getTitleBarType() {
        return -1;
    }

    @Override
    protected void initView() {
        etPhone = (EditText) findViewById(R.id.etPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etInvestCode = (EditText) findViewById(R.id.etInvestCode);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvGetCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                //获取验证码
                getMobileMsgCode();
                break;

            case R.id.tvRegister:
                //注册
                regist();
                break;
        }
    }

    private void getMobileMsgCode() {
        // The phone is read straight from the field with no emptiness check, unlike regist, so an
        // empty value is still posted and the outcome depends only on the response.
        String phone = etPhone.getText().toString();
        JSONObject postData = new JSONObject();
        try {
            postData.put("account", phone);
            postData.put("type", "01");//发送验证码类型  01注册、03 修改密码
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(this).doPost("/jeecg-boot/user/sms/send", "", postData, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String message = jsonObject.getString("message");
                    Boolean isSuccess = jsonObject.getBoolean("success");
                    int code = jsonObject.getInt("code");
                    // The countdown starts only when success is true and code is 200; any other
                    // answer shows a toast with the server message appended to a fixed prefix.
                    if (isSuccess && code == 200) {
                        Object o = JsonUtils.fromJson(result.toString(), BaseModel.class);
                        if (o instanceof BaseModel) {
                            BaseModel baseModel = (BaseModel) o;
                            //开启线程
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Posts 60 CODE_ING messages one second apart and then
                                            // one CODE_REPEAT, so the button runs from 59s down to
                                            // 0s over about a minute before it is restored.
                                            for (int i = 60; i > 0; i--) {
                                                handler.sendEmptyMessage(CODE_ING);
                                                if (i <= 0) {
                                                    break;
                                                }
                                                try {
                                                    Thread.sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            handler.sendEmptyMessage(CODE_REPEAT);
                                        }
                                    }).start();
                        }
                    } else {
                        // Server refusals, unparsable responses and transport failures share the
                        // same prefix text, each followed by its own detail.
                        Toast.makeText(getContext(), "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6" + message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Transport failures are written to the log as well as shown to the user.
                Log.e(TAG, errorMsg);
                Toast.makeText(getContext(), "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * that thread's looper and its view updates run there, not on the countdown thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ING:
                    // The button stays unclickable from the first tick until CODE_REPEAT restores
                    // it.
                    tvGetCode.setClickable(false);
                    // Pre-decrement: with TIME at 60 the first tick shows 59s, and the sixtieth
                    // shows 0s.
                    tvGetCode.setText(--TIME + "s");
                    tvGetCode.setTextColor(getResources().getColor(R.color.gray9));
                    break;
                case CODE_REPEAT:
                    tvGetCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                    tvGetCode.setClickable(true);
                    // Resetting TIME here lets the next request count from 60 again.
                    TIME = 60;
                    break;
                default:
                    break;
            }
        }
    };


    private void regist() {
        // checkInput must run first because it copies the four field texts into the fields posted
        // below.
        if (!checkInput()) {
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("account", account);
            postData.put("password", passWord);
            postData.put("code", smsCode);
            postData.put("parentRecommendCode", recommendCode);//邀请码（推荐人的邀请码）
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(this).doPost("/jeecg-boot/user/login/register", "", postData, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String message = jsonObject.getString("message");
                    Boolean isSuccess = jsonObject.getBoolean("success");
                    // Unlike login, only the success flag is checked here, not the code value.
                    if (isSuccess) {
                        Object o = JsonUtils.fromJson(result.toString(), RegistModel.class);
                        if (o instanceof RegistModel) {
                            RegistModel registModel = (RegistModel) o;
                            //集中处理登录之后逻辑
                            MethodUtils.loginAfter(RegistActivity.this, registModel.getResult().getUserId(), registModel.getResult().getToken());
                            UserData.create(RegistActivity.this).changeUserData("account", account);
                            //进入主页
                            AbAtivityJumpUtil.toMainActivity(RegistActivity.this, 0);
                            SPUtils.setSharedBooleanData(RegistActivity.this, "isLogin", true);
                        }
                    } else {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Transport failures show the raw error text from the callback as a short toast.
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean checkInput() {
        // All four fields are copied before any check, so even a failed validation overwrites the
        // stored values. Checks stop at the first empty one among phone, SMS code and password, in
        // that order.
        account = etPhone.getText().toString();
        smsCode = etCode.getText().toString();
        passWord = etPassword.getText().toString();
        recommendCode = etInvestCode.getText().toString();
        if (StrUtils.isEmpty(account)) {
            ToastUtil.showMsg(RegistActivity.this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        if (StrUtils.isEmpty(smsCode)) {
            ToastUtil.showMsg(RegistActivity.this, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        if (StrUtils.isEmpty(passWord)) {
            ToastUtil.showMsg(RegistActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }
}

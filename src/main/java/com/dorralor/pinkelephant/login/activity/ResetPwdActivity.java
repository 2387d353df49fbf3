/*
 * Runs the forgot-password screen in two server steps. The code button requests an SMS code of
 * type 03 and starts the same 60-second countdown as sign-up, driven by a background thread
 * posting to handler. The confirm button first validates only account and code through checkInput2
 * and posts them to the verify endpoint. The id code from that response is stored in
 * uniqueIdentificationCode. Only then does modifyPwd run the full checkInput and post account, new
 * password, code and that id code to the reset endpoint. On success it opens the login screen and
 * closes itself.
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
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.login.model.ConfirmPwdModel;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.StrUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvGetCode, tvConfirm;
    private EditText etAccount, etCode, etPassword, etConfirmPwd;
    private static final int CODE_ING = 1;
    private static final int CODE_REPEAT = 2;
    private int TIME = 60;
    private String account = "";
    private String code = "";
    private String password = "";
    private String confirmpassword = "";
    /**
     * Set from the verify response in confirmPwd and read by modifyPwd; it holds the empty string
     * until the first successful verification.
     */
    private String uniqueIdentificationCode = "";


    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_resetpwd;
    }

    @Override
    protected int getTitleBarType() {
        // Unlike the other two screens, this one uses title bar type 0 and sets its own title text
        // in initView.
        return 0;
    }

    @Override
    protected void initView() {
        setTitleText("\u91cd\u7f6e\u5bc6\u7801");
        etAccount = (EditText) findViewById(R.id.etAccount);
        etCode = (EditText) findViewById(R.id.etCode);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvGetCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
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
            case R.id.tvConfirm:
                //确认修改
                confirmPwd();
                break;
        }
    }

    /**
     * Full validation before the reset request: it rereads all four fields, checks account, code
     * and password for emptiness in that order, then requires the confirmation to match. Example:
     * password abc with confirmation abc passes, while abc with ab is refused with a toast.
     */
    private boolean checkInput() {
        account = etAccount.getText().toString();
        code = etCode.getText().toString();
        password = etPassword.getText().toString();
        confirmpassword = etConfirmPwd.getText().toString();
        if (StrUtils.isEmpty(account)) {
            ToastUtil.showMsg(ResetPwdActivity.this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        if (StrUtils.isEmpty(code)) {
            ToastUtil.showMsg(ResetPwdActivity.this, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        if (StrUtils.isEmpty(password)) {
            ToastUtil.showMsg(ResetPwdActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        // equals compares exactly, so a differing letter case or an extra trailing space makes the
        // two entries unequal.
        if (!password.equals(confirmpassword)) {
            ToastUtil.showMsg(ResetPwdActivity.this, "\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    /**
     * Lighter check before the verify request, covering only account and code; the password fields
     * are not read here and are validated later in modifyPwd.
     */
    private boolean checkInput2() {
        account = etAccount.getText().toString();
        code = etCode.getText().toString();
        if (StrUtils.isEmpty(account)) {
            ToastUtil.showMsg(ResetPwdActivity.this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        if (StrUtils.isEmpty(code)) {
            ToastUtil.showMsg(ResetPwdActivity.this, "\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }


    private void getMobileMsgCode() {
        // As in sign-up, the account is posted without a local emptiness check.
        String phone = etAccount.getText().toString();
        JSONObject postData = new JSONObject();
        try {
            postData.put("account", phone);
            postData.put("type", "03");//发送验证码类型 01注册 03 修改密码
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
                    if (isSuccess && code == 200) {
                        Object o = JsonUtils.fromJson(result.toString(), BaseModel.class);
                        if (o instanceof BaseModel) {
                            BaseModel baseModel = (BaseModel) o;
                            //开启线程
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 60; i > 0; i--) {
                                                // Sixty ticks one second apart, then CODE_REPEAT;
                                                // handler turns them into 59s down to 0s and then
                                                // restores the button.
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
                        Toast.makeText(getContext(), "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6" + message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Log.e(TAG, errorMsg);
                Toast.makeText(getContext(), "\u9a8c\u8bc1\u7801\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u83b7\u53d6" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void confirmPwd() {
        // Verifying the SMS code needs only account and code, so the password fields may still be
        // blank at this point.
        if (!checkInput2()) {
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("account", account);
            postData.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(getContext()).doPost("/jeecg-boot/user/login/resetPasswordVerifyCode", "", postData, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String message = jsonObject.getString("message");
                    Boolean isSuccess = jsonObject.getBoolean("success");
                    // Only the success flag decides; on failure the server message is shown and
                    // modifyPwd is never reached.
                    if (isSuccess) {
                        Object o = JsonUtils.fromJson(result.toString(), ConfirmPwdModel.class);
                        if (o instanceof ConfirmPwdModel) {
                            ConfirmPwdModel confirmPwdModel = (ConfirmPwdModel) o;
                            // The id code must be stored before modifyPwd runs, because modifyPwd
                            // reads this field to build its request.
                            uniqueIdentificationCode = confirmPwdModel.getResult().getIdCode();
                            // The password checks run only after the code is verified, so an empty
                            // or mismatched password is reported only once the verification
                            // request has already completed.
                            modifyPwd();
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
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void modifyPwd() {
        // checkInput rereads account and code from the fields, so any edits made while the verify
        // request was in flight are what gets posted.
        if (!checkInput()) {
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("account", account);
            postData.put("password", password);
            postData.put("code", code);
            // Carries the value saved from the verify step in confirmPwd.
            postData.put("uniqueIdentificationCode", uniqueIdentificationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(getContext()).doPost("/jeecg-boot/user/login/resetPassword", "", postData, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String message = jsonObject.getString("message");
                    Boolean isSuccess = jsonObject.getBoolean("success");
                    if (isSuccess) {
                        //跳转至登录页面
                        AbAtivityJumpUtil.toLoginActivity(ResetPwdActivity.this, 1);
                        // Finishing after starting the login screen removes this screen from the
                        // back stack, so back from login does not return here.
                        finish();
                    } else {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Same countdown handler as sign-up: bound to the looper of the thread that created the
     * activity, so the background thread never touches views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ING:
                    tvGetCode.setClickable(false);
                    // Pre-decrement: the first tick shows 59s, and the sixtieth shows 0s.
                    tvGetCode.setText(--TIME + "s");
                    tvGetCode.setTextColor(getResources().getColor(R.color.gray9));
                    break;
                case CODE_REPEAT:
                    tvGetCode.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
                    tvGetCode.setClickable(true);
                    // Resetting TIME lets a later request count from 60 again.
                    TIME = 60;
                    break;
                default:
                    break;
            }
        }
    };
}

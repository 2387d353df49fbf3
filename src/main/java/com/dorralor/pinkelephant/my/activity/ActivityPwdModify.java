/*
 * Lets the signed-in user either reset the login password with an SMS code or set a payment
 * password, depending on the integer extra "from" passed to actionStart. With from 1, tapping
 * tvGetCode asks the server to send a code and starts a 60-second countdown on that button.
 * Tapping tvConfirm then sends the typed code for checking, stores the idCode the server returns,
 * and submits the new password with the code and idCode. Any other value makes tvConfirm post only
 * a payment password. Text watchers copy code, password and confirmpassword out of their fields,
 * so the login-password requests read those fields rather than the views.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.base.BaseModel;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.login.model.ConfirmPwdModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPwdModify extends BaseActivity implements View.OnClickListener {
    private static final int CODE_ING = 0x1;
    private static final int CODE_REPEAT = 0x2;
    private TextView tvPhone;
    private TextView tvGetCode;
    private TextView tvConfirm;
    private EditText etPassword;
    private EditText etCode;
    private EditText etConfirmPwd;
    private TextView tvPassword;

    /**
     * Seconds shown on tvGetCode during the countdown. Only the handler changes it: it decrements
     * on each CODE_ING and resets to 60 on CODE_REPEAT.
     */
    private int TIME = 60;
    private String code = "";
    /**
     * Filled from the verify-code response in confirmPwd and sent back unchanged in the
     * resetPassword request.
     */
    private String uniqueIdentificationCode = "";
    private String password = "";
    private String confirmpassword = "";
    private LinearLayout llPhoneCode;
    private LinearLayout llConfirmPassWord;

    /**
     * Also serves as the default in initView, so a missing extra means the login-password flow.
     */
    private int from = 1;
    public static void actionStart(Context context,int from) {
        Intent intent = new Intent(context, ActivityPwdModify.class);
        intent.putExtra("from",from);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                getMobileMsgCode();
                break;
            case R.id.tvConfirm:
                // Only 1 selects the login-password flow; 2 or any other value posts a payment
                // password.
                if (from == 1){
                    confirmPwd();
                }else {
                    setPayPassWord();
                }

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
    protected void initView() {
        // Must run before the later checks on from, which pick the title, row visibility and click
        // behaviour.
        from = getIntent().getIntExtra("from", from);
        if (from == 1){
            setTitleText("修改密码");
        }else {
            setTitleText("设置支付密码");
        }
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvGetCode = (TextView) findViewById(R.id.tvGetCode);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etCode = (EditText) findViewById(R.id.etCode);
        etConfirmPwd = (EditText) findViewById(R.id.etConfirmPwd);
        llPhoneCode = (LinearLayout) findViewById(R.id.llPhoneCode);
        llConfirmPassWord = (LinearLayout) findViewById(R.id.llConfirmPassWord);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        // Only the value 2 hides the code and confirmation rows. Another non-1 value would keep
        // them visible while tvConfirm still sets a payment password.
        if (from == 2){
            llPhoneCode.setVisibility(View.GONE);
            llConfirmPassWord.setVisibility(View.GONE);
            tvPassword.setText("设置支付密码");
            etPassword.setHint("请设置支付密码");
        }
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // The value is trimmed, so input of only spaces becomes "" and fails the empty
                // checks in confirmPwd and modifyPwd.
                code = sequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                password = sequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        etConfirmPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                confirmpassword = sequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        tvGetCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Masks the middle of the stored account, for example "12345678901" becomes "123****8901".
        // The account needs at least 11 characters, or substring throws
        // StringIndexOutOfBoundsException; any characters after the eleventh are not shown.
        tvPhone.setText(UserData.create(this).get("account").substring(0, 3) + "****" + UserData.create(this).get("account").substring(7, 11));
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_pwdmodify;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper. Countdown messages sent from the background thread are therefore
     * handled on the UI thread, where the views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ING:
                    tvGetCode.setClickable(false);
                    // The pre-decrement makes the first tick show "59s" and the sixtieth tick show
                    // "0s".
                    tvGetCode.setText((--TIME) + "s");
                    tvGetCode.setTextColor(getResources().getColor(R.color.gray9));
                    break;
                case CODE_REPEAT:
                    tvGetCode.setText("获取验证码");
                    tvGetCode.setClickable(true);
                    // Resets the counter so the next countdown starts again at 60.
                    TIME = 60;
                    break;
                default:
                    break;
            }
        }
    };

    private void getMobileMsgCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", UserData.create(this).get("account"));
            jsonObject.put("type", "03");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest(this);
        request.doPost("/jeecg-boot/user/sms/send", "", jsonObject, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    String jsonStr = result.toString();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");
                    // The countdown starts only when the server reports success; otherwise the
                    // server's message is shown and the button stays clickable.
                    if (success) {
                        Object object = JsonUtils.fromJson(result.toString(), BaseModel.class);
                        if (object instanceof BaseModel) {
                            // The thread sends 60 CODE_ING messages one second apart, then
                            // CODE_REPEAT. The button is unclickable for about a minute, and the
                            // thread does not stop if the activity closes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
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
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A transport failure is only logged. The user sees no toast and no countdown
                // starts.
                Log.e(TAG, msg);
            }
        });

    }

    private void confirmPwd() {
        // Only checks that something was typed; whether the code is valid is decided by the
        // server's resetPasswordVerifyCode response.
        if (code == null || code.equals("")) {
            Toast.makeText(getContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", UserData.create(this).get("account"));
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(getContext());
        request.doPost("/jeecg-boot/user/login/resetPasswordVerifyCode", "", jsonObject, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    String jsonStr = result.toString();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Object object = JsonUtils.fromJson(result.toString(), ConfirmPwdModel.class);
                        if (object instanceof ConfirmPwdModel) {
                            ConfirmPwdModel confirmPwdModel = (ConfirmPwdModel) object;
                            // The idCode from the response result is kept in the field because
                            // modifyPwd sends it as uniqueIdentificationCode.
                            uniqueIdentificationCode = confirmPwdModel.getResult().getIdCode();
                            // The password checks live in modifyPwd, so they run only after the
                            // server accepts the code. An empty or mismatched password is reported
                            // only after that round trip.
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
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void modifyPwd() {
        if (password == null || password.equals("")) {
            Toast.makeText(getContext(), "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares the trimmed values held by the watchers. Because password is non-empty here, an
        // empty confirmation always fails.
        if (!password.equals(confirmpassword)) {
            Toast.makeText(getContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        if (code == null || code.equals("")) {
            Toast.makeText(getContext(), "请先获取验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", UserData.create(this).get("account"));
            jsonObject.put("password", password);
            jsonObject.put("code", code);
            jsonObject.put("uniqueIdentificationCode", uniqueIdentificationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest request = new HttpRequest(getContext());
        request.doPost("/jeecg-boot/user/login/resetPassword", "", jsonObject, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    String jsonStr = result.toString();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        // Success is judged only by the "success" flag. The screen closes and a
                        // long toast confirms the change.
                        finish();
                        ToastUtil.showMsg(getContext(),"修改密码成功",Toast.LENGTH_LONG);
                    } else {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setPayPassWord(){
        // Reads the field directly rather than the password field, so the value is not trimmed and
        // leading or trailing spaces are sent as typed.
        final String payPasssWord = etPassword.getText().toString();
        if(EmptyUtils.isEmpty(payPasssWord)){
            ToastUtil.showMsg(getContext(), "请填写支付密码", Toast.LENGTH_LONG);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("balancePassword",payPasssWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(this).doPost("/jeecg-boot/api/user/setUserBalancePassword", "", jsonObject, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // This local code shadows the verification-code field of the same name inside
                    // this callback.
                    int code = jsonObject.getInt("code");
                    // Success requires both the "success" flag and a code of 200. Anything else
                    // shows the generic failure toast and leaves the screen open.
                    if (jsonObject.getBoolean("success") && code == 200) {
                        ToastUtil.showMsg(getContext(), "设置支付密码成功", Toast.LENGTH_LONG);
                        //本地只记下已设置支付密码，不保存密码本身
                        UserData.create().changeUserData("balancePassword","1");
                        // The flag "1" is written to both UserData and shared preferences, so code
                        // that reads either store sees that a payment password exists.
                        SPUtils.setSharedStringData(getContext(),"PayPassWord","1");
                        finish();
                    } else {
                        ToastUtil.showMsg(getContext(), "设置支付密码失败，请重试", Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showMsg(getContext(), "设置支付密码失败", Toast.LENGTH_LONG);
            }
        });
    }
}

/*
 * Shows the sign-in screen and posts the typed account and password to the login endpoint, but
 * only once the agreement toggle is on. Clicks from all six views go to one onClick switch, and
 * the agreement icon flips the isAgree flag that gates login. login lets checkInput copy and
 * validate the field texts into account and passWord, then posts them. On a response with success
 * true and code 200, it hands the user id and token to MethodUtils.loginAfter, stores the user
 * data, opens the main screen and sets the isLogin preference. The from extra read in initView
 * decides whether back also reopens the main screen.
 */
package com.dorralor.pinkelephant.login.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.login.model.LoginModel;
import com.dorralor.pinkelephant.my.activity.PrivacyActivity;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.StrUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private TextView tvLogin;
    private TextView tvForgetPwd, tvAgreement, tvService;
    private LinearLayout llGoToRegister;
    private EditText etAccount, etPassword;
    private ImageView ivAgree;
    /**
     * Launch origin read from the intent; only the value 0 changes behavior, in onBackPressed.
     */
    private int from;
    /**
     * Starts false, so login is refused until the agreement icon has been tapped an odd number of
     * times.
     */
    private Boolean isAgree = false;
    /**
     * Filled by checkInput just before each login request; empty until the first tap on the login
     * button.
     */
    private String account = "";
    private String passWord = "";

    @Override
    public boolean releaseInstance() {
        return super.releaseInstance();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleBarType() {
        return -1;
    }

    @Override
    protected void initView() {
        // Falls back to 1 when the extra is absent, so a launch without it behaves as a non-main
        // origin.
        from = getIntent().getIntExtra("from", 1);//获取从哪个页面跳转至此
        //0:从主页跳转，返回时回到主页
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        ivAgree = (ImageView) findViewById(R.id.ivAgree);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
        llGoToRegister = (LinearLayout) findViewById(R.id.llGoToRegister);
        tvAgreement = (TextView) findViewById(R.id.tvAgreement);
        tvService = (TextView) findViewById(R.id.tvService);

        // Every listener forwards to the single private onClick, which dispatches on the view id.
        tvLogin.setOnClickListener(view -> onClick(view));
        llGoToRegister.setOnClickListener(view -> onClick(view));
        tvForgetPwd.setOnClickListener(view -> onClick(view));
        ivAgree.setOnClickListener(view -> onClick(view));
        tvAgreement.setOnClickListener(view -> onClick(view));
        tvService.setOnClickListener(view -> onClick(view));
    }

    @SuppressLint("NonConstantResourceId")
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvForgetPwd:
                //忘记密码
                AbAtivityJumpUtil.toResetPwdActivity(LoginActivity.this);
                break;
            case R.id.llGoToRegister:
                //立即注册
                AbAtivityJumpUtil.toRegistActivity(LoginActivity.this);
                break;
            case R.id.tvLogin:
                //登录
                if (isAgree) {
                    login();
                } else {
                    ToastUtil.showMsg(LoginActivity.this, "\u60a8\u5fc5\u987b\u540c\u610f\u8be5App\u76f8\u5173\u534f\u8bae\u4ee5\u7ee7\u7eed\u66f4\u597d\u4f7f\u7528", Toast.LENGTH_LONG);
                }
                break;
            case R.id.ivAgree:
                //同意
                if (isAgree) {
                    ivAgree.setImageResource(R.mipmap.icon_login_unselected);
                } else {
                    ivAgree.setImageResource(R.mipmap.icon_login_selected);
                }
                isAgree = !isAgree;
                break;
            case R.id.tvAgreement:
                //打开用户协议
                PrivacyActivity.actionStart(LoginActivity.this, 2);
                break;
            case R.id.tvService:
                //打开隐私协议
                PrivacyActivity.actionStart(LoginActivity.this, 3);
                break;
        }
    }


    private void login() {
        // checkInput also copies the field texts into account and passWord, so it must run
        // before the body is built.
        if (!checkInput()) {
            return;
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("account", account);
            postData.put("password", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Results arrive through the callback; onFailure has an empty body, so a failed request
        // leaves the screen unchanged with no message.
        new HttpRequest(this).doPost("/jeecg-boot/user/login/loginP", "", postData, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // getString, getBoolean and getInt throw JSONException when a key is missing
                    // or has the wrong type. That lands in the catch below, which only prints the
                    // trace.
                    String message = jsonObject.getString("message");
                    Boolean isSuccess = jsonObject.getBoolean("success");
                    int code = jsonObject.getInt("code");
                    // Both the success flag and code 200 are required; any other combination shows
                    // the server message as a short toast.
                    if (isSuccess && code == 200) {
                        Object o = JsonUtils.fromJson(result.toString(), LoginModel.class);
                        // instanceof is also false for a null result from JsonUtils.fromJson, in
                        // which case the screen stays open with no feedback.
                        if (o instanceof LoginModel) {
                            LoginModel loginModel = (LoginModel) o;
                            //集中处理登录之后逻辑
                            MethodUtils.loginAfter(LoginActivity.this, loginModel.getResult().getUserMessage().getId(), loginModel.getResult().getToken());
                            //保存用户信息
                            UserData.create(LoginActivity.this).saveUserData(loginModel.getResult().getUserMessage());
                            //进入主页
                            AbAtivityJumpUtil.toMainActivity(LoginActivity.this, 0);
                            // Records the logged-in state in shared preferences under the isLogin
                            // key.
                            SPUtils.setSharedBooleanData(LoginActivity.this, "isLogin", true);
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
            }
        });
    }

    private boolean checkInput() {
        // Both fields are reread on every call and checked account first, so only the first empty
        // field is reported and the stored values always match the latest tap.
        account = etAccount.getText().toString();
        passWord = etPassword.getText().toString();
        if (StrUtils.isEmpty(account)) {
            ToastUtil.showMsg(LoginActivity.this, "\u624b\u673a\u53f7\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        if (StrUtils.isEmpty(passWord)) {
            ToastUtil.showMsg(LoginActivity.this, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With from equal to 0 the main screen is reopened after the default back handling; any
        // other value, including the default 1, just closes this screen.
        if (from == 0) {
            AbAtivityJumpUtil.toMainActivity(LoginActivity.this, 0);
        }
        finish();
    }
}

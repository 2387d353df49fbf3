/*
 * Lets the user change their nickname. A text watcher keeps a trimmed copy of the edit field in
 * nickname, and tapping the confirm view sends it to the server unless it is empty. When the
 * response reports success, the new name is written to the locally stored user data and the screen
 * closes; otherwise, and on request failure, the screen stays open with no message.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.base.BaseModel;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNickNameModify extends BaseActivity implements View.OnClickListener {

    private TextView tvSureModify;
    private EditText tvNickName;
    /**
     * Trimmed text of the edit field, updated on every keystroke; starts empty so a tap before any
     * typing is rejected.
     */
    private String nickname="";

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityNickNameModify.class);
        context.startActivity(intent);
    }



    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.tvSureModify){
            // Input of only spaces trims to "" and is rejected here too, so "  " shows the prompt
            // and sends nothing.
            if(nickname.equals(""))
            {
                new ToastUtil(this, R.layout.popu_success1,"请输入要修改的昵称", Toast.LENGTH_LONG).show();
                return;
            }
            modifyNickName();
        }
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_nicknamemodify;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("昵称修改");
        tvSureModify = findViewById(R.id.tvSureModify);
        tvNickName = findViewById(R.id.tvNickName);
        tvNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimming here means leading and trailing spaces are never sent or stored.
                nickname = charSequence.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tvSureModify.setOnClickListener(this::onClick);
    }

    @Override
    protected void initData() {

    }


    /**
     * 修改用户昵称
     */
    public void modifyNickName() {
        // The nickname is sent, encoded, as the last path segment of a GET, not in a request body.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/modifyNickName/"+Uri.encode(nickname), "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object data) {
                String json = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString and getBoolean throw JSONException if message or success is
                    // missing; the catch only logs it and the screen stays open.
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");
                    // Only success decides the outcome; the response code is not read.
                    if (success) {
                        Object object = JsonUtils.fromJson(data.toString(), BaseModel.class);
                        // instanceof is false for null, so a null from fromJson skips the update
                        // and the screen stays open.
                        if (object instanceof BaseModel){
                            BaseModel model = (BaseModel)object;
                            // Stores the current value of nickname under the key "nickname" in
                            // UserData before finish closes the screen.
                            UserData.create(ActivityNickNameModify.this).changeUserData("nickname", nickname);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure is silent; the screen stays open for another try.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

}

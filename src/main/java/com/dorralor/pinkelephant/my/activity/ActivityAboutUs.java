/*
 * A screen that shows the app's installed version name and loads a logo from the server. initView
 * sets the title and the version text, then sends a POST request; a reply with code 200 and
 * success true has its logo URL loaded into the ImageView. A transport failure, a non-success
 * reply or unparsable JSON each show the same "网络请求失败" toast.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.home.model.AboutUsModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.APKVersionCodeUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAboutUs extends BaseActivity{
    private ImageView logo;
    private TextView version;
    /**
     * Starts this screen from any context with an intent that carries no extras.
     */
    public static void actionStart(Context context){
        Intent intent=new Intent(context,ActivityAboutUs.class);
        context.startActivity(intent);
    }
    @Override
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        setTitleText("关于我们");
        logo=findViewById(R.id.logo);
        version=findViewById(R.id.version);
        // Read from the installed package, so a version name of 1.2.0 shows as "版本：V1.2.0".
        String verName = APKVersionCodeUtils.getVerName(this);
        version.setText("版本：V"+verName);
        getAboutUsInfo();
    }

    private void getAboutUsInfo() {
        // POST with an empty parameter string; the reply is JSON text parsed below.
        new HttpRequest(this).doPost("/jeecg-boot/api/user/aboutUs","",new HttpStringCallBack(){

            @Override
            public void onSuccess(Object result) {
                String s = result.toString();
                JSONObject object = null;
                try {
                    object = new JSONObject(s);
                    Boolean success = object.getBoolean("success");
                    int code = object.getInt("code");
                    if (code == 200 && success) {
                        AboutUsModel model = JsonUtils.fromJson(s, AboutUsModel.class);
                        String logoUrl = model.getResult().getLogo();
                        String versionStr = model.getResult().getVersion();
                        // Glide is given the application context, so the logo request is tied to
                        // the app rather than to this activity's lifecycle.
                        Glide.with(getApplicationContext())
                                .load(logoUrl)
                                .into(logo);

                    }else{
                        Toast.makeText(getApplicationContext(),"网络请求失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"网络请求失败", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Toast.makeText(getApplicationContext(),"网络请求失败", Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }
}

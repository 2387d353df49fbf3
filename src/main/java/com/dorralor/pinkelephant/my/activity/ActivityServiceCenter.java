/*
 * Shows customer-service contact details. initView binds the views and then posts to the service
 * endpoint right away. A successful response fills a QR-code image, a phone number and a WeChat
 * ID. Every error ends in the same retry toast and leaves the views unchanged: a code other than
 * 200, a false success flag, unparsable JSON or a transport failure.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.model.ServiceCenterModel;
import com.dorralor.pinkelephant.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityServiceCenter extends BaseActivity implements View.OnClickListener {

    private ImageView iv_wxQRcode;
    private TextView tv_wx_num;
    private TextView tv_phone;
    private ImageView iv_call_phone;

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ActivityServiceCenter.class));
    }

    @Override
    public void onClick(View v) {
        v.getId();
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

        setTitleText("客服中心");
        iv_wxQRcode = (ImageView) findViewById(R.id.iv_wxQRcode);
        tv_wx_num = (TextView) findViewById(R.id.tv_wx_num);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_call_phone = (ImageView) findViewById(R.id.iv_call_phone);
        iv_call_phone.setOnClickListener(this);
        // Called after all views are bound, because the response callback writes into iv_wxQRcode,
        // tv_phone and tv_wx_num.
        getServiceCenterInfo();
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_service_center;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    /**
     * 获取客服中心 信息
     */
    private void getServiceCenterInfo() {

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.doPost("/jeecg-boot/api/user/service", "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String json = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");

                    // If "code", "success" or "message" is missing, the get call throws
                    // JSONException, and the catch shows the same retry toast.
                    int code = jsonObject.getInt("code");
                    if (code == 200 && success) {
                        ServiceCenterModel serviceCenterModel = JsonUtils.fromJson(json, ServiceCenterModel.class);
                        // The result's code field holds the image address that Glide loads into
                        // iv_wxQRcode, with default_image shown while it loads.
                        String weChatUrl = serviceCenterModel.getResult().getCode();
                        String tel = serviceCenterModel.getResult().getTel();
                        String wx = serviceCenterModel.getResult().getWx();
                        Glide.with(getContext()).load(weChatUrl).placeholder(R.mipmap.default_image).into(iv_wxQRcode);
                        tv_phone.setText(tel);
                        tv_wx_num.setText(wx);
                    } else {
                        Toast.makeText(getContext(), "网络请求失败，请重试", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "网络请求失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Toast.makeText(getContext(), "网络请求失败，请重试", Toast.LENGTH_LONG).show();
            }
        });

    }

}

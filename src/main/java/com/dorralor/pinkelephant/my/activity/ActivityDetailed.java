/*
 * A screen that lists the user's balance detail records. initView sets the title, finds the
 * RecyclerView and sends a GET request. A reply with code 200 and success true is parsed into
 * DetailModel, and its result list is shown through a new DetailAdapter with a vertical
 * LinearLayoutManager. Transport errors, non-success replies and parse errors are only logged or
 * ignored, so the list stays empty.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.adapter.DetailAdapter;
import com.dorralor.pinkelephant.my.model.DetailModel;
import com.dorralor.pinkelephant.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetailed extends BaseActivity {

    private RecyclerView rvDetail;
    private DetailAdapter adapter;

    /**
     * Starts this screen with an intent that carries no extras.
     */
    public static void action(Context context) {
        Intent intent = new Intent(context, ActivityDetailed.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Requests dark status-bar icons for a light background.
        this.setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("明细");
        rvDetail=findViewById(R.id.rvDetail);
        // The request is started during initView, so the list fills only after the response
        // arrives.
        getDetail();
    }

    private void getDetail(){
        new HttpRequest(this).doGet("/jeecg-boot/api/user/getBalanceDetailList","", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String s = result.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.getInt("code");
                    boolean success = object.getBoolean("success");
                    String message = object.getString("message");
                    if (code == 200 && success) {
                        DetailModel model = JsonUtils.fromJson(s, DetailModel.class);
                        // A body that parses to no model or no result list returns early and
                        // leaves the list empty.
                        if (model==null||model.getResult()==null) return;
                        List<DetailModel.ResultBean> list = model.getResult();
                        // The parsed list is given to a new adapter on each successful response.
                        adapter=new DetailAdapter(list);
                        // The layout manager is attached only here, so the RecyclerView has none
                        // until the first successful response.
                        rvDetail.setLayoutManager(new LinearLayoutManager(getContext()));
                        rvDetail.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_detail;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }
}

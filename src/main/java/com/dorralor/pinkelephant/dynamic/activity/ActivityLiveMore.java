/*
 * Lists the first page of live rooms and opens the room screen with the tapped room's stream
 * address. initView calls getLiveRoomList, which posts the page number and page size as JSON. Only
 * a successful, non-empty response creates the adapter, attaches a vertical LinearLayoutManager
 * and sets the item click listener. Before that, the list shows nothing.
 */
package com.dorralor.pinkelephant.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.dynamic.adapter.DynamicLiveAdapter;
import com.dorralor.pinkelephant.dynamic.model.LiveRoomModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间-更多
 */
public class ActivityLiveMore extends BaseActivity implements View.OnClickListener {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityLiveMore.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        // Same layout resource as the video-lake list screen; this screen needs only its rcCommon
        // list and the title.
        return R.layout.activity_jiang_more;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void initView() {
        setTitleText("直播间");
        rcCommon = findViewById(R.id.rcCommon);
        getLiveRoomList();
    }

    private RecyclerView rcCommon;

    /**
     * Requests page 1 with a page size of 10; later pages are not loaded here.
     */
    private void getLiveRoomList() {
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", 1);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(ActivityLiveMore.this).doPost("/jeecg-boot/api/text/getLiveRoomList", "", object, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String s = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    Boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // Parsing happens only when code is 200 and success is true. A missing code,
                    // success or message key throws JSONException, which is only printed.
                    if (code == 200 && success) {
                        LiveRoomModel model = JsonUtils.fromJson(s, LiveRoomModel.class);
                        if (EmptyUtils.isNotEmpty(model.getResult().getRecords())) {
                            List<LiveRoomModel.ResultBean.RecordsBean> records = model.getResult().getRecords();
                            liveAdapter = new DynamicLiveAdapter(records);
                            rcCommon.setLayoutManager(new LinearLayoutManager(getContext()));
                            rcCommon.setAdapter(liveAdapter);
                            liveAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // position indexes the records returned by getRecords. For
                                    // example, the third row passes the third record's live
                                    // address to ActivityLive.
                                    ActivityLive.actionStart(ActivityLiveMore.this,model.getResult().getRecords().get(position).getLiveUrl());
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Assigned only after a successful, non-empty load.
     */
    private DynamicLiveAdapter liveAdapter;

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }
}

/*
 * Lists the first page of video-lake records under the title shown, and opens the playback screen
 * for the tapped record. initView finds the RecyclerView and calls getVideoLakeList, which posts a
 * JSON body holding the page number and page size. The callback parses the response and, if it
 * holds records, creates the adapter, layout manager and click listener in one step. Until that
 * response arrives, the list has no adapter and shows nothing.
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
import com.dorralor.pinkelephant.dynamic.adapter.DynamicJiangAdapter;
import com.dorralor.pinkelephant.dynamic.model.VideoLakeListModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 江湖诸葛-更多
 */
public class ActivityJiangMore extends BaseActivity implements View.OnClickListener {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityJiangMore.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_jiang_more;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void initView() {
        setTitleText("江湖诸葛");
        rcCommon = findViewById(R.id.rcCommon);
        getVideoLakeList();
    }

    private RecyclerView rcCommon;

    /**
     * Requests page 1 with a page size of 10; no other page is fetched here, so only the server's
     * first page can appear.
     */
    private void getVideoLakeList() {
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum", 1);
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(ActivityJiangMore.this).doPost("/jeecg-boot/api/text/getVideoLakeList", "", object, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String s = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    Boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // The response is used only when code is 200 and success is true. Otherwise,
                    // on a missing field (JSONException) or on a transport failure, the list stays
                    // blank.
                    if (code == 200 && success) {
                        VideoLakeListModel model = JsonUtils.fromJson(s, VideoLakeListModel.class);
                        // When EmptyUtils reports no records, no adapter is attached and the list
                        // stays blank.
                        if (EmptyUtils.isNotEmpty(model.getResult().getRecords())) {
                            List<VideoLakeListModel.ResultBean.RecordsBean> records = model.getResult().getRecords();
                            jiangAdapter = new DynamicJiangAdapter(records);
                            rcCommon.setLayoutManager(new LinearLayoutManager(getContext()));
                            rcCommon.setAdapter(jiangAdapter);
                            jiangAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The listener uses the same records list the adapter shows,
                                    // so position points directly to the tapped record. The
                                    // trailing 1 is passed unchanged to the playback screen.
                                    ActivityVedioPlayDetail.actionStart(ActivityJiangMore.this, records.get(position), 1);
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
     * Set only after a successful, non-empty load; null before that.
     */
    private DynamicJiangAdapter jiangAdapter;

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // No case is handled, so every click falls through to default.
        switch (v.getId()) {

            default:
                break;
        }
    }
}

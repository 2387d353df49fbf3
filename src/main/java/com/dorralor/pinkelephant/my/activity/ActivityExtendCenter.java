/*
 * Shows the promotion centre for the user passed in by actionStart. Level, growth progress,
 * withdrawable money and recommender come from that passed model, while earnings, team counts and
 * a paged team-member list come from three server requests fired from initView. Each request first
 * parses its response as a JSONObject to check that code is 200 and success is true, then parses
 * it again through JsonUtils into its model before filling views. The team list shares
 * currentPage, count, datas and teamAdapter between the first-page load, the load-more listener
 * set up in setView, and the failure paths that step the page back.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.adapter.ExtendTeamAdapter;
import com.dorralor.pinkelephant.my.model.MyTeamModel;
import com.dorralor.pinkelephant.my.model.ProfitModel;
import com.dorralor.pinkelephant.my.model.UserInfoModel;
import com.dorralor.pinkelephant.my.model.UserTeamListModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExtendCenter extends BaseActivity implements View.OnClickListener
{

    private RecyclerView rcCommon;
    private SmartRefreshLayout refresh;
    private ExtendTeamAdapter teamAdapter;
    private TextView tvAllEarnings,tvTodayEarnings,tvYesterdayEarnings,tvRecentlyEarnings;
    private TextView tvAllTeamNum,tvDirectTeamNum,tvIndirectTeamNum,tvRecommender;
    private TextView tvGrade,tvGrade2,tvWithdrawMoney,tvProgresss,tvEpWeight;
    private LinearLayout llCanWithdraw;
    private UserInfoModel model;
    /**
     * Server-reported total number of team members; stays 0 until a first page with records
     * arrives, and is compared with the adapter's item count to decide whether more pages remain.
     */
    private int count =0;
    /**
     * Page number of the team list being requested, starting at 1; raised before each load-more
     * request and lowered again when that request is refused or fails.
     */
    private int currentPage = 1;
    /**
     * Member list shown by the adapter; replaced by the first page's record list and appended to
     * by later pages.
     */
    private List<UserTeamListModel.ResultBean.RecordsBean> datas;
    private SeekBar seekBar;

    /**
     * The model travels as a serializable extra under the key "userinfo", which initView reads
     * back with the same key.
     */
    public static void actionStart(Context context, UserInfoModel model) {
        Intent intent = new Intent(context,ActivityExtendCenter.class);
        intent.putExtra("userinfo",model);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.llCanWithdraw){
            // Passes the withdrawable amount held by the model handed over at start, as it stood
            // when this screen opened.
            ActivityWithDraw.actionStart(getContext(),model.getResult().getWithdrawMoney());
        }
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_extend_center;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        setTitleText("推广中心");
        // This must not be null. setView dereferences model.getResult() with no check.
        model = (UserInfoModel) getIntent().getSerializableExtra("userinfo");
        rcCommon = findViewById(R.id.rcCommon);
        llCanWithdraw = findViewById(R.id.llCanWithdraw);
        tvAllEarnings = findViewById(R.id.tvAllEarnings);
        tvTodayEarnings = findViewById(R.id.tvTodayEarnings);
        tvYesterdayEarnings = findViewById(R.id.tvYesterdayEarnings);
        tvRecentlyEarnings = findViewById(R.id.tvRecentlyEarnings);
        tvAllTeamNum = findViewById(R.id.tvAllTeamNum);
        tvDirectTeamNum = findViewById(R.id.tvDirectTeamNum);
        tvIndirectTeamNum = findViewById(R.id.tvIndirectTeamNum);
        tvGrade = findViewById(R.id.tvGrade);
        tvGrade2 = findViewById(R.id.tvGrade2);
        seekBar = findViewById(R.id.seekBar);
        tvWithdrawMoney = findViewById(R.id.tvWithdrawMoney);
        tvEpWeight = findViewById(R.id.tvEpWeight);
        tvProgresss = findViewById(R.id.tvProgresss);
        refresh = findViewById(R.id.refresh);
        tvRecommender = findViewById(R.id.tvRecommender);
        llCanWithdraw.setOnClickListener(this::onClick);
        // Order matters: setView creates datas and the load-more listener before getUserTeamList
        // runs, and its page-1 branch calls datas.clear().
        setView();
        getUserEarnings();
        getUserTeamData();
        getUserTeamList();
    }

    private void setView() {
        // Each field is shown only when present; otherwise the layout's own text stays.
        if (EmptyUtils.isNotEmpty(model.getResult().getMemberRank())){
            tvGrade.setText("V" + model.getResult().getMemberRank());
            // The next level is the current rank plus one, so rank 2 shows "V2" and "V3".
            tvGrade2.setText("V" + (model.getResult().getMemberRank()+1));
        }
        if (EmptyUtils.isNotEmpty(model.getResult().getEpWeight())){
            tvEpWeight.setText(String.valueOf(model.getResult().getEpWeight()));
        }
        if (EmptyUtils.isNotEmpty(model.getResult().getWithdrawMoney())){
            tvWithdrawMoney.setText(String.valueOf(model.getResult().getWithdrawMoney()));
        }
        if (EmptyUtils.isNotEmpty(model.getResult().getFullValue())
                && EmptyUtils.isNotEmpty(model.getResult().getGrowthValue())){
            tvProgresss.setText("成长值"+model.getResult().getGrowthValue()+
                    "/"+model.getResult().getFullValue());
            // The bar's maximum is the full value and its position the growth value, so growth 30
            // of full 100 reads "成长值30/100" with the bar at 30.
            seekBar.setMax(model.getResult().getFullValue());
            seekBar.setProgress(model.getResult().getGrowthValue());
        }
        if (EmptyUtils.isNotEmpty(model.getResult().getUpUserNickName())){
            tvRecommender.setText("推荐人："+model.getResult().getUpUserNickName());
        }
        datas = new ArrayList<>();
        refresh.setEnableLoadMore(true);
        refresh.setEnableAutoLoadMore(true);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //监听加载
                currentPage ++;
                // The page is raised before the request because getUserTeamList reads currentPage
                // when it builds its body.
                getUserTeamList();
                // Closes the loading footer after 500 ms whatever the request's outcome; the
                // response callbacks make their own finish calls when they run.
                refreshLayout.finishLoadMore(500);
            }
        });
    }

    @Override
    protected void initData() {

    }



    /**
     * 获取用户收益统计
     */
    private void getUserEarnings() {
        new HttpRequest(this).doGet("/jeecg-boot/api/user/getUserEarnings", "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object data) {
                String json = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getInt and getBoolean throw JSONException when code or success is missing or
                    // of another type; the catch below only logs it, leaving the views as they
                    // were.
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (code ==200 && success==true){
                        // Parsed into ProfitModel only after the status check passes.
                        ProfitModel model = JsonUtils.fromJson(json, ProfitModel.class);
                        if(EmptyUtils.isNotEmpty(model.getResult())){
                            // Each figure is prefixed with "¥", and a missing one shows "¥0.0"
                            // rather than keeping the layout's text.
                            if(EmptyUtils.isNotEmpty(model.getResult().getAllEarnings())){
                                tvAllEarnings.setText("¥"+model.getResult().getAllEarnings());
                            }else tvAllEarnings.setText("¥0.0");
                            if(EmptyUtils.isNotEmpty(model.getResult().getTodayEarnings())){
                                tvTodayEarnings.setText("¥"+model.getResult().getTodayEarnings());
                            }else tvTodayEarnings.setText("¥0.0");
                            if(EmptyUtils.isNotEmpty(model.getResult().getYesterdayEarnings())){
                                tvYesterdayEarnings.setText("¥"+model.getResult().getYesterdayEarnings());
                            }else tvYesterdayEarnings.setText("¥0.0");
                            if(EmptyUtils.isNotEmpty(model.getResult().getRecentlyEarnings())){
                                tvRecentlyEarnings.setText("¥"+model.getResult().getRecentlyEarnings());
                            }else tvRecentlyEarnings.setText("¥0.0");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves all four earnings views unchanged.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     *返回用户推荐和用户团队数据统计
     */
    private void getUserTeamData() {
        new HttpRequest(this).doGet("/jeecg-boot/api/user/getUserTeamData", "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object data) {
                String json = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (code ==200 && success==true){
                        MyTeamModel model = JsonUtils.fromJson(json, MyTeamModel.class);
                        if(EmptyUtils.isNotEmpty(model.getResult())){
                            // Team counts are shown as plain numbers, with "0" for any missing
                            // count.
                            if(EmptyUtils.isNotEmpty(model.getResult().getAllTeamNum())){
                                tvAllTeamNum.setText(""+model.getResult().getAllTeamNum());
                            }else tvAllTeamNum.setText("0");
                            if(EmptyUtils.isNotEmpty(model.getResult().getDirectTeamNum())){
                                tvDirectTeamNum.setText(""+model.getResult().getDirectTeamNum());
                            }else tvDirectTeamNum.setText("0");
                            if(EmptyUtils.isNotEmpty(model.getResult().getIndirectTeamNum())){
                                tvIndirectTeamNum.setText(""+model.getResult().getIndirectTeamNum());
                            }else tvIndirectTeamNum.setText("0");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the team counts as they were.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     *分页获取用户团队成员列表
     */
    private void getUserTeamList() {
        JSONObject object = new JSONObject();
        try {
            object.put("pageNum",currentPage);
            // Requests five members per page; the page number is whatever currentPage holds at
            // call time.
            object.put("pageSize",5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpRequest(this).doPost("/jeecg-boot/api/user/getUserTeamList", "", object,  new HttpStringCallBack() {
            @Override
            public void onSuccess(Object data) {
                String json = data.toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (code == 200 && success == true) {
                        UserTeamListModel model = JsonUtils.fromJson(json, UserTeamListModel.class);
                        if (currentPage == 1) {
                            // Clears the previous list before its reference is replaced below.
                            datas.clear();
                            if (EmptyUtils.isNotEmpty(model.getResult()) && model.getResult().getRecords().size()>0) {
                                // Total members across all pages, kept for later pages to decide
                                // when to stop.
                                count = model.getResult().getTotal();
                                // datas now points at the response's own record list, and a new
                                // adapter is built on it, so each first-page load starts from a
                                // fresh adapter.
                                datas = model.getResult().getRecords();
                                teamAdapter = new ExtendTeamAdapter(datas);
                                rcCommon.setLayoutManager(new LinearLayoutManager(getContext()));
                                rcCommon.setAdapter(teamAdapter);
                                rcCommon.setVisibility(View.VISIBLE);
                                // With fewer items shown than the total, finishRefresh is called
                                // and load-more stays on; otherwise the footer reports no more
                                // data. If the adapter counts one row per record, a total of 12
                                // stops on page 3, after 5, 10, then 12 rows.
                                if (teamAdapter.getItemCount() < count) {
                                    refresh.finishRefresh();
                                } else refresh.finishLoadMoreWithNoMoreData();
                            }else {
                                // A missing result or an empty first page hides the list and turns
                                // off further loading.
                                rcCommon.setVisibility(View.GONE);
                                refresh.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            // Only reached for pages after the first, which rely on teamAdapter
                            // from a successful first page; the new records are appended to datas
                            // and the adapter is told to redraw.
                            datas.addAll(model.getResult().getRecords());
                            teamAdapter.notifyDataSetChanged();
                            if (teamAdapter.getItemCount() < count) {
                                refresh.finishRefresh();
                            } else refresh.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // A refused page is asked for again by the next load-more, as in onFailure.
                        currentPage--;
                        refresh.finishLoadMore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Stops the loading footer and shows the message passed to onFailure. The page is
                // asked for again by the next load-more (page 1 again when the first one failed).
                currentPage--;
                refresh.finishLoadMore();
                // The toast shows the failure text exactly as the callback received it.
                Toast.makeText(getContext() , msg , Toast.LENGTH_LONG).show();
            }
        });
    }
}

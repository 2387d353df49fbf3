/*
 * Builds the podcast screen: a banner carousel loaded from the server and a three-column grid of
 * three fixed live-platform tiles. initView binds the views and starts the asynchronous banner
 * request. It then builds the tile list, adapter and click listener at once, so the grid can
 * appear before the banners. Tapping the second tile opens a browser, and the other two tiles only
 * show an in-development toast. The banner path matches the video-distribution screen: the
 * response fills banners, then setBannerView gives that list to the carousel and Glide loads each
 * slide.
 */
package com.dorralor.pinkelephant.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.stx.xhb.xbanner.XBanner;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.dynamic.adapter.PodCastDetailAdapter;
import com.dorralor.pinkelephant.dynamic.model.MenauModel;
import com.dorralor.pinkelephant.home.model.BannerModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播客有你
 */
public class ActivityPodcastDetail extends BaseActivity implements View.OnClickListener {
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityPodcastDetail.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_podcast_detail;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void initView() {
        setTitleText("播客有你");
        banner = (XBanner) findViewById(R.id.banner);
        rcCommon = findViewById(R.id.rcCommon);
        // Called before the tiles are set up, but its result arrives later through the callback,
        // so nothing below may depend on banners being filled.
        getBanner();

        // Tile order matters because the click handler branches on position; the tile at index 1
        // is the one that opens the browser.
        data = new ArrayList<>();
        data.add(new MenauModel("抖音直播间", R.mipmap.icon_douyin));
        data.add(new MenauModel("快手直播间", R.mipmap.icon_kuaishou));
        data.add(new MenauModel("视频号直播", R.mipmap.icon_shipinhao));


        podCastAdapter = new PodCastDetailAdapter(data);
        // Three columns with three tiles form a single row.
        rcCommon.setLayoutManager(new GridLayoutManager(ActivityPodcastDetail.this, 3, GridLayoutManager.VERTICAL, false));
        rcCommon.setAdapter(podCastAdapter);
        podCastAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Positions start at 0, so only the second tile has an action.
                    if (position == 1) {
                        Utils.openBrowser(ActivityPodcastDetail.this, "https://wxaurl.cn/98yuDZTk1Qa");
                    } else {
                        ToastUtil.showMyToast(Toast.makeText(getContext(), "功能开发中", Toast.LENGTH_LONG), 500);
                    }
                } catch (Exception e) {
                    // Any exception from opening the browser or showing the toast is caught here
                    // and only printed, so a tap cannot end the screen.
                    e.printStackTrace();
                }
            }
        });
    }

    private XBanner banner;
    /**
     * Carousel image URLs, written by the banner response and read by position in setBannerView's
     * slide loader.
     */
    private List<String> banners;

    private void getBanner() {
        // Asks for banner group 4, the same group the video-distribution screen shows.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/getBannerList/" + 4, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String s = response.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    String message = object.getString("message");
                    Boolean success = object.getBoolean("success");
                    int code = object.getInt("code");
                    // Only code 200 together with success true leads to parsing; any other
                    // response, or a failed request, leaves the carousel empty.
                    if (code == 200 && success) {
                        BannerModel model = JsonUtils.fromJson(s, BannerModel.class);
                        banners = new ArrayList<>();
                        // Keeps only each entry's banner value; two result entries give two URLs
                        // in the same order.
                        for (int i = 0; i < model.getResult().size(); i++) {
                            String banner = model.getResult().get(i).getBanner();
                            banners.add(banner);
                        }
                        setBannerView();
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

    private void setBannerView() {
        // banners must already be built at this point. setBannerView is only called right after
        // the response has filled the list.
        banner.setData(R.layout.item_banner1, banners, null);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView ivBanner = view.findViewById(R.id.ivBanner);
                // The icon_banner placeholder stays visible until Glide has loaded the slide's
                // URL.
                Glide.with(getContext()).load(banners.get(position)).placeholder(R.mipmap.icon_banner).into(ivBanner);
            }
        });
    }

    private RecyclerView rcCommon;
    private PodCastDetailAdapter podCastAdapter;
    /**
     * Tile models for the grid, filled once in initView and not changed afterwards.
     */
    private List<MenauModel> data;

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Every click falls through to default; the tiles use the adapter's item listener instead.
        switch (v.getId()) {
            default:
                break;
        }
    }
}

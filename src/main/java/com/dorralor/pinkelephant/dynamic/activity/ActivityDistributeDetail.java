/*
 * Shows the video-distribution screen: a top image carousel filled from the server's banner list,
 * and two entry rows that only show a short "in development" toast when tapped. initView binds the
 * views, sends both rows to onClick and starts getBanner. The asynchronous response fills the
 * banners list, and setBannerView hands that list to the carousel, whose slide loader fetches each
 * image with Glide. The banners field is shared by the response handler and the slide loader, so
 * it must be set before setBannerView runs.
 */
package com.dorralor.pinkelephant.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.stx.xhb.xbanner.XBanner;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.home.model.BannerModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频分发
 */
public class ActivityDistributeDetail extends BaseActivity implements View.OnClickListener {

    private XBanner banner;
    /**
     * Image URLs for the carousel, in server order. The list is replaced as a whole on each
     * successful load and read by position in the slide loader.
     */
    private List<String> banners;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, ActivityDistributeDetail.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_distribute_detail;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void initView() {
        setTitleText("视频分发");
        banner = (XBanner) findViewById(R.id.banner);
        ll01 = findViewById(R.id.ll01);
        ll02 = findViewById(R.id.ll02);

        // Both rows go to the same handler, which treats them identically.
        ll01.setOnClickListener(this::onClick);
        ll02.setOnClickListener(this::onClick);
        getBanner();
    }

    private LinearLayout ll01, ll02;

    private void getBanner() {
        // Requests banner group 4, the same group the podcast screen requests.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/getBannerList/" + 4, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String s = response.toString();
                try {
                    JSONObject object = new JSONObject(s);
                    String message = object.getString("message");
                    Boolean success = object.getBoolean("success");
                    int code = object.getInt("code");
                    // Only a response with code 200 and success true is used. Any other
                    // combination, a missing key (the getters then throw JSONException) or a
                    // transport failure leaves the carousel as it was.
                    if (code == 200 && success) {
                        BannerModel model = JsonUtils.fromJson(s, BannerModel.class);
                        banners = new ArrayList<>();
                        // Keeps only each entry's banner value; three result entries give a list
                        // of three URLs in the same order.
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

    /**
     * Fills the carousel from one comma-separated string instead of the server list; for example,
     * "a.jpg,b.jpg" becomes two entries.
     */
    private void getBannerImg(String urls) {
        String[] bannerStr = urls.split(",");
        if (bannerStr.length > 0) {
            banners = new ArrayList<>();
            for (int i = 0; i < bannerStr.length; i++) {
                banners.add(bannerStr[i]);
            }
        }
        setBannerView();
    }

    private void setBannerView() {
        // Gives the URL list to the carousel as its data, with item_banner1 as the slide layout.
        // The loader below reads banners by position, so it must be the same list.
        banner.setData(R.layout.item_banner1, banners, null);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView ivBanner = view.findViewById(R.id.ivBanner);
                // Glide shows the icon_banner placeholder until the image at this position has
                // loaded.
                Glide.with(getContext()).load(banners.get(position)).placeholder(R.mipmap.icon_banner).into(ivBanner);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll01:
            case R.id.ll02:
                // Both rows only show the in-development toast; no screen is opened.
                ToastUtil.showMyToast(Toast.makeText(getContext(), "功能开发中", Toast.LENGTH_LONG), 500);
                break;
            default:
                break;
        }
    }
}

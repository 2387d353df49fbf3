/*
 * Shows a membership purchase screen. It reads the user passed in the launching intent, fills the
 * header with avatar, nickname and membership status, and lays out a fixed grid of sixteen benefit
 * tiles. It then fetches plan prices from the set-meal endpoint and shows the current and original
 * price for the month, season and lifelong plans. Tapping a plan card highlights it and records
 * chooseType (0, 1 or 2) and that plan's current price in paymentAmount. The pay button hands both
 * values, plus the user's order-address flag, to the payment screen.
 */
package com.dorralor.pinkelephant.my.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.dynamic.adapter.PodCastDetailAdapter;
import com.dorralor.pinkelephant.dynamic.model.MenauModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.adapter.VipSetMealAdapter;
import com.dorralor.pinkelephant.my.model.MemberSetMealModel;
import com.dorralor.pinkelephant.my.model.UserInfoModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every clickable view registered in initView is
 * handled by the single onClick switch.
 */
public class ActivityVipCenter extends BaseActivity implements View.OnClickListener {

    private TextView tvSurePay;
    private RecyclerView rcMenu;
    private PodCastDetailAdapter detailAdapter;
    private List<MenauModel> menauModelList;
    private VipSetMealAdapter mealAdapter;
    private UserInfoModel userinfo;
    private ImageView ivBack;
    private ImageView ivUserHead;
    private TextView tvUserName;
    private TextView tvMemberStatus;
    private LinearLayout ll_month_card;
    private LinearLayout ll_season_card;
    private LinearLayout ll_lifelong_card;
    private TextView tvVipPrice1;
    private TextView tvVipOldPrice1;
    private TextView tvVipPrice2;
    private TextView tvVipOldPrice2;
    private TextView tvVipPrice3;
    private TextView tvVipOldPrice3;
    /**
     * Holds the last successful set-meal response; it stays null until that response is parsed,
     * which the card cases in onClick check before reading prices.
     */
    private MemberSetMealModel model;
    /**
     * Current price of the selected plan. The success callback seeds it with the monthly price, so
     * it is still 0 if pay is tapped before prices arrive.
     */
    private int paymentAmount;
    /**
     * Selected plan: 0 is month, 1 is season, 2 is lifelong. It starts at 0, the same plan whose
     * price the callback seeds into paymentAmount.
     */
    private int chooseType = 0;
    /**
     * Copied from the user result in setView and forwarded unchanged to the payment screen.
     */
    private int isOrderAddress;

    /**
     * Stores the user under the key "userinfo"; initView reads it back with getSerializableExtra
     * under the same key, so the two must stay in step.
     */
    public static void actionStart(Context context, UserInfoModel user) {
        Intent intent = new Intent(context, ActivityVipCenter.class);
        intent.putExtra("userinfo",user);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initView() {
        // This read must come before setView, which dereferences the user's result for every
        // header field.
        userinfo = (UserInfoModel) getIntent().getSerializableExtra("userinfo");
        tvSurePay = findViewById(R.id.tvSurePay);
        rcMenu = findViewById(R.id.rcMenu);
        ivBack = findViewById(R.id.ivBack);
        ivUserHead = findViewById(R.id.ivUserHead);
        tvUserName = findViewById(R.id.tvUserName);
        tvMemberStatus = findViewById(R.id.tvMemberStatus);
        ll_month_card = findViewById(R.id.ll_month_card);
        ll_season_card = findViewById(R.id.ll_season_card);
        ll_lifelong_card = findViewById(R.id.ll_lifelong_card);
        tvVipPrice1 = findViewById(R.id.tvVipPrice1);
        tvVipOldPrice1 = findViewById(R.id.tvVipOldPrice1);
        tvVipPrice2 = findViewById(R.id.tvVipPrice2);
        tvVipOldPrice2 = findViewById(R.id.tvVipOldPrice2);
        tvVipPrice3 = findViewById(R.id.tvVipPrice3);
        tvVipOldPrice3 = findViewById(R.id.tvVipOldPrice3);

        // All five views share one listener; onClick tells them apart by view id.
        ll_month_card.setOnClickListener(this::onClick);
        ll_season_card.setOnClickListener(this::onClick);
        ll_lifelong_card.setOnClickListener(this::onClick);
        tvSurePay.setOnClickListener(this::onClick);
        ivBack.setOnClickListener(this::onClick);

        // Runs last so every view is bound before setView writes to it and before the price
        // request can answer.
        setView(userinfo);
    }

    @SuppressLint("SetTextI18n")
    private void setView(UserInfoModel model) {
        Glide.with(this).load(model.getResult().getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserHead);
        tvUserName.setText(model.getResult().getNickname());
        // Only a value of exactly 1 shows the first label; any other value shows the second.
        if(model.getResult().getIsMember() == 1){
            tvMemberStatus.setText("已开通");
        }else{
            tvMemberStatus.setText("未开通");

        }
        isOrderAddress = model.getResult().getIsOrderAddress();
        menauModelList = new ArrayList<>();
        // Sixteen tiles in fixed order; with the four-column grid below they fill four full rows.
        menauModelList.add(new MenauModel( "35%分享佣金",R.mipmap.icon_vip1));
        menauModelList.add(new MenauModel("ai语音提词",R.mipmap.icon_vip2));
        menauModelList.add(new MenauModel( "万能悬浮",R.mipmap.icon_vip3));
        menauModelList.add(new MenauModel( "高清画质",R.mipmap.icon_vip4));
        menauModelList.add(new MenauModel( "违禁词检查",R.mipmap.icon_vip5));
        menauModelList.add(new MenauModel("语音输入台本",R.mipmap.icon_vip6));
        menauModelList.add(new MenauModel("视频转台本",R.mipmap.icon_vip7));
        menauModelList.add(new MenauModel("链接转台本",R.mipmap.icon_vip8));
        menauModelList.add(new MenauModel("提词板模式",R.mipmap.icon_vip9));
        menauModelList.add(new MenauModel("每日文案",R.mipmap.icon_vip10));
        menauModelList.add(new MenauModel("视频转台本",R.mipmap.icon_vip11));
        menauModelList.add(new MenauModel("大咖精选",R.mipmap.icon_vip12));
        menauModelList.add(new MenauModel( "干活教程",R.mipmap.icon_vip13));
        menauModelList.add(new MenauModel( "大咖分享",R.mipmap.icon_vip14));
        menauModelList.add(new MenauModel( "分销培训支持",R.mipmap.icon_vip15));
        menauModelList.add(new MenauModel( "专属客服",R.mipmap.icon_vip16));

        // Four columns laid out vertically, with vertical scrolling turned off so the grid itself
        // never scrolls.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;//拒绝竖向滚动
            }
        };
        rcMenu.setLayoutManager(gridLayoutManager);
        detailAdapter = new PodCastDetailAdapter(menauModelList);
        rcMenu.setAdapter(detailAdapter);

        // The price request starts only after the grid is set up, once per setView call.
        getMemberSetMeal();
    }

    @SuppressLint("SetTextI18n")
    private void getMemberSetMeal() {
        HttpRequest httpRequest = new HttpRequest(this);
        // Plain GET with an empty parameter string; the callback parses the raw response text
        // itself.
        httpRequest.doGet("/jeecg-boot/api/user/getMemberSetMeal","",new HttpStringCallBack(){

            @Override
            public void onSuccess(Object response) {
                String s = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt throws JSONException when "code" is absent, which lands in the catch
                    // below and only prints the trace, with no toast.
                    int code = jsonObject.getInt("code");
                    // Both checks must pass; for example success true with code 500 goes to the
                    // failure toast.
                    if(jsonObject.getBoolean("success") && code == 200){
                        // The same response text is parsed a second time, now into the typed model
                        // that onClick later reads prices from.
                        model = JsonUtils.fromJson(s, MemberSetMealModel.class);
                        if(EmptyUtils.isNotEmpty(model.getResult())){
                            tvVipPrice1.setText("¥" + model.getResult().getMonthNow() +"元/月");
                            tvVipOldPrice1.setText("原价¥" + model.getResult().getMonthOriginal());
                            tvVipPrice2.setText("¥" + model.getResult().getSeasonNow() + "元/季");
                            tvVipOldPrice2.setText("原价¥" + model.getResult().getSeasonOriginal());
                            tvVipPrice3.setText("¥" + model.getResult().getLifelongNow() +"元/终身");
                            tvVipOldPrice3.setText("原价¥" + model.getResult().getLifelongOriginal());
                            // Seeds the amount with the monthly price to match the default
                            // chooseType of 0, so paying without tapping a card uses the month
                            // plan.
                            paymentAmount = model.getResult().getMonthNow();
                        }
                    }else{
                        ToastUtil.showMsg(getContext(),"网络请求失败",Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A transport failure shows the same message as a response the server rejected.
                ToastUtil.showMsg(getContext(),"网络请求失败",Toast.LENGTH_LONG);

            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getTitleBarType() {
        return -1;
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_vip_center;
    }

    @Override
    public void onClick(View v) {
        // Each card case sets all three backgrounds, so exactly one card is highlighted after any
        // tap.
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSurePay:
                // Passes the values as they stand; if prices never arrived, paymentAmount is still
                // 0.
                ActivityVipPayMent.actionStart(this,chooseType,paymentAmount,isOrderAddress);
                break;
            case R.id.ll_month_card:
                ll_month_card.setBackgroundResource(R.drawable.stock_purple_15);
                ll_season_card.setBackgroundResource(R.drawable.stock_gray_bg_10);
                ll_lifelong_card.setBackgroundResource(R.drawable.stock_gray_bg_10);
                chooseType = 0;
                // prices are only known once the set-meal request has succeeded
                if (model != null && model.getResult() != null) {
                    paymentAmount = model.getResult().getMonthNow();
                }
                break;
            case R.id.ll_season_card:
                ll_month_card.setBackgroundResource(R.drawable.stock_gray_bg_10);
                ll_season_card.setBackgroundResource(R.drawable.stock_purple_15);
                ll_lifelong_card.setBackgroundResource(R.drawable.stock_gray_bg_10);
                chooseType = 1;
                // Same guard as the month card: the highlight and chooseType still change even
                // when no price is known.
                if (model != null && model.getResult() != null) {
                    paymentAmount = model.getResult().getSeasonNow();
                }
                break;
            case R.id.ll_lifelong_card:
                ll_month_card.setBackgroundResource(R.drawable.stock_gray_bg_10);
                ll_season_card.setBackgroundResource(R.drawable.stock_gray_bg_10);
                ll_lifelong_card.setBackgroundResource(R.drawable.stock_purple_15);
                chooseType = 2;
                if (model != null && model.getResult() != null) {
                    paymentAmount = model.getResult().getLifelongNow();
                }
                break;
        }
    }
}

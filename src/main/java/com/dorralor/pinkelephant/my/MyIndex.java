/*
 * Shows the signed-in user's profile page inside a fragment: avatar, nickname, membership label,
 * earnings, team counts and a banner carousel, plus entries that open other screens. The layout is
 * inflated once and cached, and initView re-finds the views, re-sends the user-info and banner
 * requests and re-attaches click handlers every time it runs. Each request's callback fills fields
 * (model, prCodeUrl, avatar, banners) that onClick and the banner adapter read later. Clicks that
 * need profile data are ignored until the user-info request has stored a model with a result.
 */
package com.dorralor.pinkelephant.my;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.stx.xhb.xbanner.XBanner;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.home.model.BannerModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.activity.ActivityAboutUs;
import com.dorralor.pinkelephant.my.activity.ActivityCodeChange;
import com.dorralor.pinkelephant.my.activity.ActivityExtendCenter;
import com.dorralor.pinkelephant.my.activity.ActivityFeedBack;
import com.dorralor.pinkelephant.my.activity.ActivityServiceCenter;
import com.dorralor.pinkelephant.my.activity.ActivitySet;
import com.dorralor.pinkelephant.my.activity.ActivityShare;
import com.dorralor.pinkelephant.my.activity.ActivityTeamCarryOut;
import com.dorralor.pinkelephant.my.activity.ActivityVipCenter;
import com.dorralor.pinkelephant.my.activity.ActivityWithDraw;
import com.dorralor.pinkelephant.my.model.UserInfoModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 我的
 * */
public class MyIndex extends Fragment implements View.OnClickListener {
    /**
     * Taken from getActivity() on first inflation and passed to every screen launcher in onClick.
     */
    private Context context;
    private View view;

    /**
     * Last successful user-info response, or null before one arrives; onClick checks it before
     * using its result.
     */
    private UserInfoModel model;
    /**
     * Role code from the last response; setView reads it only when the user is a member.
     */
    private int role;

    private TextView tvMemberStu;//会员类型
    private ImageView ivHeadphoto;//头像

    private XBanner banner;
    private List<String> banners;//banner图片
    private LinearLayout llShare;
    private ImageView ivMsg;
    private LinearLayout llCodeChange;
    private LinearLayout llExtendCenter;
    private LinearLayout llTeamCarryOut;
    private TextView tvCopy;

    private LinearLayout feedback;
    private LinearLayout setUp;
    private LinearLayout customer_service;
    private LinearLayout about_us;

    private LinearLayout llOpenMember;

    private View view_my_profit;
    private View view_my_team;

    //我的收益
    private TextView totalProfit;
    private TextView tvMoney1value;
    private TextView tvMoney2value;

    //团队概况
    private TextView TalentTotal;
    private TextView Talentadded;

    private TextView tvUserName;
    private TextView tvPinkId;
    private TextView tvOpenVip;

    private ClipboardManager mClipboardManager;
    private ClipData mClipData;

    /**
     * QR-code URL from the profile; it is handed to the share screen and stays null until user
     * info loads.
     */
    private String prCodeUrl;
    /**
     * Only overwritten when the response carries a non-empty avatar, so a later empty value keeps
     * the previous one.
     */
    private String avatar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes null instead of savedInstanceState, so the base class restores nothing from a
        // saved instance.
        super.onCreate(null);
    }

    /**
     * Puts the given text in the arguments under the key "string"; nothing in this class reads it
     * back.
     */
    public static MyIndex newInstance(String data) {
        Bundle args = new Bundle();
        args.putString("string", data);
        MyIndex mBaseFragment = new MyIndex();
        mBaseFragment.setArguments(args);
        return mBaseFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceStates) {
        // The inflated view is kept in a field, so when the fragment's view is created again the
        // same tree is returned and initView is not re-run here.
        if (view == null) {
            view = inflater.inflate(R.layout.my_index, container, false);
            context = getActivity();
            initView();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the profile and banner are fetched again after the user returns
        // from another screen; on first display this follows the call made in onCreateView.
        initView();// 刷新页面数据
    }

    /**
     * Needs view to be set, so it must only run after onCreateView has inflated the layout.
     */
    public void initView() {
        banner = view.findViewById(R.id.banner);
        llShare = view.findViewById(R.id.llShare);

        ivMsg = view.findViewById(R.id.ivMsg);
        tvCopy = view.findViewById(R.id.tvCopy);
        llCodeChange = view.findViewById(R.id.llCodeChange);
        llExtendCenter = view.findViewById(R.id.llExtendCenter);
        tvOpenVip = view.findViewById(R.id.tvOpenVip);
        llTeamCarryOut = view.findViewById(R.id.llTeamCarryOut);

        feedback = view.findViewById(R.id.feedback);
        setUp = view.findViewById(R.id.setUp);
        customer_service = view.findViewById(R.id.customer_service);
        about_us = view.findViewById(R.id.about_us);
        view_my_profit = view.findViewById(R.id.view_my_profit);
        view_my_team = view.findViewById(R.id.view_my_team);
        ivHeadphoto = view.findViewById(R.id.ivHeadphoto);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvPinkId = view.findViewById(R.id.tvPinkId);
        tvMemberStu = view.findViewById(R.id.tvMemberStu);
        llOpenMember = view.findViewById(R.id.llOpenMember);

        // The profit and team values sit inside these two included views, so they are looked up
        // under them rather than under the root.
        totalProfit = view_my_profit.findViewById(R.id.totalProfit);
        tvMoney1value = view_my_profit.findViewById(R.id.tvMoney1value);
        tvMoney2value = view_my_profit.findViewById(R.id.tvMoney2value);

        TalentTotal = view_my_team.findViewById(R.id.TalentTotal);
        Talentadded = view_my_team.findViewById(R.id.Talentadded);

        // Draws the copy link underlined; anti-aliasing keeps the line smooth.
        tvCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvCopy.getPaint().setAntiAlias(true);

        // Both requests are asynchronous; this method returns before either callback fills the
        // views.
        getUserInfo();
        getBanner();

        // Handlers are set again on every call, each time replacing the previous one with the same
        // method.
        ivHeadphoto.setOnClickListener(this::onClick);
        llShare.setOnClickListener(this::onClick);
        llCodeChange.setOnClickListener(this::onClick);
        llExtendCenter.setOnClickListener(this::onClick);
        llTeamCarryOut.setOnClickListener(this::onClick);
        tvCopy.setOnClickListener(this::onClick);
        ivMsg.setOnClickListener(this::onClick);

        feedback.setOnClickListener(this::onClick);
        setUp.setOnClickListener(this::onClick);
        customer_service.setOnClickListener(this::onClick);
        about_us.setOnClickListener(this::onClick);
        view_my_profit.setOnClickListener(this::onClick);
        view_my_team.setOnClickListener(this::onClick);
        llOpenMember.setOnClickListener(this::onClick);
    }


    @Override
    public void onClick(View v) {
        // The avatar and the settings row share one branch; some branches return early while model
        // or its result is still missing.
        switch (v.getId()) {
            case R.id.ivHeadphoto:
            case R.id.setUp:
                //设置
                ActivitySet.actionStart(context, avatar);
                break;
            case R.id.tvCopy:
                //快速复制
                if (model == null || model.getResult() == null) break;
                mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the recommend id as plain text; the label "Simple test" is only the
                // clip's description.
                mClipData = ClipData.newPlainText("Simple test", model.getResult().getRecommendId());
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getContext(), "复制成功", Toast.LENGTH_LONG).show();
                break;
            case R.id.llOpenMember:
                //    跳转开通会员界面
                if (model == null || model.getResult() == null) break;
                ActivityVipCenter.actionStart(context, model);
                break;
            case R.id.customer_service:
                //    跳转客服中心界面
                ActivityServiceCenter.actionStart(context);
                break;
            case R.id.about_us:
                //    跳转关于我们界面
                ActivityAboutUs.actionStart(context);
                break;
            case R.id.view_my_team:
            case R.id.llExtendCenter:
                //扩展中心
                if (model == null || model.getResult() == null) break;
                ActivityExtendCenter.actionStart(context, model);
                break;
            // The withdrawal screen receives the withdrawable amount read from the current model.
            case R.id.view_my_profit:
                //提现、收益
                if (model == null || model.getResult() == null) break;
                ActivityWithDraw.actionStart(context, model.getResult().getWithdrawMoney());
                break;
            case R.id.llCodeChange:
                //兑换码
                ActivityCodeChange.actionStart(context);
                break;
            case R.id.llTeamCarryOut:
                //团队战果
                ActivityTeamCarryOut.actionStart(context);
                break;
            case R.id.llShare:
                //分享中心
                ActivityShare.actionStart(context, prCodeUrl);
                break;
            case R.id.feedback:
                //    意见反馈
                ActivityFeedBack.actionStart(context);
                break;
            case R.id.ivMsg:
                // Builds a pick request over external images that allows several to be chosen and
                // wraps it in a chooser; the answer comes back to onActivityResult with request
                // code 200.
                Intent intent = new Intent();
                /* 允许多选图片 */
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                /* 取得相片后返回本画面 */
                startActivityForResult(Intent.createChooser(intent, "选择照片"), 200);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    ClipData clip = data.getClipData();
                    // With multi-select the picks arrive as ClipData and only the first item is
                    // shown; a single pick arrives as the intent's data Uri.
                    Uri uri = clip != null ? clip.getItemAt(0).getUri() : data.getData();
                    if (uri != null) {
                        Glide.with(getActivity()).load(uri).into(ivMsg);
                    }
                    break;
            }
        }
    }

    /**
     * 获取用户消息
     */
    private void getUserInfo() {
        // Sends a GET with an empty parameter string; onFailure is left empty, so a failed request
        // leaves the page showing its previous values.
        HttpRequest request = new HttpRequest(getContext());
        request.doGet("/jeecg-boot/api/user/refreshUserMessage", "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Returns if the fragment has been detached, since getActivity() and the views are
                // used below.
                if (getActivity() == null) return;
                String relust = result.toString();
                // An empty body is treated as a lost session and logs the user out.
                if (TextUtils.isEmpty(relust) || relust == null) {
                    MethodUtils.logoutAfter(getActivity());
                } else {
                    try {
                        JSONObject object = new JSONObject(relust);
                        int code = object.getInt("code");
                        Boolean success = object.getBoolean("success");
                        // Only accepts the payload when both success is true and code is 200; for
                        // example code 200 with success false updates nothing.
                        if (success && code == 200) {
                            model = JsonUtils.fromJson(relust, UserInfoModel.class);
                            setView(model);
                            //本地只记下已设置支付密码，不保存密码本身
                            if (EmptyUtils.isNotEmpty(model.getResult()) && EmptyUtils.isNotEmpty(model.getResult().getBalancePassword())) {
                                SPUtils.setSharedStringData(getContext(), "PayPassWord", "1");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errno, String strMsg) {

            }
        });
    }

    /**
     * Each field is written only when non-empty, so values missing from a response keep whatever
     * the view showed before.
     */
    private void setView(UserInfoModel model) {
        UserInfoModel.ResultBean result = model.getResult();
        // With no result, a toast asks the user to retry and no field or view is changed.
        if (EmptyUtils.isEmpty(result)) {
            ToastUtil.showMsg(getContext(), "获取用户会员信息失败，请重试", Toast.LENGTH_LONG);
            return;
        }
        //拿到加粉二维码
        prCodeUrl = model.getResult().getPrCodeUrl();
        //设置头像
        if (EmptyUtils.isNotEmpty(result.getAvatar())) {
            avatar = result.getAvatar();
            Glide.with(getActivity()).load(result.getAvatar()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHeadphoto);
        }
        //昵称
        if (EmptyUtils.isNotEmpty(result.getNickname())) {
            tvUserName.setText(result.getNickname());
        }
        //推荐Id
        if (EmptyUtils.isNotEmpty(result.getRecommendId())) {
            tvPinkId.setText("粉象id：" + result.getRecommendId());
        }

        //会员状态
        role = result.getRole();
        // The member-status text is hidden whenever isMember is present; tvOpenVip shows the
        // status instead.
        if (EmptyUtils.isNotEmpty(result.getIsMember())) {
            //是否是会员 0--否 1--是
            tvMemberStu.setVisibility(View.INVISIBLE);
            // Members get a label based on role; non-members get the open-membership prompt.
            if (result.getIsMember() == 1) {
                // Role 0 is the only member role that keeps the open-member row visible and shows
                // the expiry time followed by the expiry suffix.
                if (role == 0) {
                    tvOpenVip.setText(result.getExpirationTime() + "到期");
                } else if (role == 1) {
                    tvOpenVip.setText("终身会员");
                    llOpenMember.setVisibility(View.GONE);
                } else if (role == 2) {
                    tvOpenVip.setText("播主");
                    llOpenMember.setVisibility(View.GONE);
                } else if (role == 3) {
                    tvOpenVip.setText("超级播主");
                    llOpenMember.setVisibility(View.GONE);
                } else if (role == 4) {
                    tvOpenVip.setText("超级渠道");
                    llOpenMember.setVisibility(View.GONE);
                }
            } else {
                tvOpenVip.setText("开通会员");
            }
        }
        //总收益
        if (EmptyUtils.isNotEmpty(result.getAllEarnings())) {
            totalProfit.setText("总收益：¥" + result.getAllEarnings());
        }
        //可提现
        if (EmptyUtils.isNotEmpty(result.getWithdrawMoney())) {
            tvMoney1value.setText(String.valueOf(result.getWithdrawMoney()));
        }
        //今日收益
        if (EmptyUtils.isNotEmpty(result.getTodayEarnings())) {
            tvMoney2value.setText(String.valueOf(result.getTodayEarnings()));
        }
        //团队总人数
        if (EmptyUtils.isNotEmpty(result.getAllTeamNum())) {
            TalentTotal.setText(String.valueOf(result.getAllTeamNum()));
        }
        //直属团队人数
        if (EmptyUtils.isNotEmpty(result.getDirectTeamNum())) {
            Talentadded.setText(String.valueOf(result.getDirectTeamNum()));
        }

    }

    /**
     * 获取轮播图
     */
    private void getBanner() {
        HttpRequest request = new HttpRequest(getContext());
        // Appends 3 to the banner-list path, so the request goes to ".../getBannerList/3".
        request.doGet("/jeecg-boot/api/user/getBannerList/" + 3, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (getActivity() == null) return;
                String relust = result.toString();
                try {
                    JSONObject object = new JSONObject(relust);
                    // The value is discarded, but a missing "message" key throws here and skips
                    // the banner update.
                    object.getString("message");
                    Boolean success = object.getBoolean("success");
                    int code = object.getInt("code");

                    // On success banners is replaced by a new list, so images from an earlier
                    // response never remain.
                    if (code == 200 && success) {
                        BannerModel model = JsonUtils.fromJson(relust, BannerModel.class);
                        banners = new ArrayList<>();
                        // Keeps the server's order; for example results with banners A then B
                        // become [A, B] and are shown in that order.
                        for (int i = 0; i < model.getResult().size(); i++) {
                            String url = model.getResult().get(i).getBanner();
                            banners.add(url);
                        }
                        setBannerView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errno, String strMsg) {
            }
        });
    }

    /**
     * 设置轮播图
     */
    private void getBannerImg(String urls) {
        // Splitting on commas turns "a,b" into two entries; the length check always passes because
        // split returns at least one element, and an empty string gives one empty entry.
        String[] bannerStr = urls.split(",");
        if (bannerStr.length > 0) {
            banners = new ArrayList<>();
            for (int i = 0; i < bannerStr.length; i++) {
                banners.add(bannerStr[i]);
            }
        }
        setBannerView();
    }

    /**
     * 设置轮播图适配器
     */
    private void setBannerView() {
        // Passes banners as the data list with null tips, using item_banner1 as each page's
        // layout.
        banner.setData(R.layout.item_banner1, banners, null);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageView img = ((RelativeLayout) view).findViewById(R.id.ivBanner);
                //获取轮播图图片
                Glide.with(getActivity())
                        .load(banners.get(position))
                        .placeholder(R.mipmap.icon_banner).into(img);
            }
        });
    }
}

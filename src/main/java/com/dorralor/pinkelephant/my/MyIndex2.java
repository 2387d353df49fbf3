/*
 * A fragment for the user's profile page: it inflates its layout once, and initView binds the
 * widgets, starts two asynchronous GET requests (user info and banner list) and registers this
 * fragment as the click listener. initView runs when the view is first created and again on every
 * onResume. A successful user-info response is stored in model and pushed into the header views by
 * setView; banner URLs go into banners and then into the XBanner carousel. onClick reads the state
 * that the callbacks fill in (model, avatar, prCodeUrl) and, by view id, opens other screens,
 * copies the user's recommend ID or opens an image picker. The picker result comes back through
 * onActivityResult.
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
import com.dorralor.pinkelephant.my.activity.ActivityFeedBack;
import com.dorralor.pinkelephant.my.activity.ActivityServiceCenter;
import com.dorralor.pinkelephant.my.activity.ActivitySet;
import com.dorralor.pinkelephant.my.activity.ActivityShare;
import com.dorralor.pinkelephant.my.activity.ActivityVipCenter;
import com.dorralor.pinkelephant.my.model.UserInfoModel;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIndex2 extends Fragment implements View.OnClickListener{

    /**
     * The inflated root is kept across onCreateView calls and inflated only while null, so coming
     * back to this fragment reuses the same view tree.
     */
    private View view;
    /**
     * Image URLs in the order the banner response lists them; setBannerView and its adapter read
     * them by position.
     */
    private List<String> banners;
    private XBanner banner;
    private LinearLayout llShare;
    /**
     * Filled from the user-info response and handed to the share screen; null until that response
     * arrives.
     */
    private String prCodeUrl;
    private ImageView ivMsg,ivHeadphoto;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    private TextView tvCopy,tvPinkId,tvUserName,tvMemberStu,tvOpenVip;
    private LinearLayout llCodeChange,feedback,setUp,customer_service,about_us;
    private Context context;
    private RelativeLayout llOpenMember;
    /**
     * The last successful user-info response; stays null until then, which is why the copy and
     * membership branches check it first.
     */
    private UserInfoModel model;
    /**
     * Set only when the response carries a non-empty avatar; otherwise it keeps its earlier value,
     * which may be null.
     */
    private String avatar;
    /**
     * Role number from the user-info response, which picks the membership label in setView.
     */
    private int role;

    @Override
    public void onClick(View v) {
        // Each branch is chosen by the tapped view's id; setUp and ivHeadphoto share one branch.
        switch (v.getId()){
            case  R.id.llShare:
                //分享
                ActivityShare.actionStart(context,prCodeUrl);
                break;
            case R.id.ivMsg:
                //选择图片
                Intent intent = new Intent();
                // EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData, which
                // onActivityResult handles.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_PICK);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 200 must match the check in onActivityResult, or the picked image
                // is ignored.
                startActivityForResult(Intent.createChooser(intent, "选择照片"), 200);
                break;
            case R.id.tvCopy:
                // model is only assigned after getUserInfo gets a successful response; before that
                // the tap does nothing.
                if (model == null || model.getResult() == null) break;
                // Copies the recommend ID as plain text; "Simple test" is only the clip's label.
                mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                mClipData = ClipData.newPlainText("Simple test", model.getResult().getRecommendId());
                mClipboardManager.setPrimaryClip(mClipData);
                //万能公共吐司
                ToastUtils.show("复制成功");
                break;
            case R.id.llCodeChange:
                //兑换码
                ActivityCodeChange.actionStart(context);
                break;
            case R.id.feedback:

                //反馈
                ActivityFeedBack.actionStart(context);
                break;
            case R.id.setUp:
            // The avatar tap falls through to the settings branch, so both open the settings
            // screen with the current avatar, possibly null.
            case R.id.ivHeadphoto:

                //设置
                ActivitySet.actionStart(context,avatar);
                break;
            case R.id.customer_service:
                //客服
                ActivityServiceCenter.actionStart(context);
                break;
            case R.id.about_us:
                //关于我们
                ActivityAboutUs.actionStart(context);
                break;
            case R.id.llOpenMember:

                //开通会员
                if (model == null || model.getResult() == null) break;
                ActivityVipCenter.actionStart(context,model);
                break;
        }
    }

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked item is shown. A result that carries no ClipData shows the single
        // picture in its data.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            ClipData clipData = data.getClipData();
            Uri uri = clipData != null ? clipData.getItemAt(0).getUri() : data.getData();
            if (uri != null){
                // The picked image replaces the picture of ivMsg itself, the view that opened the
                // picker.
                Glide.with(getActivity())
                        .load(uri)
                        .into(ivMsg);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Because initView runs on every resume, user info and banners are fetched again each time
        // the fragment comes back to the foreground.
        initView();
    }
    /**
     * Stores param1 in the arguments bundle under the key "string".
     */
    public static  MyIndex2  newInstance(String param1) {
        MyIndex2 fragment = null;

            Bundle args = new Bundle();
            args.putString("string", param1);
             fragment=new MyIndex2();
            fragment.setArguments(args);

       return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.my_index2, container, false);
            // The hosting activity is captured here, and the click handlers use it to start other
            // screens.
            context=getActivity();
            initView();
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
    }

    /**
     * Needs view to be already inflated, so it may only run after onCreateView.
     */
    public void initView(){
        banner=view.findViewById(R.id.banner);
        llShare=view.findViewById(R.id.llShare);
        ivMsg=view.findViewById(R.id.ivMsg);
        tvCopy=view.findViewById(R.id.tvCopy);
        llCodeChange=view.findViewById(R.id.llCodeChange);
        tvOpenVip=view.findViewById(R.id.tvOpenVip);
        feedback=view.findViewById(R.id.feedback);
        setUp=view.findViewById(R.id.setUp);
        customer_service=view.findViewById(R.id.customer_service);
        about_us=view.findViewById(R.id.about_us);
        ivHeadphoto=view.findViewById(R.id.ivHeadphoto);
        tvUserName=view.findViewById(R.id.tvUserName);
        tvPinkId=view.findViewById(R.id.tvPinkId);
        tvMemberStu=view.findViewById(R.id.tvMemberStu);
        llOpenMember=view.findViewById(R.id.llOpenMember);
        // Underlines the copy link; the anti-alias flag smooths the underlined text.
        tvCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        tvCopy.getPaint().setAntiAlias(true);//去除锯齿

        // Both calls return at once; their callbacks fill the views later.
        getUserInfo();
        getBanner();

        ivHeadphoto.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llCodeChange.setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        ivMsg.setOnClickListener(this);
        feedback.setOnClickListener(this);
        setUp.setOnClickListener(this);
        customer_service.setOnClickListener(this);
        about_us.setOnClickListener(this);
        llOpenMember.setOnClickListener(this);
    }


    private void getUserInfo() {
        // GET with an empty parameter string; the response body is JSON text.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/refreshUserMessage", "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                // The response can arrive after the fragment is detached; with no activity, Glide
                // and the logout call could not run, so the result is dropped.
                if (getActivity() == null) return;
                String s = result.toString();
                // An empty body is treated as a lost session, and the user is logged out.
                if (TextUtils.isEmpty(s) || s == null) {
                    MethodUtils.logoutAfter(getActivity());
                    return;
                }
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    Boolean success = obj.getBoolean("success");
                    // Only code 200 with success true replaces model and refreshes the views; any
                    // other reply keeps the previous model. Missing keys throw JSONException,
                    // which is only logged.
                    if (code == 200 && success) {
                        model = JsonUtils.fromJson(s, UserInfoModel.class);
                        setView(model);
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

    private void setView(UserInfoModel model) {
        UserInfoModel.ResultBean result = model.getResult();
        // A response without a result only shows a toast and leaves the fields and views
        // unchanged.
        if (EmptyUtils.isEmpty(result)){
            ToastUtils.show("获取用户会员信息失败，请重试");
            return;
        }
        prCodeUrl=model.getResult().getPrCodeUrl();
        // Each field overwrites its view only when non-empty, so missing fields keep what the
        // layout or an earlier response showed.
        if (EmptyUtils.isNotEmpty(result.getAvatar())) {
            //加载头像
            avatar=result.getAvatar();
            Glide.with(getActivity())
                    .load(avatar)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(ivHeadphoto);
        }
        if (EmptyUtils.isNotEmpty(result.getNickname())) {
            //粉象名称
            tvUserName.setText(result.getNickname());
        }
        if (EmptyUtils.isNotEmpty(result.getRecommendId())) {
            //用户ID
            tvPinkId.setText("粉象id："+result.getRecommendId());
        }

        role = result.getRole();
        // Whenever isMember is present, tvMemberStu is hidden.
        if (EmptyUtils.isNotEmpty( result.getIsMember())) {
            //用户会员状态
            tvMemberStu.setVisibility(View.INVISIBLE);
            // For example, isMember 1 with role 0 shows the expiration time plus "到期" and keeps
            // the open-member row. Roles 1 to 4 show a fixed label and hide the row. Any other
            // role leaves tvOpenVip as it was, and an isMember other than 1 shows "开通会员".
            if (result.getIsMember() == 1) {
                if (role==0) {
                    tvOpenVip.setText(result.getExpirationTime() + "到期");
                } else if (role==1) {
                    tvOpenVip.setText("终身会员");
                    llOpenMember.setVisibility(View.GONE);
                }else if (role==2) {
                    tvOpenVip.setText("播主");
                    llOpenMember.setVisibility(View.GONE);
                }else if (role==3) {
                    tvOpenVip.setText("超级播主");
                    llOpenMember.setVisibility(View.GONE);
                }else if (role==4) {
                    tvOpenVip.setText("超级渠道");
                    llOpenMember.setVisibility(View.GONE);
                }
            } else {
                tvOpenVip.setText("开通会员");
            }
        }
    }

    /**
     * 获取轮播图
     */
    private void getBanner() {
        // The number 3 is appended as the last path segment of the banner-list URL.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/getBannerList/" + 3, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                if (getActivity() == null) return;
                String s = result.toString();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(s);
                    String message = obj.getString("message");
                    Boolean success = obj.getBoolean("success");
                    int code = obj.getInt("code");
                    if (code == 200 && success) {
                        BannerModel model = JsonUtils.fromJson(s, BannerModel.class);
                        // Each successful response builds a fresh list that replaces the previous
                        // one.
                        banners = new ArrayList<>();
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
            public void onFailure(int code, String errorMsg) {

            }
        });
    }

    private void setBannerView() {
        // Item layout item_banner1 with the URL list; null means no tip text.
        banner.setData(R.layout.item_banner1, banners, null);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Each item's root must be a RelativeLayout containing ivBanner, or the cast
                // fails.
                ImageView imageView=((RelativeLayout) view).findViewById(R.id.ivBanner);
                // The placeholder icon shows until the URL's image has loaded.
                Glide.with(getActivity())
                        .load(banners.get(position))
                        .placeholder(R.mipmap.icon_banner)
                        .into(imageView);
            }
        });
    }
}

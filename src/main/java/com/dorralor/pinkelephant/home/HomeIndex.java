/*
 * Home tab fragment that shows a banner carousel and the user's list of scripts, both loaded from
 * the server with HttpRequest. The script list is shown with a fixed introductory entry at
 * position 0, and taps on a row's child views open edit, delete, popup, prompt-broadcast or
 * prompt-shoot actions, each allowed only when the stored isLogin flag is true and otherwise
 * sending the user to login. Prompt shooting first checks camera, storage and audio permissions,
 * keeping the chosen script in a field until the permission result arrives. Both requests start
 * from initView, which runs again on every resume.
 */
package com.dorralor.pinkelephant.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.stx.xhb.xbanner.XBanner;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.home.activity.ActivityAddNewText;
import com.dorralor.pinkelephant.home.activity.ActivityPopuSet;
import com.dorralor.pinkelephant.home.activity.ActivityPromptBroad;
import com.dorralor.pinkelephant.home.activity.ActivityTool;
import com.dorralor.pinkelephant.home.activity.ActivityPromptShot;
import com.dorralor.pinkelephant.home.adapter.HomeAdapter;
import com.dorralor.pinkelephant.home.model.BannerModel;
import com.dorralor.pinkelephant.home.model.MyTextModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.MoreBottomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeIndex extends Fragment implements View.OnClickListener {
    private static final int REQUEST_CODES = 100;
    /**
     * Request code for the shooting permissions; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Root view kept across onCreateView calls so the layout is inflated and set up only once per
     * fragment instance.
     */
    private View view;
    private XBanner banner;
    private RecyclerView rcCommon;
    private HomeAdapter adapter;
    private List<String> items;
    /**
     * Banner image URLs; setBannerView hands this list to the carousel and the page loader reads
     * it again for each page.
     */
    private List<String> banners;
    private LinearLayout llAddNewtext, llTool;
    /**
     * Last parsed script response, with its result list replaced by the list that includes the
     * introductory entry, so positions from the adapter index it directly.
     */
    private MyTextModel model;
    private TextView tvTips;
    private Context context;
    private AlertDialog mOpenPermission;
    private String shotContent;//提词拍摄的台本

    /**
     * Puts the text into the arguments Bundle under the key string; arguments set this way are
     * kept when the system recreates the fragment.
     */
    public static HomeIndex newInstance(String text) {
        // 创建fragment的时候传递的参数
        Bundle bundle = new Bundle();
        bundle.putString("string", text);
        HomeIndex fragment = new HomeIndex();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and runs initView; later calls return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.home_index, container, false);
            context = getActivity();
            initView();

        }
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Passes null to the base class, so saved state such as child fragment state is not
        // restored.
        super.onCreate(null);
    }

    /**
     * Looks up the views, binds both buttons to onClick and starts the banner and script requests.
     * It runs from onCreateView and again from every onResume, so each time the fragment resumes
     * both lists are fetched again.
     */
    public void initView() {
        banner = view.findViewById(R.id.banner);
        rcCommon = view.findViewById(R.id.rcCommon);
        llAddNewtext = view.findViewById(R.id.llAddNewtext);
        llTool = view.findViewById(R.id.llTool);
        tvTips = view.findViewById(R.id.tvTips);

        llAddNewtext.setOnClickListener(this::onClick);
        llTool.setOnClickListener(this::onClick);

        getBanner();
        getSelectMyText();
    }

    //获取台本列表
    private void getSelectMyText() {
        // Posts with an empty body; the reply JSON must hold code, success and message, or the
        // JSONException below is caught and the list stays as it was.
        new HttpRequest(getContext()).doPost("/jeecg-boot/api/text/selectMyText", "", new HttpStringCallBack() {
            public void onSuccess(Object response) {
                String data = response.toString();
                // An empty reply calls MethodUtils.logoutAfter and returns without touching the
                // list.
                if (TextUtils.isEmpty(data) || data == null) {
                    MethodUtils.logoutAfter(getActivity());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // Only code 200 with success true refreshes the list; any other reply leaves
                    // it unchanged.
                    if (code == 200 && success == true) {
                        model = JsonUtils.fromJson(data, MyTextModel.class);
                        List<MyTextModel.ResultBean> results = new ArrayList<>();
                        // Fixed introductory entry placed ahead of the server records, so server
                        // record i ends up at position i + 1; two records give a list of three
                        // rows.
                        MyTextModel.ResultBean headRb = new MyTextModel.ResultBean("粉象记忆只做风口上的事", "粉象提词器是一站式短视频服务平台，全网最懂你的播客必备软件，粉象提词器让你轻松写剧本，无需背台词，提升90%的创作拍摄时间，可任意悬浮提词拍摄，剧本实现云端同步，随时管理台本，一人一部手机就可以轻松搞定，省时又省力，用粉象记忆——让世界发现你", 120, 40);
                        results.add(headRb);
                        results.addAll(model.getResult());
                        // Storing the padded list back into the model keeps model and results in
                        // step, since ActivityPopuSet receives the model together with an adapter
                        // position.
                        model.setResult(results);

                        // A new adapter and click handler are built on every successful load
                        // rather than updating the old ones.
                        initMyTextView(results);
                        // The tips view is hidden after any successful load, even one with no
                        // server records, because the introductory row is always present.
                        tvTips.setVisibility(View.GONE);
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, String error_msg) {
            }
        });
    }

    private void initMyTextView(List<MyTextModel.ResultBean> result) {
        adapter = new HomeAdapter(result);
        // Vertical scrolling is turned off, so the list itself does not respond to vertical drags.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rcCommon.setLayoutManager(linearLayoutManager);
        rcCommon.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ivMore:
                        // A new dialog is created for each tap; both of its actions dismiss it
                        // after either starting the action or sending the user to login.
                        MoreBottomDialog moreBottomDialog = new MoreBottomDialog();
                        moreBottomDialog.setClicklistener(new MoreBottomDialog.ClickListenerInterface() {
                            @Override
                            public void editText() {
                                if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                                    ActivityAddNewText.actionStart(context, result.get(position), 2);
                                } else {
                                    AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                                }
                                moreBottomDialog.dismiss();
                            }

                            @Override
                            public void deleteText() {
                                if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                                    deleteMyText(result.get(position).getId());
                                } else {
                                    AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                                }
                                moreBottomDialog.dismiss();
                            }
                        });
                        moreBottomDialog.show(getChildFragmentManager());
                        break;
                    case R.id.llPopuText:
                        if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                            // Passes the whole model together with the position rather than the
                            // single record.
                            ActivityPopuSet.actionStart(context, model, position, 2);
                        } else {
                            AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                        }
                        break;
                    case R.id.tvPromptBroad:
                        if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                            ActivityPromptBroad.actionStart(context, result.get(position).getContent());
                        } else {
                            AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                        }
                        break;
                    case R.id.tvPromptShot:
                        if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                            // The script is kept in a field because, when permissions must be
                            // requested, it is read again in onRequestPermissionsResult.
                            shotContent = result.get(position).getContent();
                            checkPermission();
                        } else {
                            AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                        }
                        break;
                    case R.id.tvContent:
                        if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                            // Tapping the row text opens the same editor as the menu's edit
                            // action, with the record and mode 2.
                            ActivityAddNewText.actionStart(context, result.get(position), 2);
                        } else {
                            AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    //删除台本
    private void deleteMyText(String id) {
        // The id goes in the URL path, with an empty body.
        new HttpRequest(getContext()).doPost("/jeecg-boot/api/text/deleteMyText/" + id, "", new HttpStringCallBack() {
            public void onSuccess(Object response) {
                String data = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (code == 200 && success == true) {
                        ToastUtil.showMsg(getContext(), message, Toast.LENGTH_LONG);
                        // On success the list is fetched again, which rebuilds the adapter from
                        // the server's current records.
                        getSelectMyText();
                    } else {
                        ToastUtil.showMsg(getContext(), message, Toast.LENGTH_LONG);

                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showMsg(getContext(), "删除台本失败", Toast.LENGTH_LONG);
            }
        });
    }

    private void getBanner() {
        // Requests the banner list with 1 appended to the path; banners is rebuilt only on a
        // successful reply, otherwise the previous banners stay in place.
        new HttpRequest(getContext()).doGet("/jeecg-boot/api/user/getBannerList/" + 1, "", new HttpStringCallBack() {
            public void onSuccess(Object response) {
                String data = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String message = jsonObject.getString("message");
                    Boolean success = jsonObject.getBoolean("success");
                    int code = jsonObject.getInt("code");
                    if (code == 200 && success) {
                        BannerModel bannerModel = JsonUtils.fromJson(data, BannerModel.class);
                        banners = new ArrayList<>();
                        // Takes each result's banner field in order, so carousel pages follow the
                        // server's order.
                        for (int i = 0; i < bannerModel.getResult().size(); i++) {
                            banners.add(bannerModel.getResult().get(i).getBanner());
                        }
                        setBannerView();
                    }
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onFailure(int statusCode, String error_msg) {
            }
        });
    }

    private void getBannerImg(String img) {

        String[] str = img.split(",");
        if (str.length > 0) {
            banners = new ArrayList<>();
            for (int i = 0; i < str.length; i++) {
                banners.add(str[i]);
            }
        }
        setBannerView();
    }

    private void setBannerView() {
        // Gives the carousel the URL list for its page count and no tip texts; the loader below
        // then fills each page.
        banner.setData(R.layout.item_banner1, banners, null);
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Each page view is cast to RelativeLayout, so the root of item_banner1 must be
                // one.
                RelativeLayout rlt = (RelativeLayout) view;
                ImageView bannerImage = rlt.findViewById(R.id.ivBanner);
                // Reads the banners field at the moment a page loads, showing icon_banner until
                // Glide finishes.
                Glide.with(context).load(banners.get(position))
                        .placeholder(R.mipmap.icon_banner).into(bannerImage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAddNewtext:
                if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                    ActivityAddNewText.actionStart(context, 1);
                } else {
                    AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                }
                break;
            case R.id.llTool:
                if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                    ActivityTool.actionStart(context);
                } else {
                    AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    private void checkPermission() {
        try {
            // Runtime checks apply from Android 6.0; if any of camera, write storage, read storage
            // or record audio is missing, all four are requested together through the fragment, so
            // the answer arrives in onRequestPermissionsResult with REQUEST_CODE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 检查该权限是否已经获取
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PermissionChecker.PERMISSION_GRANTED) {
                    // 已经获取权限
                    Intent intent = new Intent(getActivity(), ActivityPromptShot.class).putExtra("content", shotContent);
                    // With all four permissions already granted, the shooting screen opens at once
                    // with the saved script.
                    getActivity().startActivity(intent);

                } else {
                    //申请权限
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            // Any exception while checking or launching is printed and the tap does nothing more.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            //当呼叫requestPermission的时候，回传requestCode
            case REQUEST_CODE:
                // Only the first entry is checked, which is CAMERA because it comes first in the
                // request array; with camera granted and audio denied, for instance, the shooting
                // screen still opens.
                if ((grantResults.length > 0) && (grantResults[0] == PermissionChecker.PERMISSION_GRANTED)) {
                    //已获得 CAMERA 权限
                    Intent intent = new Intent(getActivity(), ActivityPromptShot.class).putExtra("content", shotContent);
                    getActivity().startActivity(intent);
                } else {
                    //未获得 CAMERA 权限
                    Toast.makeText(context, "您已拒绝申请权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

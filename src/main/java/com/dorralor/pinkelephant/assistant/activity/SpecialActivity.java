/*
 * Shows one selected text group: it loads the header image from the url extra, posts the id extra
 * to the group-detail endpoint and lists the returned texts in a RecyclerView whose layout manager
 * turns off vertical scrolling. Row child clicks open the text editor, the pop-up text settings,
 * the prompt board or the prompt shooter, or open a bottom dialog that edits or deletes the text.
 * A successful delete reruns initView, which fetches the list again and builds a new adapter. The
 * prompt shooter starts only once camera permission is held, so the chosen text waits in
 * shotContent until the permission result arrives.
 */
package com.dorralor.pinkelephant.assistant.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.immersionbar.ImmersionBar;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.adapter.TextsDetialAdapter;
import com.dorralor.pinkelephant.assistant.model.SelectedTextsDetialModel;
import com.dorralor.pinkelephant.base.BaseActivity2;
import com.dorralor.pinkelephant.home.activity.ActivityAddNewText;
import com.dorralor.pinkelephant.home.activity.ActivityPopuSet;
import com.dorralor.pinkelephant.home.activity.ActivityPromptBroad;
import com.dorralor.pinkelephant.home.activity.ActivityPromptShot;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.ToastUtil;
import com.dorralor.pinkelephant.widget.MoreBottomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends BaseActivity2 {

    private ImageView back;
    /**
     * Group id read from the "id" extra and appended to the detail request path.
     */
    private String id;
    /**
     * Image address read from the "url" extra and loaded into mIv as a bitmap.
     */
    private String url;
    private ImageView mIv;
    private RecyclerView rcCommon;
    /**
     * Last parsed detail response; the pop-up settings and prompt board cases read from it by row
     * position.
     */
    private SelectedTextsDetialModel model;
    private TextsDetialAdapter adapter;
    /**
     * Set before checkPermission so that onRequestPermissionsResult can still open the shooter
     * with it after the system dialog closes.
     */
    private String shotContent;//提词拍摄的台本

    /**
     * Starts this screen with the group id and header image url that initView reads back from the
     * intent.
     */
    public static void actionStart(Context context, String id,String url) {
        final Intent intent = new Intent(context, SpecialActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_special;
    }

    @Override
    protected void initImmersionBar() {
        // The base setup runs first; this then ties the status bar to the top_view placeholder and
        // lays the screen out full screen.
        super.initImmersionBar();
        ImmersionBar.with(this)
                .statusBarView(R.id.top_view)
                .navigationBarColor(R.color.colorPrimary)
                .fullScreen(true)
                .init();
    }

    @Override
    protected void initView() {
        super.initView();
        id = getIntent().getStringExtra("id");
        url = getIntent().getStringExtra("url");
        // Reconfigures the bars already set in initImmersionBar, with bar alpha 0 so the bar
        // colours start fully transparent.
        ImmersionBar.with(this)
                .statusBarColorTransform(R.color.orange)
                .navigationBarColorTransform(R.color.tans)
                .barAlpha(0f)
                .init();
        mIv = (ImageView) findViewById(R.id.mIv);
        back = (ImageView) findViewById(R.id.back);
        rcCommon = (RecyclerView) findViewById(R.id.rcCommon);

        // Only the back button is wired here; onClick finishes the activity for it.
        back.setOnClickListener(this::onClick);

        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(mIv);
        // The fetch runs on every initView call, including the one made after a successful delete.
        getSelectedTextsDetial();
    }

    private void getSelectedTextsDetial() {
        // Posts an empty body; the group id travels only in the path.
        new HttpRequest(this).doPost("/jeecg-boot/api/text/selectGoodsMessage/"+id, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String result = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    // Only code 200 together with success true updates the list; any other
                    // response leaves the current rows as they are.
                    if (code == 200 && success) {
                        // The full response text is parsed a second time into the model, after the
                        // JSONObject check above.
                        model = JsonUtils.fromJson(result, SelectedTextsDetialModel.class);
                        // A response without texts sets an empty adapter, so no deleted text stays
                        // listed.
                        if (EmptyUtils.isNotEmpty(model.getResult().getTexts())&&model.getResult().getTexts().size()>0){
                            setAdapter(model.getResult().getTexts());
                        }else {
                            setAdapter(new ArrayList<>());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

            }
        });
    }

    /**
     * Each call makes a new adapter and layout manager, so a reload replaces the rows instead of
     * updating them. The listener captures textList, so each position indexes the list this
     * adapter was built from.
     */
    private void setAdapter(List<SelectedTextsDetialModel.ResultBean.TextsBean> textList) {
        adapter = new TextsDetialAdapter(textList);
        rcCommon.setLayoutManager(new LinearLayoutManager(this){
            @Override public boolean canScrollVertically() {
                return false;
            }
        });
        rcCommon.setAdapter(adapter);
        // Child clicks arrive only from the views the adapter registers with addOnClickListener in
        // convert.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.tvContent: //文案详情
                        // Opens the editor with the row's text and mode 3; editText below opens
                        // the same screen the same way.
                        ActivityAddNewText.actionStart(SpecialActivity.this,textList.get(position),3);
                        break;
                    case R.id.ivMore: //编辑或删除弹窗
                        // A new dialog is made per click; each callback acts on the captured
                        // position and then dismisses it.
                        final MoreBottomDialog moreBottomDialog = new MoreBottomDialog();
                        moreBottomDialog.setClicklistener(new MoreBottomDialog.ClickListenerInterface() {
                            @Override
                            public void editText() {
                                ActivityAddNewText.actionStart(SpecialActivity.this,textList.get(position),3);
                                moreBottomDialog.dismiss();
                            }

                            @Override
                            public void deleteText() {
                                // Deletes by the text's own id; the list reloads only after the
                                // server confirms.
                                deleteMyText(textList.get(position).getId());
                                moreBottomDialog.dismiss();
                            }
                        });
                        moreBottomDialog.show(getSupportFragmentManager());
                        break;
                    case R.id.llPopuText://弹字设置
                        // Passes the whole model together with the position, not the single text.
                        ActivityPopuSet.actionStart(SpecialActivity.this,model,position,3);
                        break;
                    case R.id.tvPromptBroad://提词板
                        // Reads the content through model; for a non-empty list that is the same
                        // list textList holds.
                        ActivityPromptBroad.actionStart(SpecialActivity.this,model.getResult().getTexts().get(position).getContent());
                        break;
                    case R.id.tvPromptShot://提词拍摄
                        shotContent = textList.get(position).getContent();
                        checkPermission();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * On success the server message is shown and initView reloads the screen; on any other code
     * only the message is shown.
     */
    private void deleteMyText(String myTextId) { //删除我的文案
        new HttpRequest(this).doPost("/jeecg-boot/api/text/deleteMyText/"+myTextId, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String result = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (code == 200 && success) {
                        ToastUtil.showMsg(SpecialActivity.this,message,Toast.LENGTH_LONG);
                        initView();
                    }else {
                        ToastUtil.showMsg(SpecialActivity.this,message,Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A network failure shows a fixed message and leaves the list unchanged.
                ToastUtil.showMsg(SpecialActivity.this,"删除台本失败",Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void setListener() {

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Must match the code checked in onRequestPermissionsResult, so only this camera request is
     * handled there.
     */
    private static final int REQUEST_CODE = 101;

    //申请拍摄权限
    private void checkPermission() {
        try {
            //版本判断
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionChecker
                        .checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat
                            .requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CODE);
                } else {
                    ActivityPromptShot.actionStart(this, shotContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_CODE) {
            // An empty grantResults array counts as a denial; otherwise only the first entry, the
            // camera, is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ActivityPromptShot.actionStart(this, shotContent);
            } else {
                //拒绝授权
                Toast.makeText(this, "您已拒绝申请权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

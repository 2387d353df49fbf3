/*
 * Plays one video with a like toggle and share actions, using one of two serializable list records
 * passed in the launching intent. The "from" extra picks the record kind: 0 for a
 * SelectedVedioModel record and 1 for a VideoLakeListModel record. initView copies id, cover,
 * link, title and description out of that record, getVedioData fills the views and starts
 * playback, and see reports the view to the server, whose reply sets isLike and the like icon. A
 * like tap sends the current isLike state and flips it on success, and sharing builds a web card
 * from the copied fields.
 */
package com.dorralor.pinkelephant.dynamic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.assistant.model.SelectedVedioModel;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.dynamic.model.VideoLakeListModel;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.activity.ActivityServiceCenter;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.EmptyUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.CourseFMShareBottomDialog;
import com.dorralor.pinkelephant.widget.MyVideoPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVedioPlayDetail extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack, ivLike;
    private TextView tvContent, tvLikeNum, kefu;
    private LinearLayout llShare, llLike, llRightBottom;
    /**
     * At most one of these two records is set, chosen by from, and the other stays null.
     */
    private SelectedVedioModel.ResultBean.RecordsBean resultBean1;
    private VideoLakeListModel.ResultBean.RecordsBean resultBean2;
    /**
     * Stays false until a view report reply or a successful like toggle sets it, and videoGive
     * derives the type it sends from this value.
     */
    private boolean isLike;
    /**
     * Filled in initView, where shareUrl is the record's video address and content is the title
     * for kind 0 but the record's content for kind 1.
     */
    private String videoUrl, shareUrl, cover, id, title, content;
    private MyVideoPlayer mp_video;
    /**
     * The field "from" holds the launch kind, 0 or 1, and "type" holds the last value videoGive
     * sent: 1 when the video was liked before the tap, 0 otherwise.
     */
    private int videoType, from,type;

    /**
     * Stores the record under "resultBean1", which initView reads only when from is 0.
     */
    public static void actionStart(Context context, SelectedVedioModel.ResultBean.RecordsBean dataObjBean, int from) {
        Intent intent = new Intent(context, ActivityVedioPlayDetail.class);
        intent.putExtra("resultBean1", dataObjBean);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }
    /**
     * Stores the record under "resultBean2", which initView reads only when from is 1.
     */
    public static void actionStart(Context context, VideoLakeListModel.ResultBean.RecordsBean dataObjBean, int from) {
        Intent intent = new Intent(context, ActivityVedioPlayDetail.class);
        intent.putExtra("resultBean2", dataObjBean);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(false);
    }

    @Override
    protected int getTitleBarType() {
        return -1;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_jiang_detail;
    }

    @Override
    protected void initView() {
        // A missing extra reads as 0, so such an intent is treated as a resultBean1 launch.
        from = getIntent().getIntExtra("from", 0);
        if (from == 0) {
            resultBean1 = (SelectedVedioModel.ResultBean.RecordsBean) getIntent().getSerializableExtra("resultBean1");
            id = resultBean1.getId();
            cover = resultBean1.getCover();
            shareUrl = resultBean1.getVideoUrl();
            title = resultBean1.getTitle();
            // For this kind the description repeats the title, so the shared card shows the same
            // text twice.
            content = resultBean1.getTitle();
        } else if (from == 1) {
            resultBean2 = (VideoLakeListModel.ResultBean.RecordsBean) getIntent().getSerializableExtra("resultBean2");
            id = resultBean2.getId();
            cover = resultBean2.getCover();
            // The share link is the same video address that getVedioData plays for this kind.
            shareUrl = resultBean2.getVideo();
            title = resultBean2.getTitle();
            content = resultBean2.getContent();
        }
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivLike = (ImageView) findViewById(R.id.ivLike);

        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLikeNum = (TextView) findViewById(R.id.tvLikeNum);

        llShare = (LinearLayout) findViewById(R.id.llShare);
        llLike = (LinearLayout) findViewById(R.id.llLike);
        mp_video = (MyVideoPlayer) findViewById(R.id.mp_video);
        kefu = (TextView) findViewById(R.id.kefu);
        llRightBottom=findViewById(R.id.llRightBottom);
        // The lower-right block, which holds the "kefu" view, is hidden for kind 0 and left as
        // laid out for kind 1.
        if (from==0) {
            llRightBottom.setVisibility(View.GONE);
        }
        // All four views route to the single onClick switch below.
        ivBack.setOnClickListener(this::onClick);
        llShare.setOnClickListener(this::onClick);
        llLike.setOnClickListener(this::onClick);
        kefu.setOnClickListener(this::onClick);
        // Views must be bound before getVedioData writes to them and starts the player; see then
        // reports the view using the id copied above.
        getVedioData();
        see(id);
    }

    /**
     * Any from other than 0 takes the else branch and reads resultBean2. Empty fields keep the
     * layout's text, and videoUrl keeps its earlier value, null on first run, when the record has
     * no address.
     */
    private void getVedioData() {
        if (from == 0) {
            if (EmptyUtils.isNotEmpty(resultBean1.getTitle())) {
                tvContent.setText(resultBean1.getTitle());
            }
            if (EmptyUtils.isNotEmpty(resultBean1.getLikeNum())) {
                tvLikeNum.setText(String.valueOf(resultBean1.getLikeNum()));
            }
            if (EmptyUtils.isNotEmpty(resultBean1.getVideoUrl())) {
                videoUrl = resultBean1.getVideoUrl();
            }
        } else {
            if (EmptyUtils.isNotEmpty(resultBean2.getContent())) {
                tvContent.setText(resultBean2.getContent());
            }
            if (EmptyUtils.isNotEmpty(resultBean2.getLikeNum())) {
                tvLikeNum.setText(String.valueOf(resultBean2.getLikeNum()));
            }
            if (EmptyUtils.isNotEmpty(resultBean2.getVideo())) {
                videoUrl = resultBean2.getVideo();
            }
        }
        // Stops any other player instance before this one is set up.
        MyVideoPlayer.releaseAllVideos();
        mp_video.setUp(videoUrl, "", MyVideoPlayer.SCREEN_NORMAL);
        mp_video.startVideo();
    }

    /**
     * Chooses the view-report endpoint by launch kind; for any other kind no request is sent and
     * isLike stays false.
     */
    private void see(String id) {
        if (from == 0) {
            addLook(id);
        } else if (from == 1) {
            seeVideoLakeById(id);
        }
    }

    /**
     * Posts the id with an empty body and expects a JSON reply with code, success, message and a
     * boolean result.
     */
    private void addLook(String id) {
        new HttpRequest(this).doPost("/jeecg-boot/api/text/addLook/" + id, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    // The message is read and dropped, but getString still throws JSONException
                    // when the key is missing, which ends parsing before isLike is touched.
                    jsonObject.getString("message");
                    // isLike is taken from "result" only on an accepted reply, together with the
                    // icon.
                    if (code == 200 && success) {
                        isLike = jsonObject.getBoolean("result");
                        if (isLike) {
                            ivLike.setBackgroundResource(R.mipmap.add_liked);
                        }else {
                            ivLike.setBackgroundResource(R.mipmap.cancle_liked);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so the icon and isLike keep their current
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // On failure nothing changes and the icon stays as the layout set it.
                Log.i(TAG, "onFailure: ");
            }
        });
    }

    private void seeVideoLakeById(String id) {
        // The video-lake kind reports its view with GET rather than POST, with the same reply
        // format.
        new HttpRequest(this).doGet("/jeecg-boot/api/text/seeVideoLakeById/" + id,"", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    jsonObject.getString("message");
                    // Same reply handling as addLook: isLike is set only when code and success
                    // pass.
                    if (code == 200 && success) {
                        isLike = jsonObject.getBoolean("result");
                        if (isLike) {
                            ivLike.setBackgroundResource(R.mipmap.add_liked);
                        }else {
                            ivLike.setBackgroundResource(R.mipmap.cancle_liked);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Log.i(TAG, "onFailure: ");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Releasing before finish stops playback at once instead of waiting for onDestroy.
                MyVideoPlayer.releaseAllVideos();
                finish();
                break;
            case R.id.kefu:
                ActivityServiceCenter.actionStart(getContext());
                break;
            case R.id.llShare:
                // A fresh dialog is built on each tap, and its listener is attached before it is
                // shown.
                CourseFMShareBottomDialog courseFMShareBottomDialog = new CourseFMShareBottomDialog();
                courseFMShareBottomDialog.setClicklistener(new CourseFMShareBottomDialog.ClickListenerInterface() {
                    @Override
                    public void shareToWx() {
                        // The login flag comes from shared preferences; without it the login
                        // screen opens with argument 1 instead of sharing.
                        if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                            // The thumbnail is loaded from the cover address, and the card links
                            // to shareUrl.
                            UMImage image = new UMImage(ActivityVedioPlayDetail.this, cover);
                            UMWeb web = new UMWeb(shareUrl);
                            web.setTitle(title);
                            web.setThumb(image);
                            web.setDescription(content);
                            share(web, SHARE_MEDIA.WEIXIN);
                        } else {
                            AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                        }
                        // Runs in both branches, so the dialog closes whether it shared or
                        // redirected to login.
                        courseFMShareBottomDialog.dismiss();
                    }

                    @Override
                    public void shareToPyq() {
                        if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                            UMImage image = new UMImage(ActivityVedioPlayDetail.this, cover);
                            UMWeb web = new UMWeb(shareUrl);
                            web.setTitle(title);
                            web.setThumb(image);
                            web.setDescription(content);
                            // Same card as shareToWx, sent to WeChat Moments instead of a chat.
                            share(web, SHARE_MEDIA.WEIXIN_CIRCLE);
                        } else {
                            AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                        }
                        courseFMShareBottomDialog.dismiss();
                    }

                    @Override
                    public void shareToQq() {

                    }

                    @Override
                    public void createPlaybill() {

                    }
                });
                courseFMShareBottomDialog.show(getSupportFragmentManager());
                break;
            case R.id.llLike://点赞
                // Liking needs the same login flag as sharing.
                if (SPUtils.getSharedBooleanData(getContext(), "isLogin")) {
                    videoGive();
                } else {
                    AbAtivityJumpUtil.toLoginActivity(getContext(), 1);
                }
                break;
        }
    }

    private void videoGive() {
        // The type encodes the state before the tap and goes into the path with id and from; for
        // example id "42", liked, from 1 gives "/jeecg-boot/api/text/videoGive/42/1/1".
        if(isLike){
            type=1;
        }else {
            type=0;
        }
        new HttpRequest(this).doPost("/jeecg-boot/api/text/videoGive/" + id + "/" + type + "/" + from, "", new HttpStringCallBack() {
            @Override
            public void onSuccess(Object result) {
                String response = result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    String message = jsonObject.getString("message");
                    if (code == 200 && success) {
                        // The icon is chosen from the old isLike before the flip: a liked video
                        // gets the cancle_liked icon and then isLike becomes false.
                        if (isLike) {
                            ivLike.setBackgroundResource(R.mipmap.cancle_liked);
                        }else {
                            ivLike.setBackgroundResource(R.mipmap.add_liked);
                        }
                        // Flipping only after an accepted reply means a rejected request leaves
                        // the icon and isLike unchanged.
                        isLike = !isLike;
                    } else {
                        // A rejected reply shows the server's own message.
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // A request failure shows the error text from the callback instead.
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * One listener serves every share and reports result, error (with the throwable's message) or
     * cancel as a toast; start is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ActivityVedioPlayDetail.this, "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ActivityVedioPlayDetail.this, "失败了" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ActivityVedioPlayDetail.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Each call builds a new ShareAction for the given platform with the card as its media and
     * shareListener as its callback.
     */
    public void share(UMWeb web, SHARE_MEDIA shareMedia) {
        new ShareAction(this).setPlatform(shareMedia)//传入平台
                .withMedia(web)
                .setCallback(shareListener)//回调监听器
                .share();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it receives the outcome of the screen it
        // launched during a share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here covers exits that skip the back button, such as the system back key.
        MyVideoPlayer.releaseAllVideos();
        MyVideoPlayer.goOnPlayOnResume();
    }
}

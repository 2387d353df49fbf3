/*
 * Settings screen that shows the user's avatar, the app cache size and the version, and sends each
 * tapped row to logout, nickname or password change, text pages or cache clearing. Changing the
 * photo takes a chain of steps: a bottom dialog starts the EasyPhotos album or camera with request
 * code 188, onActivityResult takes the first picked path, uploadImg sends that file, and on
 * success changeAvatar passes the returned value to the profile endpoint before redrawing the
 * circle-cropped image. The starting avatar comes in as an intent extra set by actionStart, and
 * the picked path is kept in a field between the pick result and the upload.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.luck.picture.lib.tools.ToastUtils;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.easyphoto.GlideEngine;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.APKVersionCodeUtils;
import com.dorralor.pinkelephant.utils.AbAtivityJumpUtil;
import com.dorralor.pinkelephant.utils.CleanDataUtils;
import com.dorralor.pinkelephant.widget.PhotoPickBottomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySet extends BaseActivity implements View.OnClickListener {

   private LinearLayout llNickNameModify;
   private LinearLayout llPwdModify;
   private LinearLayout llPayPwdModify;
   private LinearLayout llProblem;
   private LinearLayout llUserAgreement;
   private LinearLayout llPrivacyPolicy;
   private TextView tvChangePhoto;
   private TextView tvExit;
   private TextView tvVersion;
   private TextView tvCash;
   private TextView tvCleanCash;
   private ImageView ivHeadLink;
   /**
    * Avatar source read from the "avatar" extra in initView and used by every Glide load of
    * ivHeadLink on this screen except the one after a successful change.
    */
   private String avatar;

   /**
    * The extra key written here must match the key initView reads.
    */
   public static void actionStart(Context context, String avatar) {
      Intent intent = new Intent(context, ActivitySet.class);
      intent.putExtra("avatar", avatar);
      context.startActivity(intent);
   }

   @Override
   protected void init(Bundle savedInstanceState) {
      setAndroidNativeLightStatusBar(true);
   }

   @Override
   protected void initView() {
      setTitleText("设置");
      avatar = getIntent().getStringExtra("avatar");
      llNickNameModify = (LinearLayout) findViewById(R.id.llNickNameModify);
      llPwdModify = (LinearLayout) findViewById(R.id.llPwdModify);
      tvChangePhoto = (TextView) findViewById(R.id.tvChangePhoto);
      tvExit = (TextView) findViewById(R.id.tvExit);
      ivHeadLink = (ImageView) findViewById(R.id.ivHeadLink);
      llPayPwdModify = (LinearLayout) findViewById(R.id.llPayPwdModify);
      llProblem = (LinearLayout) findViewById(R.id.llProblem);
      llUserAgreement = (LinearLayout) findViewById(R.id.llUserAgreement);
      llPrivacyPolicy = (LinearLayout) findViewById(R.id.llPrivacyPolicy);
      tvVersion = (TextView) findViewById(R.id.tvVersion);
      tvCash = (TextView) findViewById(R.id.tvCash);
      tvCleanCash = (TextView) findViewById(R.id.tvCleanCash);

      // All nine views share this one listener and onClick dispatches by view id, so a new row
      // needs both a listener here and a case in onClick.
      tvExit.setOnClickListener(this::onClick);
      tvChangePhoto.setOnClickListener(this::onClick);
      llNickNameModify.setOnClickListener(this::onClick);
      llPwdModify.setOnClickListener(this::onClick);
      llPayPwdModify.setOnClickListener(this::onClick);
      llProblem.setOnClickListener(this::onClick);
      llUserAgreement.setOnClickListener(this::onClick);
      llPrivacyPolicy.setOnClickListener(this::onClick);
      tvCleanCash.setOnClickListener(this::onClick);

      // Shows default_headlink until the avatar loads, then draws it cropped to a circle.
      Glide.with(this).load(avatar).placeholder(R.mipmap.default_headlink).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHeadLink);

      // If measuring the cache throws, the error is only logged and tvCash keeps the text it
      // already has.
      try {
         String totalCacheSize = CleanDataUtils.getTotalCacheSize(getApplicationContext());
         tvCash.setText(totalCacheSize);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The label is built by prefixing the version name, so a version name of 1.2.0 is shown as
      // 版本号：V1.2.0.
      String verName = APKVersionCodeUtils.getVerName(this);
      tvVersion.setText("版本号：V" + verName);
   }

   @Override
   protected void initData() {
      Glide.with(this).load(avatar).placeholder(R.mipmap.default_headlink).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHeadLink);
   }

   @Override
   public void onClick(View view) {
      // Each case maps one view id to its action; a click from a view with no case does nothing.
      switch (view.getId()) {
         case R.id.tvExit:
            // finish runs after the login screen has been started, which removes settings so Back
            // from login does not come here.
            MethodUtils.logoutAfter(this);
            AbAtivityJumpUtil.toLoginActivity(this, 1);
            finish();
            break;
         case R.id.tvChangePhoto:
            final PhotoPickBottomDialog dialog = new PhotoPickBottomDialog();
            dialog.setClicklistener(new PhotoPickBottomDialog.ClickListenerInterface() {
               @Override
               public void takePhoto() {
                  // Both choices use request code 188 so onActivityResult treats them alike; this
                  // one passes true as the first flag and sets the FileProvider authority used for
                  // the captured file.
                  EasyPhotos.createAlbum(ActivitySet.this , true, false, GlideEngine.getInstance())
                          .setFileProviderAuthority("com.dorralor.pinkelephant.fileprovider")
                          .start(188);
               }

               @Override
               public void selectFromAlbum() {
                  EasyPhotos.createAlbum(ActivitySet.this , false, false, GlideEngine.getInstance())
                          .start(188);
               }
            });
            dialog.show(getSupportFragmentManager());
            break;
         case R.id.llNickNameModify:
            ActivityNickNameModify.actionStart(this);
            break;
         case R.id.llPwdModify:
            // The same screen serves both password rows: 1 for the login password row, 2 for the
            // pay password row.
            ActivityPwdModify.actionStart(this, 1);
            break;
         case R.id.llPayPwdModify:
            ActivityPwdModify.actionStart(this, 2);
            break;
         case R.id.llProblem:
            // PrivacyActivity gets 1, 2 or 3 to tell the problem, user agreement and privacy
            // policy rows apart.
            PrivacyActivity.actionStart(this, 1);
            break;
         case R.id.llUserAgreement:
            PrivacyActivity.actionStart(this, 2);
            break;
         case R.id.llPrivacyPolicy:
            PrivacyActivity.actionStart(this, 3);
            break;
         case R.id.tvCleanCash:
            // The cache is measured again after clearing so tvCash shows what is left;
            // requireNonNull throws if getContext returns null.
            CleanDataUtils.clearAllCache(Objects.requireNonNull(getContext()));
            String totalCacheSize = CleanDataUtils.getTotalCacheSize(getApplicationContext());
            tvCash.setText(totalCacheSize);
            break;
      }

   }

   @Override
   protected int getTitleBarType() {
      return 0;
   }

   @Override
   protected int setLayoutResourceID() {
      return R.layout.activity_set;
   }

   /**
    * Path of the photo picked last; onActivityResult writes it and passes it to uploadImg, and a
    * result with no photos leaves the earlier value in place.
    */
   String path = "";

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Accepts 188, the code both album starts use, and 909; a cancelled pick or any other
      // request code is ignored.
      if (resultCode == RESULT_OK && (requestCode == 188 || requestCode == 909)) {
         // EasyPhotos returns its picks as a list under this key; only the first photo's path is
         // taken.
         ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
         if (resultPhotos.size() > 0) {
            path = resultPhotos.get(0).path;
         }
         uploadImg(path);
      }
   }

   private void uploadImg(String path) {
      HttpRequest httpRequest = new HttpRequest(this);
      // Sends the picked file as field "file" with a waiting message shown; the server's result
      // value becomes the new avatar.
      httpRequest.doUploadFile("/jeecg-boot/api/file/upload", "正在上传文件，请稍后", "file", new File(path), new HttpStringCallBack() {
         @Override
         public void onSuccess(Object object) {
            String s = object.toString();
            try {
               JSONObject jsonObject = new JSONObject(s);
               int code = jsonObject.getInt("code");
               boolean success = jsonObject.getBoolean("success");
               jsonObject.getString("message");
               // Only code 200 together with success true counts; the result is handed to UserData
               // under "avatar" and then to changeAvatar, so that second request runs only after a
               // good upload.
               if (code == 200 && success) {
                  String result = jsonObject.getString("result");
                  UserData.create().changeUserData("avatar", result);
                  changeAvatar(result);
               } else {
                  ToastUtils.s(getContext(), "头像上传失败");
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onFailure(int errorNo, String strMsg) {
            ToastUtils.s(getContext(), "头像上传失败");
         }
      });
   }

   /**
    * Second step of the photo change: posts {"avatar": value} to modifyAvatar and redraws
    * ivHeadLink only once the reply has code 200 and success true.
    */
   private void changeAvatar(String avatar) {
      JSONObject params = new JSONObject();
      try {
         params.put("avatar", avatar);
      } catch (JSONException e) {
         e.printStackTrace();
      }
      HttpRequest httpRequest = new HttpRequest(this);
      httpRequest.doPost("/jeecg-boot/api/user/modifyAvatar", "", params, new HttpStringCallBack() {
         @Override
         public void onSuccess(Object object) {
            String s = object.toString();
            try {
               JSONObject jsonObject = new JSONObject(s);
               int code = jsonObject.getInt("code");
               boolean success = jsonObject.getBoolean("success");
               if (success && code == 200) {
                  // Here avatar is the parameter, the value returned by the upload, not the field,
                  // so the field still holds the value from the intent.
                  Glide.with(getContext()).load(avatar).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivHeadLink);
                  ToastUtils.s(getContext(), "头像更换成功");
               } else {
                  ToastUtils.s(getContext(), "头像更换失败");
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onFailure(int errorNo, String strMsg) {
            ToastUtils.s(getContext(), "头像更换失败");
         }
      });
   }
}

/*
 * Screen that shows an image loaded from the prCodeUrl extra and, when the save button is tapped,
 * stores a screenshot of the window below the status bar in the gallery. Saving goes through
 * checkPermission first; if storage permissions are missing it asks for them with REQUEST_CODE,
 * and onRequestPermissionsResult resumes the save when the first result is granted. cutOutPic then
 * copies the decor view's drawing cache, cropped by the status bar height, and saveBitmap writes
 * it as a PNG before registering it with MediaStore and the media scanner.
 */
package com.dorralor.pinkelephant.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ActivityShare extends BaseActivity implements View.OnClickListener {

   private ImageView ivBack;
   private TextView tvSave;
   private ImageView ivprCode;
   private String prCodeUrl;

   public static void actionStart(Context context, String prCodeUrl) {
      Intent intent = new Intent(context, ActivityShare.class);
      intent.putExtra("prCodeUrl", prCodeUrl);
      context.startActivity(intent);
   }

   @Override
   protected void init(Bundle savedInstanceState) {
      setAndroidNativeLightStatusBar(true);
   }

   @Override
   protected void initView() {
      prCodeUrl = getIntent().getStringExtra("prCodeUrl");
      ivprCode = (ImageView) findViewById(R.id.ivprCode);
      tvSave = (TextView) findViewById(R.id.tvSave);
      ivBack = (ImageView) findViewById(R.id.ivBack);
      ivBack.setOnClickListener(this::onClick);
      tvSave.setOnClickListener(this::onClick);
      Glide.with(this).load(prCodeUrl).into(ivprCode);
   }

   @Override
   protected void initData() {

   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      switch (id) {
         case R.id.ivBack:
            finish();
            break;
         case R.id.tvSave:
            checkPermission();
            break;
      }
   }

   /**
    * Links the request in checkPermission to its answer in onRequestPermissionsResult; answers
    * with other codes are ignored there.
    */
   private static final int REQUEST_CODE = 101;

   private void checkPermission() {
      try {
         // From Android M on, both permissions must be granted to save at once; if either is
         // missing, both are requested together.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || PermissionChecker.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS) != PackageManager.PERMISSION_GRANTED) {
               //申请权限
               ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, REQUEST_CODE);
            } else {
               //有权限直接截图保存
               cutOutPic();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == REQUEST_CODE) {
         // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, first in the
         // request array; the loop below only logs each result.
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("aaa", "onRequestPermissionsResult: 权限申请成功");
            //处理授权之后逻辑
            for (int i : grantResults) {
               Log.d("aaa", "onRequestPermissionsResult: " + i);
            }
            cutOutPic();
         } else {
            Toast.makeText(this, "您已拒绝申请权限", Toast.LENGTH_SHORT).show();
         }
      }
   }


   private void cutOutPic() {
      Bitmap bitmap = activityShot(this);
      saveBitmap(bitmap);
      activityShot(this);
   }

   /**
    * 截取
    */
   private Bitmap activityShot(Activity activity) {
      /*获取windows中最顶层的view*/
      View view = activity.getWindow().getDecorView();
      // The cache is enabled and built so getDrawingCache returns a bitmap of the current window,
      // then destroyed and disabled once the copy exists.
      view.setDrawingCacheEnabled(true);
      view.buildDrawingCache();
      Rect rect = new Rect();
      // The top of the visible display frame is the status bar height, which the crop below
      // removes.
      view.getWindowVisibleDisplayFrame(rect);
      /*获取状态栏的高度*/
      int statusBarHeights = rect.top;
      WindowManager windowManager = activity.getWindowManager();
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      /*获取屏幕的宽度*/
      int widths = metrics.widthPixels;
      // The crop starts at y equal to the bar height and keeps the rest, so a 1080x2340 screen
      // with a 72 px bar gives a 1080x2268 bitmap; createBitmap throws if the cache is smaller
      // than that area.
      int heights = metrics.heightPixels;
      /*去掉状态栏*/
      Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeights, widths, heights - statusBarHeights);
      view.destroyDrawingCache();
      view.setDrawingCacheEnabled(false);
      return bitmap;
   }


   /*
    * 保存文件，文件名为image.png
   */
   private void saveBitmap(Bitmap bitmap) {
      // Uses an "image" folder at the root of external storage; mkdir creates only that one level.
      File file = new File(Environment.getExternalStorageDirectory(), "image");
      if (!file.exists()) {
         file.mkdir();
      }
      // The file name is fixed, so each save overwrites the image.png written before.
      File fileImage = new File(file, "image.png");
      try {
         // If opening or writing the stream fails, a failure toast is shown and the method returns
         // before any gallery insert.
         FileOutputStream fileOutputStream = new FileOutputStream(fileImage);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
         fileOutputStream.flush();
         fileOutputStream.close();
      } catch (Exception e) {
         e.printStackTrace();
         Toast.makeText(getContext(), "图片保存失败", Toast.LENGTH_LONG).show();
         return;
      }
      try {
         // Copies the file into the MediaStore images with the title image.png; a
         // FileNotFoundException here is only logged and the success toast still follows.
         MediaStore.Images.Media.insertImage(getContentResolver(), fileImage.getAbsolutePath(), "image.png", null);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }
      // Also asks the media scanner to index the written file itself.
      sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileImage)));
      Toast.makeText(getContext(), "图片保存成功，请在相册查看", Toast.LENGTH_LONG).show();

   }

   @Override
   protected int getTitleBarType() {
      return -1;
   }

   @Override
   protected int setLayoutResourceID() {
      return R.layout.activity_share;
   }
}

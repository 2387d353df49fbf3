/*
 * Turns a link, a video or a picture into script text. A link opens ActivityLinkToText. For a
 * video or a picture, the click stores the mode in type, checkPermission makes sure the runtime
 * permissions are granted, selectFromAlbum opens the EasyPhotos picker, and onActivityResult takes
 * the first picked path. A video is uploaded to the server, and the returned URL goes to the cloud
 * file recognizer, whose callback joins the sentences. A picture goes to the OCR SDK, and its word
 * lines are joined with newlines. Both results open ActivityVideoToText with the text and a source
 * flag: 1 for video, 2 for picture.
 */
package com.dorralor.pinkelephant.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizer;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizerListener;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;
import com.dorralor.pinkelephant.easyphoto.GlideEngine;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.utils.Utils;
import com.dorralor.pinkelephant.widget.CustomLoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type field carries the chosen mode from the click, through the permission callback and the
 * picker result, to the upload reply, so it must be set before checkPermission runs.
 */
public class ActivityTool extends BaseActivity implements View.OnClickListener {

    private LinearLayout llLinkToText;//链接转台本
    private LinearLayout llVideoToText;//视频
    private LinearLayout llPicToText;//图片
    private final static int REQUSETCODE = 102;

    /**
     * Built once in initView; every call to vedioToText reuses this instance and sets a new
     * listener on it.
     */
    private QCloudFileRecognizer fileRecognizer;//腾讯云识别

    //腾讯云appid
    int appid = 0;
    int projectid = 0;
    /**
     * Passed with appid to the file recognizer's constructor in initView.
     */
    String secretId = "YOUR_TENCENT_SECRET_ID";

    /**
     * Starts this screen with no extras; nothing in it reads the intent.
     */
    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ActivityTool.class));
    }

    /**
     * Used both for the permission request and for the album picker. onRequestPermissionsResult
     * and onActivityResult each check for it, so only this screen's own requests are handled.
     */
    private final static int REQUEST_CODE = 101;
    /**
     * Set each time vedioToText runs, and dismissed in the recognizer callback.
     */
    private CustomLoadingDialog dialog;

    @Override
    public void onClick(View v) {
        // The link row goes straight to its own screen. The video and picture rows first record
        // their mode in type, because the picker and its result read it later.
        switch (v.getId()) {
            case R.id.llLinkToText:
                //链接转台本
                ActivityLinkToText.actionStart(this);
                break;
            case R.id.llVideoToText:
                //视频转台本
                type = 1;
                checkPermission();
                break;
            case R.id.llPicToText:
                //图片转台本
                type = 2;
                checkPermission();
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_tool;
    }

    @Override
    protected void initView() {
        setTitleText("工具");
        llLinkToText = (LinearLayout) findViewById(R.id.llLinkToText);
        llVideoToText = (LinearLayout) findViewById(R.id.llVideoToText);
        llPicToText = (LinearLayout) findViewById(R.id.llPicToText);
        llLinkToText.setOnClickListener(this::onClick);
        llVideoToText.setOnClickListener(this::onClick);
        llPicToText.setOnClickListener(this::onClick);
        // The recognizer takes appid as a string, so the value 0 is passed as "0".
        fileRecognizer = new QCloudFileRecognizer(appid + "", secretId, "YOUR_TENCENT_SECRET_KEY");
    }

    /**
     * Stays 0 until a video or picture row is clicked; then it is 1 for video and 2 for picture.
     * selectFromAlbum opens nothing for any other value, and onActivityResult treats every value
     * other than 1 as a picture.
     */
    private int type;//1、视频转台本
    //选择相册
    private void selectFromAlbum() {
        // Video mode allows one item, shows the camera icon and GIFs, filters the album to videos,
        // and passes the file provider authority.
        if (type == 1) {
            //分别是是否显示相机图标，是否显示GIF图
            AlbumBuilder builder = EasyPhotos.createAlbum(this, true, true, GlideEngine.getInstance())
                    .setFileProviderAuthority("com.dorralor.pinkelephant.fileprovider")
                    .setCount(1).filter("video");
            builder.start(REQUEST_CODE);

        } else if (type == 2) {
            //分别是是否显示相机图标，是否显示GIF图
            AlbumBuilder builder = EasyPhotos.createAlbum(this, false, false, GlideEngine.getInstance());
            // Picture mode keeps the library's default count; onActivityResult only uses the first
            // chosen item.
            builder.start(REQUEST_CODE);
        }

    }

    //检查权限
    private void checkPermission() {
        // On API 23 and above, all six permissions must already be granted for the picker to open
        // directly; otherwise all six are requested together, and the picker opens from
        // onRequestPermissionsResult. Below API 23, permissions come with the install, so the
        // picker opens at once. Any exception is only printed.
        try {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //Android6.0需要动态获取权限
                if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED &&
                        PermissionChecker.checkSelfPermission(this, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS)
                                == PackageManager.PERMISSION_GRANTED

                ) {//有权限 直接选择相册
                    selectFromAlbum();
                } else {//申请权限
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                    }, REQUEST_CODE);
                }
            } else {
                selectFromAlbum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry decides whether the picker opens; the rest are only logged. An
        // empty array, as after a cancelled request, counts as a denial and shows the toast.
        if (requestCode == REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {     //用户同意使用,可以执行业务逻辑操作
                Log.d("aaa", "onRequestPermissionsResult: 权限申请成功");
                for (int result : grantResults) {
                    Log.d("aaa", "onRequestPermissionsResult: " + result);
                }
                selectFromAlbum();
            } else { //用户不同意,向用户展示该权限作用,可以给出 Dialog 或者 Snackbar 弹窗提示用户授权
                Toast.makeText(this, "您已拒绝申请权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaced only when the picker returns at least one item.
     */
    private String path = "";//相册选取的图片或者视频路径

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from this screen's picker is handled; a cancelled pick returns
        // another result code and is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            // EasyPhotos returns the picks as Photo parcelables under this key; only the first
            // one's path is used.
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (resultPhotos.size() > 0) {
                path = resultPhotos.get(0).path;
            }
            // For a video, type 1 uploads the file first so that the recognizer gets a URL. Any
            // other type runs OCR on the local file.
            if (type == 1) {
                uploadImg(path);
            } else {
                picToText(path);
            }

        }
    }

    /**
     * 上传文件
     */
    private void uploadImg(String path) {
        // Uploads the file as the multipart field "file". A reply counts only when code is 200 and
        // success is true, and then its result string is taken as the uploaded file's address.
        // Other replies, JSON errors and failures show nothing to the user.
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.doUploadFile("/jeecg-boot/api/file/upload", "正在上传文件，请稍后", "file", new File(path), new HttpStringCallBack() {
            @Override
            public void onSuccess(Object response) {
                String str = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    final int code = jsonObject.getInt("code");
                    boolean success = jsonObject.getBoolean("success");
                    if (code == 200 && success) {//获取视频地址成功
                        String videoAddress = jsonObject.getString("result");
                        // type is read again when the reply arrives, so it must still be 1 at that
                        // point.
                        if (type == 1) {//视频解析成文本
                            vedioToText(videoAddress);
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
     * Asks the SDK for an access token from the key pair, then submits the picture for basic
     * recognition from its file. On success, each recognized line is followed by a newline, so
     * lines "A" and "B" give "A\nB\n", and the text opens the editor with source 2. Errors are
     * only logged.
     */
    private void picToText(String picPath) {
        OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                String token = result.getAccessToken();//使用ak、sk获取的token
            }

            @Override
            public void onError(OCRError error) {

            }
        }, getApplicationContext(), "YOUR_BAIDU_API_KEY", "YOUR_BAIDU_SECRET_KEY");
        GeneralBasicParams param = new GeneralBasicParams();
        // Asks the service to detect the text orientation.
        param.setDetectDirection(true);
        String s = Utils.imageToBase64(picPath);
        param.setImageFile(new File(picPath));
        OCR.getInstance(getContext()).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                Log.i("-------", "-----------");
                StringBuffer stringBuffer = new StringBuffer();
                List<? extends WordSimple> wordList = result.getWordList();

                for (WordSimple wordSimple : wordList) {
                    stringBuffer.append(wordSimple.getWords());
                    stringBuffer.append("\n");
                }
                ActivityVideoToText.actionStart(ActivityTool.this, stringBuffer.toString(), 2);
            }

            @Override
            public void onError(OCRError error) {
                Log.i("-------", "-----------");

            }
        });
    }


    /**
     * Shows a loading dialog, builds URL-source parameters from the uploaded file's address, and
     * submits them to the shared recognizer. Dirty-word and modal-particle filtering are both 0;
     * the number-conversion mode 1 and the result format 2 are passed as they are.
     */
    private void vedioToText(String url) {
        dialog = CustomLoadingDialog.showDialog(this, "视频转台本ing~~~,请耐心等待");
        QCloudFileRecognitionParams params = (QCloudFileRecognitionParams) QCloudFileRecognitionParams.defaultRequestParams();
        params.setUrl(url);
        params.setSourceType(QCloudSourceType.QCloudSourceTypeUrl);//url 或者 数据流
        params.setFilterDirty(0);  //过滤脏词
        params.setFilterModal(0);  //过滤语气词
        params.setConvertNumMode(1);
        params.setHotwordId("");
        params.setResTextFormat(2);

        // 开始识别
        try {
            fileRecognizer.recognize(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //语音识别回调
        fileRecognizer.setCallback(new QCloudFileRecognizerListener() {
            @Override
            public void recognizeResult(QCloudFileRecognizer recognizer, long requestId, String recognizeResult, int status, Exception e) {
                dialog.show();
                // Only status 2 is parsed; any other status skips straight to the dismiss with no
                // screen opened.
                if (status == 2) {

                    //解析返回结果
                    try {
                        // Reads Response.Data.ResultDetail and joins each FinalSentence with no
                        // separator, so "你好" and "世界" give "你好世界". The dialog is dismissed
                        // whatever the answer.
                        JSONObject rootObject = new JSONObject(recognizeResult);
                        StringBuffer stringBuffer = new StringBuffer();
                        JSONArray jsonArray = rootObject.getJSONObject("Response").getJSONObject("Data").getJSONArray("ResultDetail");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject resultDetail = (JSONObject) jsonArray.get(i);

                            stringBuffer.append(resultDetail.getString("FinalSentence"));
                        }
                        // Source flag 1 makes the editor use the video title.
                        ActivityVideoToText.actionStart(ActivityTool.this, stringBuffer.toString(), 1);

                        Log.i("------------", "===============================");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                dialog.dismiss();
                Log.i("------------", "===============================");
            }

        });
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }
}

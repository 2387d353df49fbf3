/*
 * Sends GET, POST, upload and download requests through OkGo to a server base URL, so each call
 * site passes only a path, parameters, an optional loading message and a callback. Each request
 * method builds its URL with format, attaches the token and JSON content-type headers from
 * getHeaders, and tags the request with this instance. When given a message and a live Activity,
 * it shows a LoadingDialog and closes it on success or error. Results reach the caller through
 * HttpStringCallBack, either as the raw body string or, for the overloads taking a Class, as a
 * parsed model that checkStatus may then toast about. Network errors pass through checkThrowable
 * before the caller's onFailure.
 */
package com.dorralor.pinkelephant.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.dorralor.pinkelephant.base.BaseModel;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.LogUtils;
import com.dorralor.pinkelephant.widget.LoadingDialog;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
    /**
     * Used for dialogs, toasts, the token lookup and download paths; when it is not an Activity,
     * no loading dialog is ever shown.
     */
    private Context context;

    public HttpRequest(Context context) {
        this.context = context;
    }


    /**
     * Prefixes the path with the base read from the system property pinkelephant.server, or the
     * built-in default when the property is unset. No separator is inserted, so with base B a url
     * of "/user/info" yields B + "/user/info", and a url without a leading slash is joined
     * directly onto the base.
     */
    private String format(String url) {
        return System.getProperty("pinkelephant.server", "https://api.service.example") + url;
    }


    /**
     * Built fresh for every request, so the token MethodUtils returns at call time is what gets
     * sent, and a changed token takes effect on the next request without recreating this object.
     */
    private HttpHeaders getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.put("X-Access-Token", MethodUtils.getToken(context));
        headers.put("Content-Type", "application/json");
        return headers;
    }


    /**
     * Casts unconditionally, so callers must pass an Activity; every use in this class checks
     * instanceof Activity first. From API 17 a destroyed Activity is also rejected, because
     * isDestroyed exists only from that level; below it, only isFinishing is consulted.
     */
    public static boolean isValidContext(Context context) {
        Activity activity = (Activity) context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (activity.isFinishing()) {
                return false;
            } else {
                return true;
            }
        }
    }


    /**
     * Acts only on BaseModel results: codes 500, 100104 and 200 stay silent, and any other code
     * shows the model's message as a short toast. Callers run it after handing the model to their
     * callback, so the callback runs before any toast appears.
     */
    private void checkStatus(Object obj) {
        if (obj instanceof BaseModel) {
            BaseModel bean = (BaseModel) obj;
            if (bean.getCode() == 500 || bean.getCode() == 100104 || bean.getCode() == 200)  {
                // no message shown for these codes
            } else {
                Toast.makeText(context, bean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs the exception carried by the failed response, then toasts for SocketTimeoutException
     * and UnknownHostException; any other exception type is only logged. It never notifies the
     * caller, so each onError still calls onFailure itself.
     */
    private void checkThrowable(Response response) {
        Throwable throwable = response.getException();
        LogUtils.e("error", throwable.toString());
        if (throwable instanceof SocketTimeoutException) {
            Toast.makeText(context, "连接超时,请检查网络", Toast.LENGTH_SHORT).show();
        } else if (throwable instanceof UnknownHostException) {
            Toast.makeText(context, "未找到服务器,请检查网络", Toast.LENGTH_SHORT).show();
        } else {
            LogUtils.e("aaa", "网络异常");
        }
    }


    /**
     * GET whose query parameters come from a JSONObject, with the raw body passed to onSuccess.
     * OkGo errors give onFailure(1, message plus HTTP code), and an exception while preparing the
     * request gives onFailure(-101, message).
     */
    public <T> void doGet(final String url, String message, JSONObject jsons, final HttpStringCallBack mCallBack) {
        // Final so the anonymous callback can capture it; it stays null unless a message is given
        // and the context is a live Activity, which is why every dismiss checks for null.
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }
        LogUtils.e("json", format(url));

        try {
            // Tagging with this instance groups all requests from this helper, so OkGo's tag-based
            // cancel can stop them together.
            GetRequest getRequest = OkGo.get(format(url)).tag(this);
            Map<String, String> params = new HashMap<>();
            // Flattens only top-level keys, each value turned into text by optString; for example
            // {"page":1,"size":20} becomes page=1 and size=20, and a nested object is sent as its
            // JSON text. A null jsons throws here and lands in the catch block, which reports
            // -101.
            for (Iterator<String> keys = jsons.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, jsons.optString(key));
            }
            getRequest.params(params);

            getRequest.headers(getHeaders()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // Rechecks the Activity because the response can arrive after the screen was
                    // closed, and then the dialog is left alone instead of being dismissed on a
                    // dead window.
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }

                    String json = response.body();
                    LogUtils.e(url, jsons.toString());
                    LogUtils.e(url, json);
                    mCallBack.onSuccess(json);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    // Timeouts and unknown hosts get their toast before the caller sees code 1
                    // with the HTTP status appended to the message.
                    checkThrowable(response);
                    mCallBack.onFailure(1, "网络异常" + response.code());
                }
            });

        } catch (Exception e) {
            // Reached only when building or enqueueing the request throws; network failures arrive
            // in onError instead. The dialog shown above is closed here so it cannot stay on
            // screen.
            if (dialog != null && context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog.dismiss();
                }
            }
            mCallBack.onFailure(-101, "网络异常");
            e.printStackTrace();
        }

    }


    /**
     * GET that parses the body into clazz with JsonUtils, passing the raw params map to OkGo
     * unchanged.
     */
    public <T> void doGet(String url, String message, Map jsons, final Class<T> clazz, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }

        LogUtils.e("json", format(url));

        try {
            GetRequest getRequest = OkGo.get(format(url)).tag(this);
            getRequest.params(jsons);

            getRequest.headers(getHeaders()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    String json = response.body();
                    LogUtils.e(url, jsons.toString());
                    LogUtils.e(url, json);
                    T t = JsonUtils.fromJson(json, clazz);
                    // When parsing yields null, neither onSuccess nor onFailure is called, so the
                    // caller hears nothing for that response; the same holds for every overload
                    // that takes a Class.
                    if (t != null) {
                        mCallBack.onSuccess(t);
                        checkStatus(t);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    checkThrowable(response);
                    // This overload reports a fixed server-error message without the HTTP code,
                    // unlike the string-returning GETs.
                    mCallBack.onFailure(1, "服务器异常");
                }
            });

        } catch (Exception e) {
            if (dialog != null && context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog.dismiss();
                }
            }
            // The catch path here uses the same server-error text, again with -101 marking a
            // failure before the request was sent.
            mCallBack.onFailure(-101, "服务器异常");
            e.printStackTrace();
        }

    }

    /**
     * Same flow as the JSONObject variant, but the Map is passed straight to OkGo and the raw body
     * is returned as a string.
     */
    public <T> void doGet(String url, String message, Map jsons, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }
        LogUtils.e("json", format(url));

        try {
            GetRequest getRequest = OkGo.get(format(url)).tag(this);
            // Parameters, headers and execution are chained on the one request, so the callback
            // sees the same parameters that were sent.
            getRequest.params(jsons).headers(getHeaders()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    String json = response.body();
                    LogUtils.e(url, jsons.toString());
                    LogUtils.e(url, json);
                    mCallBack.onSuccess(json);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    checkThrowable(response);
                    mCallBack.onFailure(1, "网络异常" + response.code());
                }
            });

        } catch (Exception e) {
            if (dialog != null && context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog.dismiss();
                }
            }
            mCallBack.onFailure(-101, "网络异常");
            e.printStackTrace();
        }
    }


    /**
     * GET with no parameters beyond any already written into url; only the shared headers are
     * added.
     */
    public <T> void doGet(String url, String message, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }
        LogUtils.e("json", format(url));

        try {
            GetRequest getRequest = OkGo.get(format(url)).tag(this);
            getRequest.headers(getHeaders()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    String json = response.body();
                    LogUtils.e(url, json);
                    mCallBack.onSuccess(json);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    checkThrowable(response);
                    mCallBack.onFailure(1, "网络异常" + response.code());
                }
            });

        } catch (Exception e) {
            if (dialog != null && context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog.dismiss();
                }
            }
            mCallBack.onFailure(-101, "网络异常");
            e.printStackTrace();
        }
    }

    /**
     * GET carrying exactly one integer parameter; for example key "page" with position 3 adds
     * page=3 to the query.
     */
    public <T> void doGet(final String url, String message, String key, int position, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }

        LogUtils.e("json", format(url));

        try {
            GetRequest getRequest = OkGo.get(format(url)).tag(this);
            getRequest.params(key, position).headers(getHeaders()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    String json = response.body();
                    // Logs the single parameter as key:value, for example page:3, beside the
                    // response body under the url tag.
                    LogUtils.e(url, key + ":" + position);
                    LogUtils.e(url, json);
                    mCallBack.onSuccess(json);
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    if (dialog != null && context instanceof Activity) {
                        if (isValidContext(context)) {
                            dialog.dismiss();
                        }
                    }
                    checkThrowable(response);
                    mCallBack.onFailure(1, "网络异常" + response.code());
                }
            });

        } catch (Exception e) {
            if (dialog != null && context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog.dismiss();
                }
            }

            // As in the other GETs, -101 distinguishes a failure while preparing the request from
            // the code 1 of a failed network call.
            mCallBack.onFailure(-101, "网络异常");
            e.printStackTrace();
        }

    }


    /**
     * Form POST of the map whose response is parsed into clazz; the map is logged as JSON before
     * the request is built.
     */
    public <T> void doPost(final String url, String message, Map jsons, final Class<T> clazz, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }

        LogUtils.e("json", JsonUtils.mapToJson(jsons));

        // The isMultipart(false) call in the next statement asks OkGo for a URL-encoded form body
        // rather than a multipart one.
        PostRequest postRequest = OkGo.post(format(url)).tag(this);
        ((PostRequest) postRequest.params(jsons)).isMultipart(false).headers(getHeaders()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                String json = response.body();
                LogUtils.e(url, json);

                T t = JsonUtils.fromJson(json, clazz);
                if (t != null) {
                    mCallBack.onSuccess(t);
                    checkStatus(t);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                checkThrowable(response);
                // The failure message in this overload omits the HTTP status code.
                mCallBack.onFailure(1, "网络异常");
            }
        });

    }


    /**
     * Form POST of the map returning the raw body string; isMultipart is not set here, so OkGo's
     * default body choice applies.
     */
    public void doPost(final String url, String message, Map jsons, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }
        // jsons.toString() runs before any request is built, so a null map throws to the caller
        // here instead of reaching onFailure.
        LogUtils.e("json", jsons.toString());


        PostRequest postRequest = OkGo.post(format(url)).tag(this);
        postRequest.params(jsons).headers(getHeaders()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                String json = response.body();
                LogUtils.e(url, json);
                mCallBack.onSuccess(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                checkThrowable(response);
                mCallBack.onFailure(1, "网络异常" + response.code());
            }
        });

    }

    /**
     * POST that sends the JSONObject's text as the request body through upJson and parses the
     * response into clazz.
     */
    public <T> void doPost(final String url, String message, JSONObject mJsonObject, final Class<T> clazz, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }
        // A null mJsonObject throws here, before the dialog could be dismissed by a callback.
        LogUtils.e("json", mJsonObject.toString());


        PostRequest postRequest = OkGo.post(format(url)).tag(this);
        postRequest.upJson(mJsonObject.toString()).headers(getHeaders()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                String json = response.body();
                LogUtils.e(url, json);
                T t = JsonUtils.fromJson(json, clazz);
                if (t != null) {
                    mCallBack.onSuccess(t);
                    checkStatus(t);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                checkThrowable(response);
                mCallBack.onFailure(1, "网络异常" + response.code());
            }
        });

    }


    /**
     * Same JSON-body POST but returning the raw string; neither the request nor the response is
     * logged.
     */
    public void doPost(final String url, String message, JSONObject mJsonObject, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }

        PostRequest postRequest = OkGo.post(format(url)).tag(this);
        postRequest.upJson(mJsonObject.toString()).headers(getHeaders()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                String json = response.body();
                mCallBack.onSuccess(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                checkThrowable(response);
                mCallBack.onFailure(1, "网络异常" + response.code());
            }
        });

    }


    /**
     * POST with no body parameters, only the shared headers; the raw body goes to onSuccess.
     */
    public void doPost(final String url, String message, final HttpStringCallBack mCallBack) {
        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }


        PostRequest postRequest = OkGo.post(format(url)).tag(this);
        postRequest.headers(getHeaders()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                String json = response.body();
                mCallBack.onSuccess(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                checkThrowable(response);
                mCallBack.onFailure(1, "网络异常" + response.code());
            }
        });

    }


    /**
     * Uploads one file under fileKey with the shared headers; OkGo sends a file parameter as a
     * multipart part. Failures report code 1 with an upload-specific message plus the HTTP code.
     */
    public <T> void doUploadFile(final String url, String message, String fileKey, File file, final HttpStringCallBack mCallBack) {

        final LoadingDialog dialog;
        if (message != null) {
            if (context instanceof Activity) {
                if (isValidContext(context)) {
                    dialog = new LoadingDialog(context, message);
                    dialog.show();
                } else {
                    dialog = null;
                }
            } else {
                dialog = null;
            }
        } else {
            dialog = null;
        }
        PostRequest postRequest = OkGo.post(format(url)).tag(this);
        ((PostRequest) postRequest.headers(getHeaders())).params(fileKey, file).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                String json = response.body();
                mCallBack.onSuccess(json);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (dialog != null && context instanceof Activity) {
                    if (isValidContext(context)) {
                        dialog.dismiss();
                    }
                }
                checkThrowable(response);
                mCallBack.onFailure(1, "接口异常" + response.code());
            }
        });
    }


    /**
     * Downloads to the app's external files directory as package name, underscore, name and
     * ".apk"; for package p and name "2.0" the file is p_2.0.apk. The url is used as given,
     * without format, so it must be absolute. No loading dialog is shown; progress is forwarded so
     * the caller can display it.
     */
    public <T> void downloadFile(String url, String name, final HttpFileCallBack mCallBack) {
        GetRequest fileRequest = OkGo.get(url).tag(this);
        fileRequest.headers(getHeaders()).execute(new FileCallback(context.getExternalFilesDir(null).getAbsolutePath(),
                context.getPackageName() + "_" + name + ".apk") {
            @Override
            public void onSuccess(Response<File> response) {
                File file = response.body();
                mCallBack.onSuccess(file);
            }

            @Override
            public void downloadProgress(Progress progress) {
                // super runs first so FileCallback's own progress handling happens before the
                // caller receives the same Progress.
                super.downloadProgress(progress);
                mCallBack.onDownloadProgress(progress);
            }

            @Override
            public void onError(Response<File> response) {
                super.onError(response);
                // checkThrowable accepts this Response<File> because it takes a raw Response, so
                // download errors get the same toasts as API calls.
                checkThrowable(response);
                mCallBack.onFailure(1, "下载错误" + response.code());
            }

        });
    }

    /**
     * Fetches into a pink subfolder of the external files directory under a fixed file name, so
     * every call writes to the same path. Like downloadFile, it uses the url without format and
     * shows no dialog.
     */
    public <T> void downloadPatch(String url, final HttpFileCallBack mCallBack) {
        // The explicit <File> type argument types the chained request, so the calls below need no
        // casts, unlike the raw GetRequest in downloadFile.
        OkGo.<File>get(url)
                .tag(this)
                .headers(getHeaders())
                .execute(new FileCallback(context.getExternalFilesDir(null).getAbsolutePath() + "/pink/",
                        "patch_signed_7zip.apk") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();
                        mCallBack.onSuccess(file);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        mCallBack.onDownloadProgress(progress);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        checkThrowable(response);
                        mCallBack.onFailure(1, "下载错误" + response.code());
                    }

                });
    }

}

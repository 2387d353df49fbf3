/* Stand-in for OkGo (com.lzy.okgo): the common request builder; execute() hands the call to OkHttp and
   delivers the callbacks on the main looper. */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected Object tag;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final List<String[]> params = new ArrayList<>();

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers);
        return (R) this;
    }

    public R params(Map<String, String> params) {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            this.params.add(new String[]{e.getKey(), String.valueOf(e.getValue())});
        }
        return (R) this;
    }

    public R params(String key, int value) {
        params.add(new String[]{key, String.valueOf(value)});
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder generateRequest(HttpUrl.Builder url);

    /**
     * Unlike OkGo, no onStart or onFinish callback surrounds the call and no cache mode is
     * applied; only onSuccess or onError reach the callback.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        okhttp3.Request.Builder builder = generateRequest(HttpUrl.get(url).newBuilder()).tag(tag);
        for (Map.Entry<String, String> h : headers.entries()) {
            builder.header(h.getKey(), h.getValue());
        }
        OkGo.getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Response<T> error = Response.error(null, e);
                main.post(() -> callback.onError(error));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                Response<T> result;
                try (okhttp3.Response r = raw) {
                    int code = r.code();
                    if (code == 404 || code >= 500) {
                        // OkGo 把 404 与 5xx 当作网络错误
                        result = Response.error(r, new IOException("network error! http response code is " + code));
                    } else {
                        result = Response.success(r, callback.convertResponse(r));
                    }
                } catch (Throwable t) {
                    result = Response.error(raw, t);
                }
                final Response<T> done = result;
                main.post(() -> {
                    if (done.getException() == null) {
                        callback.onSuccess(done);
                    } else {
                        callback.onError(done);
                    }
                });
            }
        });
    }
}

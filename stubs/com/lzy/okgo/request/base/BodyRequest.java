/* Stand-in for OkGo (com.lzy.okgo): a request with a body (form, JSON string or multipart with files). */
package com.lzy.okgo.request.base;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {

    private boolean isMultipart;
    private String json;
    private final List<Object[]> files = new ArrayList<>();

    protected BodyRequest(String url) {
        super(url);
    }

    public R isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return (R) this;
    }

    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    public R params(String key, File file) {
        files.add(new Object[]{key, file});
        return (R) this;
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(HttpUrl.Builder url) {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(json, MediaType.get("application/json;charset=utf-8"));
        } else if (isMultipart || !files.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params) {
                mb.addFormDataPart(p[0], p[1]);
            }
            for (Object[] f : files) {
                File file = (File) f[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                mb.addFormDataPart((String) f[0], file.getName(),
                        RequestBody.create(file, MediaType.get(type == null ? "application/octet-stream" : type)));
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (String[] p : params) {
                fb.add(p[0], p[1]);
            }
            body = fb.build();
        }
        return new okhttp3.Request.Builder().url(url.build()).post(body);
    }
}

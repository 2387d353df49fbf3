/* Stand-in for OkGo (com.lzy.okgo): GET request, params go into the query string. */
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(okhttp3.HttpUrl.Builder url) {
        for (String[] p : params) {
            url.addQueryParameter(p[0], p[1]);
        }
        return new okhttp3.Request.Builder().url(url.build()).get();
    }
}

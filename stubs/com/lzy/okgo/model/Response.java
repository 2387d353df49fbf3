/* Stand-in for OkGo (com.lzy.okgo): the result handed to a callback. */
package com.lzy.okgo.model;

public final class Response<T> {

    private T body;
    private Throwable throwable;
    private okhttp3.Response rawResponse;

    public static <T> Response<T> success(okhttp3.Response raw, T body) {
        Response<T> r = new Response<>();
        r.rawResponse = raw;
        r.body = body;
        return r;
    }

    public static <T> Response<T> error(okhttp3.Response raw, Throwable throwable) {
        Response<T> r = new Response<>();
        r.rawResponse = raw;
        r.throwable = throwable;
        return r;
    }

    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return throwable;
    }
}

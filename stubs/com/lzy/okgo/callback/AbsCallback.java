/* Stand-in for OkGo (com.lzy.okgo): base of the callbacks; the callback also turns the OkHttp response
   into its result type, as OkGo's Converter does. */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** 在 OkHttp 的线程中把响应转换为结果 */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e != null) {
            e.printStackTrace();
        }
    }

    public void downloadProgress(Progress progress) {
    }
}

/*
 * Receives each request's outcome: body string or parsed model, else code and message.
 */
package com.dorralor.pinkelephant.http;

public interface HttpStringCallBack {
    /**
     * 成功
     */
    public void onSuccess(Object obj);

    /**
     * 失败
     */
    public void onFailure(int code, String msg);

}

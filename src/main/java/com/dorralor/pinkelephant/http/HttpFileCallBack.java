/*
 * Callback contract for file transfers: a failure status and message, progress updates, then the
 * finished file.
 */
package com.dorralor.pinkelephant.http;

import com.lzy.okgo.model.Progress;

import java.io.File;

public interface HttpFileCallBack {

    void onFailure(int statusCode, String error);

    void onDownloadProgress(Progress progress);

    void onSuccess(File file);

}

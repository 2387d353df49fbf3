/* Stand-in for Tencent Cloud's file recogniser (com.tencent.cloud.qcloudasrsdk): no speech
 * recognition is served here, so it fetches the media at the URL and answers, on the main
 * thread, with the SDK's result JSON holding no speech (status 2), or status 3 and the error
 * when the media cannot be fetched. */
package com.tencent.cloud.qcloudasrsdk.recognizer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class QCloudFileRecognizer {
    private static final AtomicLong TASK_IDS = new AtomicLong(1);
    private final Handler main = new Handler(Looper.getMainLooper());
    private QCloudFileRecognizerListener callback;

    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFileRecognizerListener callback) {
        this.callback = callback;
    }

    public void recognize(QCloudFileRecognitionParams params) {
        long taskId = TASK_IDS.getAndIncrement();
        new Thread(() -> {
            String result = null;
            Exception error = null;
            try (InputStream in = new URL(params.getUrl()).openStream()) {
                byte[] buf = new byte[8192];
                while (in.read(buf) > 0) {
                    // 读完整个媒体文件
                }
                result = "{\"Response\":{\"RequestId\":\"" + UUID.randomUUID() + "\",\"Data\":{\"TaskId\":" + taskId
                        + ",\"Status\":2,\"StatusStr\":\"success\",\"Result\":\"\",\"ErrorMsg\":\"\",\"ResultDetail\":[]}}}";
            } catch (Exception e) {
                error = e;
            }
            String answer = result;
            Exception failure = error;
            main.post(() -> {
                if (callback != null) {
                    callback.recognizeResult(this, taskId, answer, failure == null ? 2 : 3, failure);
                }
            });
        }).start();
    }
}

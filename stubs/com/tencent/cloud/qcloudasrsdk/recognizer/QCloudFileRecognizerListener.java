/* Stand-in for Tencent Cloud file recogniser's callback (com.tencent.cloud.qcloudasrsdk). */
package com.tencent.cloud.qcloudasrsdk.recognizer;

public interface QCloudFileRecognizerListener {
    void recognizeResult(QCloudFileRecognizer recognizer, long taskId, String result, int status, Exception e);
}

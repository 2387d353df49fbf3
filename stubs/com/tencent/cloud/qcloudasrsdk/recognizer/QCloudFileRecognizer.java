/* Stand-in for Tencent Cloud's file recogniser (com.tencent.cloud.qcloudasrsdk): it fetches the
 * media at the URL, and Debian's ffmpeg and pocketsphinx (US English) recognise its speech. It
 * answers on the main thread with the SDK's result JSON (status 2), one ResultDetail per
 * utterance, or status 3 and the error when the media cannot be fetched or converted. */
package com.tencent.cloud.qcloudasrsdk.recognizer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import speech.Pocketsphinx;

public class QCloudFileRecognizer {
    private static final AtomicLong TASK_IDS = new AtomicLong(1);
    private final Handler main = new Handler(Looper.getMainLooper());
    private QCloudFileRecognizerListener callback;

    /**
     * The credentials are ignored in this stub; the real recogniser uses them to sign its requests
     * to Tencent Cloud.
     */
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
            File media = null;
            try (InputStream in = new URL(params.getUrl()).openStream()) {
                media = File.createTempFile("media", null);
                Files.copy(in, media.toPath(), StandardCopyOption.REPLACE_EXISTING);
                List<String> utterances = Pocketsphinx.recognize(Pocketsphinx.pcmOf(media.getPath()));
                JSONArray details = new JSONArray();
                for (String sentence : utterances) {
                    details.put(new JSONObject().put("FinalSentence", sentence));
                }
                JSONObject data = new JSONObject().put("TaskId", taskId).put("Status", 2).put("StatusStr", "success")
                        .put("Result", String.join(" ", utterances)).put("ErrorMsg", "").put("ResultDetail", details);
                result = new JSONObject().put("Response", new JSONObject().put("RequestId", UUID.randomUUID().toString())
                        .put("Data", data)).toString();
            } catch (Exception e) {
                error = e;
            } finally {
                if (media != null) {
                    media.delete();
                }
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

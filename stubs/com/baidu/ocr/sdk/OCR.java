/* Stand-in for Baidu's OCR SDK (com.baidu.ocr.sdk): recognition is handed to Debian's
 * `tesseract` (chi_sim+eng), one word line per recognised line; the access-token call stands in
 * for the sign-in service and answers a token without checking anything. Answers arrive on the
 * main thread. */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OCR {
    private static OCR instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * ak and sk go unused and a random UUID comes back; the SDK exchanges them with Baidu's auth
     * service and can fail through onError.
     */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        AccessToken token = new AccessToken(UUID.randomUUID().toString());
        main.post(() -> listener.onResult(token));
    }

    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            try {
                // Only the image file is used; a language type set on params is ignored here,
                // unlike the SDK.
                Process p = new ProcessBuilder("tesseract", params.getImageFile().getPath(), "stdout",
                        "-l", "chi_sim+eng").redirectError(ProcessBuilder.Redirect.DISCARD).start();
                String out = readAll(p.getInputStream());
                if (p.waitFor() != 0) {
                    throw new OCRError("tesseract failed");
                }
                List<WordSimple> words = new ArrayList<>();
                for (String line : out.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        words.add(new WordSimple(line.trim()));
                    }
                }
                GeneralResult result = new GeneralResult(words);
                main.post(() -> listener.onResult(result));
            } catch (Exception e) {
                OCRError error = e instanceof OCRError ? (OCRError) e : new OCRError(e.toString());
                main.post(() -> listener.onError(error));
            }
        }).start();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}

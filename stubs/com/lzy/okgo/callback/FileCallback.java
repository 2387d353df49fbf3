/* Stand-in for OkGo (com.lzy.okgo): callback that saves the response body as destFileDir/destFileName
   and reports the download progress on the main looper. */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot create " + dir);
        }
        // A null destFileName is not replaced by a name taken from the response or URL, as OkGo's
        // FileConvert does; new File(dir, null) throws NullPointerException instead.
        File file = new File(dir, destFileName);
        Handler main = new Handler(Looper.getMainLooper());
        okhttp3.ResponseBody body = response.body();
        long total = body.contentLength();
        long current = 0;
        long lastPost = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                // 与 OkGo 一样限制刷新频率（300ms），最后一次总会回调
                if (now - lastPost >= 300 || current == total) {
                    lastPost = now;
                    postProgress(main, current, total);
                }
            }
        }
        if (total < 0) {
            postProgress(main, current, current);
        }
        return file;
    }

    private void postProgress(Handler main, long current, long total) {
        final Progress progress = new Progress();
        progress.totalSize = total;
        progress.fraction = total > 0 ? (float) current / total : 0;
        main.post(() -> downloadProgress(progress));
    }
}

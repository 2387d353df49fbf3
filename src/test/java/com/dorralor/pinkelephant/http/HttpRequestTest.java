package com.dorralor.pinkelephant.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.dorralor.pinkelephant.TestServer;
import com.lzy.okgo.model.Progress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.User;

/** Issue 3: each request form the app uses, through the real HttpRequest, to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** Collects one string answer; checks it arrives on the main thread. */
    private static class Answer implements HttpStringCallBack {
        String body;
        String failure;

        @Override
        public void onSuccess(Object obj) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            body = obj.toString();
        }

        @Override
        public void onFailure(int code, String msg) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            failure = msg;
        }

        JSONObject await() throws Exception {
            TestServer.await(() -> body != null || failure != null);
            assertEquals(null, failure);
            return new JSONObject(body);
        }
    }

    private static class Download implements HttpFileCallBack {
        File file;
        String failure;
        final List<Progress> progress = new ArrayList<>();

        @Override
        public void onFailure(int statusCode, String error) {
            failure = error;
        }

        @Override
        public void onDownloadProgress(Progress p) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            progress.add(p);
        }

        @Override
        public void onSuccess(File f) {
            file = f;
        }

        void await() {
            TestServer.await(() -> file != null || failure != null);
            assertEquals(null, failure);
        }
    }

    @Test
    public void getPostJsonAndEmptyPostCarryTheSession() throws Exception {
        User user = TestServer.login(app);

        Answer set = new Answer();
        new HttpRequest(app).doPost("/jeecg-boot/api/user/setUserBalancePassword", "",
                new JSONObject().put("balancePassword", "2468"), set);
        assertEquals(200, set.await().getInt("code"));
        assertEquals("2468", user.payPassword);

        Answer info = new Answer();
        new HttpRequest(app).doGet("/jeecg-boot/api/user/refreshUserMessage", "", info);
        JSONObject result = info.await().getJSONObject("result");
        assertEquals(user.recommendCode, result.getString("recommendId"));
        assertEquals("2468", result.getString("balancePassword"));

        Answer about = new Answer();
        new HttpRequest(app).doPost("/jeecg-boot/api/user/aboutUs", "", about);
        assertEquals(server.baseUrl() + "/files/logo.png", about.await().getJSONObject("result").getString("logo"));
    }

    @Test
    public void unknownPathIsAFailureWithTheHttpCode() {
        Answer none = new Answer();
        new HttpRequest(app).doPost("/jeecg-boot/api/nothing", "", none);
        TestServer.await(() -> none.body != null || none.failure != null);
        assertEquals("网络异常404", none.failure);
    }

    @Test
    public void uploadedFileIsServedAndDownloadsWithProgress() throws Exception {
        TestServer.login(app);
        byte[] bytes = new byte[200_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        File src = new File(app.getCacheDir(), "clip.mp4");
        Files.write(src.toPath(), bytes);

        Answer upload = new Answer();
        new HttpRequest(app).doUploadFile("/jeecg-boot/api/file/upload", "正在上传文件，请稍后", "file", src, upload);
        String url = upload.await().getString("result");
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/"));

        Download apk = new Download();
        new HttpRequest(app).downloadFile(url, "7", apk);
        apk.await();
        assertEquals(new File(app.getExternalFilesDir(null), app.getPackageName() + "_7.apk"), apk.file);
        assertArrayEquals(bytes, Files.readAllBytes(apk.file.toPath()));
        Progress last = apk.progress.get(apk.progress.size() - 1);
        assertEquals(1f, last.fraction, 0f);
        assertEquals(bytes.length, last.totalSize);

        Download patch = new Download();
        new HttpRequest(app).downloadFile1(server.baseUrl() + "/files/patch_signed_7zip.apk", patch);
        patch.await();
        assertEquals(new File(app.getExternalFilesDir(null), "pink/patch_signed_7zip.apk"), patch.file);
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/patch_signed_7zip.apk").toPath()),
                Files.readAllBytes(patch.file.toPath()));
    }
}

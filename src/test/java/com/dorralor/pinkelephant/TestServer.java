package com.dorralor.pinkelephant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.login.model.LoginModel;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.utils.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.User;

/** Test helper: the backend stand-in (one per JVM) and a logged-in session on it. */
public final class TestServer {

    public static final String PASSWORD = "pw123456";
    private static BackendServer server;
    private static int nextPhone = (int) (System.nanoTime() % 1000) * 10000;

    private TestServer() {
    }

    /**
     * Starts the stand-in once and points the app's host setting at it. Also drops the UserData
     * singleton, which would otherwise keep the previous test's Application (one per test here,
     * one per process in the app).
     */
    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("pinkelephant.server", server.baseUrl());
        ReflectionHelpers.setStaticField(UserData.class, "UD", null);
        drainEarlierCalls();
        return server;
    }

    /** A fresh user (password {@link #PASSWORD}), logged in through the real login endpoint, session stored as LoginActivity does. */
    public static User login(Context context) {
        BackendServer s = start();
        String phone;
        synchronized (TestServer.class) {
            phone = String.format("139%08d", nextPhone++);
        }
        User user = s.users().create(phone, PASSWORD);
        String[] body = new String[1];
        try {
            JSONObject post = new JSONObject();
            post.put("account", phone);
            post.put("password", PASSWORD);
            new HttpRequest(context).doPost("/jeecg-boot/user/login/loginP", null, post, new HttpStringCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    body[0] = obj.toString();
                }

                @Override
                public void onFailure(int code, String msg) {
                    body[0] = "failure " + code + " " + msg;
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        await(() -> body[0] != null);
        LoginModel model = JsonUtils.fromJson(body[0], LoginModel.class);
        if (model == null || model.getResult() == null) {
            throw new AssertionError("login failed: " + body[0]);
        }
        // same steps as LoginActivity: MethodUtils.loginAfter, UserData.saveUserData, isLogin
        Map<String, String> session = new HashMap<>();
        session.put("account", model.getResult().getUserMessage().getId());
        session.put("token", model.getResult().getToken());
        SharedPreferencesUtils.saveSharedPreferences(context, session);
        UserData.create(context).saveUserData(model.getResult().getUserMessage());
        SPUtils.setSharedBooleanData(context, "isLogin", true);
        return user;
    }

    /**
     * Lets the requests an earlier test left in flight finish: their callbacks reach this test's main
     * looper and would act on that test's screens, so they are run and their faults dropped here.
     */
    private static void drainEarlierCalls() {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            boolean running = OkGo.getClient().dispatcher().runningCallsCount() > 0;
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException staleCallback) {
                continue;
            }
            if (!running) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points the app's host setting at a server on this machine that answers the path with the
     * body, for replies the stand-in never gives, and any other path (or all, body null) with 404; the next
     * {@link #start()} points it back.
     */
    public static void answering(String path, String body) {
        try {
            HttpServer canned = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            canned.createContext("/", ex -> {
                boolean known = body != null && ex.getRequestURI().getPath().equals(path);
                byte[] bytes = (known ? body : "").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(known ? 200 : 404, known ? bytes.length : -1);
                ex.getResponseBody().write(bytes);
                ex.close();
            });
            canned.start();
            System.setProperty("pinkelephant.server", "http://127.0.0.1:" + canned.getAddress().getPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, without running the main looper, until no request is in flight; their answers wait on it. */
    public static void awaitAnswers() {
        waitFor(() -> OkGo.getClient().dispatcher().runningCallsCount() == 0
                && OkGo.getClient().dispatcher().queuedCallsCount() == 0, false);
    }

    /** Idles the main looper (and sleeps) until the condition holds; fails after about 10 s. */
    public static void await(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    private static void waitFor(BooleanSupplier condition, boolean idleMainLooper) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            if (idleMainLooper) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

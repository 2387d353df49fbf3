/*
 * Drives the login, registration, password-reset and logout screens as a user would, against the
 * backend that TestServer starts, and then checks what both sides hold afterwards. Each test
 * builds fresh activities, types into their fields, taps buttons and lets TestServer.await run the
 * main looper until the HTTP callbacks have acted. The checks compare the backend's user record
 * (password, token) with what the app kept in its preferences and in UserData. The static helpers
 * are shared with MyTabTest.
 */
package com.dorralor.pinkelephant.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.common.MethodUtils;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.login.activity.LoginActivity;
import com.dorralor.pinkelephant.login.activity.RegistActivity;
import com.dorralor.pinkelephant.login.activity.ResetPwdActivity;
import com.dorralor.pinkelephant.main.MainActivity;
import com.dorralor.pinkelephant.my.activity.ActivityPwdModify;
import com.dorralor.pinkelephant.my.activity.ActivitySet;
import com.dorralor.pinkelephant.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.User;

/** Register, log in, reset the password, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Counter behind newPhone; seeding it from the clock gives each JVM a different starting
     * point. It is shared by all tests in the class, so access goes through a synchronized method.
     */
    private static int next = (int) (System.nanoTime() % 1000);
    private BackendServer server;
    private Context app;

    /**
     * Runs before every test, so each one gets the host setting pointed back at the backend and a
     * cleared UserData singleton, even if the test before it redirected the host.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds an 11-digit number from "137" plus eight digits. For example, with next = 5 the value
     * is 5 * 7919 = 39595, which gives "13700039595". 7919 shares no factor with 100000000, so
     * successive counter values map to distinct suffixes. The "137" prefix keeps these numbers
     * apart from the "139" numbers that TestServer.login creates.
     */
    static synchronized String newPhone() {
        return String.format("137%08d", next++ * 7919 % 100000000);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * start-up requests have gone out.
     */
    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for the next activity the screen starts and checks its class. */
    static Intent started(Activity a, Class<?> cls) {
        Intent[] i = new Intent[1];
        TestServer.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** Taps "get code" and waits for the stand-in's code and the countdown. */
    private String requestCode(Activity a, String phone, String type) {
        click(a, R.id.tvGetCode);
        TestServer.await(() -> server.smsCode(phone, type) != null
                && ((TextView) a.findViewById(R.id.tvGetCode)).getText().toString().endsWith("s"));
        return server.smsCode(phone, type);
    }

    /**
     * The agreement toggle must be tapped first; without it the screen only toasts, as
     * emptyField_toastsAndSendsNothing shows. After MainActivity starts, the stored token, id,
     * account, nickname and isLogin flag must all match the backend's record.
     */
    private void logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.ivAgree);
        type(login, R.id.etAccount, phone);
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        started(login, MainActivity.class);
        User u = server.users().byPhone(phone);
        assertEquals(u.token, MethodUtils.getToken(app));
        assertEquals(u.id, MethodUtils.getUserId(app));
        assertEquals(phone, UserData.create().get("account"));
        assertEquals(u.nickname, UserData.create().get("nickname"));
        assertTrue(SPUtils.getSharedBooleanData(app, "isLogin"));
    }

    @Test
    public void registerWithSmsCode_thenLogOutAndLogInAgain() {
        String phone = newPhone();
        RegistActivity reg = start(RegistActivity.class);
        type(reg, R.id.etPhone, phone);
        type(reg, R.id.etCode, requestCode(reg, phone, "01"));
        type(reg, R.id.etPassword, "first111");
        click(reg, R.id.tvRegister);
        started(reg, MainActivity.class);
        User u = server.users().byPhone(phone);
        assertEquals("first111", u.password);
        assertEquals(u.token, MethodUtils.getToken(app));
        assertTrue(SPUtils.getSharedBooleanData(app, "isLogin"));

        ActivitySet set = start(ActivitySet.class);
        click(set, R.id.llPwdModify);
        // Built from the intent that ActivitySet started, so the screen receives whatever extras
        // the settings page passed.
        ActivityPwdModify modify = Robolectric.buildActivity(ActivityPwdModify.class, started(set, ActivityPwdModify.class)).setup().get();
        // The masked number keeps the first three and last four digits. For example, "13700039595"
        // becomes "137****9595".
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) modify.findViewById(R.id.tvPhone)).getText().toString());
        // Logging out must return to the login screen and leave the token empty and isLogin false
        // before logging in again with the registered password.
        click(set, R.id.tvExit);
        started(set, LoginActivity.class);
        assertFalse(SPUtils.getSharedBooleanData(app, "isLogin"));
        assertEquals("", MethodUtils.getToken(app));

        logIn(phone, "first111");
    }

    @Test
    public void resetPassword_thenLogInWithTheNewOne() {
        String phone = newPhone();
        server.users().create(phone, "old11111");
        ResetPwdActivity reset = start(ResetPwdActivity.class);
        type(reset, R.id.etAccount, phone);
        type(reset, R.id.etCode, requestCode(reset, phone, "03"));
        type(reset, R.id.etPassword, "new22222");
        type(reset, R.id.etConfirmPwd, "new22222");
        click(reset, R.id.tvConfirm);
        // The "from" extra must be 1, and the reset screen must finish itself.
        assertEquals(1, started(reset, LoginActivity.class).getIntExtra("from", -1));
        assertTrue(reset.isFinishing());
        assertEquals("new22222", server.users().byPhone(phone).password);

        logIn(phone, "new22222");
    }

    @Test
    public void wrongPassword_showsServerMessageAndStays() {
        String phone = newPhone();
        server.users().create(phone, "right111");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.ivAgree);
        type(login, R.id.etAccount, phone);
        type(login, R.id.etPassword, "wrong111");
        click(login, R.id.tvLogin);
        // The toast text comes from the backend's reply, so await runs the looper until that reply
        // is handled.
        TestServer.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(SPUtils.getSharedBooleanData(app, "isLogin"));
    }

    @Test
    public void emptyField_toastsAndSendsNothing() throws Exception {
        String phone = newPhone();
        server.users().create(phone, "right111");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etAccount, phone);
        type(login, R.id.etPassword, "right111");
        click(login, R.id.tvLogin);
        // The first tap is made without agreeing, so the screen must refuse it locally.
        assertEquals("\u60a8\u5fc5\u987b\u540c\u610f\u8be5App\u76f8\u5173\u534f\u8bae\u4ee5\u7ee7\u7eed\u66f4\u597d\u4f7f\u7528", ShadowToast.getTextOfLatestToast());
        click(login, R.id.ivAgree);
        type(login, R.id.etPassword, "");
        click(login, R.id.tvLogin);
        assertEquals("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", ShadowToast.getTextOfLatestToast());
        // The sleep gives any wrongly sent request time to return, and await(() -> true) runs the
        // looper once so its callbacks would show. With two toasts, no dialog and no token on the
        // backend, nothing was sent.
        Thread.sleep(300);
        TestServer.await(() -> true);
        // no request: no loading dialog, no answer toast, nothing started, no token on the stand-in
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(server.users().byPhone(phone).token);
    }
}

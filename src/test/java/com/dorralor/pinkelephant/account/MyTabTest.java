/*
 * Tests the "my" tab of MainActivity and the account screens it leads to, with each test starting
 * from a fresh user logged in through TestServer. Screens are opened by tapping views and building
 * the activity from the intent that was started. The tests then check both the shown text and the
 * backend's User record, which they read and change directly. TestServer.await runs the main
 * looper until HTTP replies have been handled. TestServer.answering swaps in canned replies to
 * test a missing or empty user, and the next test's TestServer.start undoes that redirect.
 */
package com.dorralor.pinkelephant.account;

import static com.dorralor.pinkelephant.account.LoginTest.click;
import static com.dorralor.pinkelephant.account.LoginTest.started;
import static com.dorralor.pinkelephant.account.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.common.UserData;
import com.dorralor.pinkelephant.main.MainActivity;
import com.dorralor.pinkelephant.main.NoScrollViewPager;
import com.dorralor.pinkelephant.my.MyIndex;
import com.dorralor.pinkelephant.my.MyIndex2;
import com.dorralor.pinkelephant.my.activity.ActivityAboutUs;
import com.dorralor.pinkelephant.my.activity.ActivityCodeChange;
import com.dorralor.pinkelephant.my.activity.ActivityFeedBack;
import com.dorralor.pinkelephant.my.activity.ActivityNickNameModify;
import com.dorralor.pinkelephant.my.activity.ActivityPwdModify;
import com.dorralor.pinkelephant.my.activity.ActivityServiceCenter;
import com.dorralor.pinkelephant.my.activity.ActivitySet;
import com.dorralor.pinkelephant.my.activity.ActivityShare;
import com.dorralor.pinkelephant.my.activity.PrivacyActivity;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.User;

/** The "my" tab and the account screens, logged in against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private BackendServer server;
    private Context app;
    /**
     * The backend's own record for the logged-in user. Changes the app makes through the backend
     * show up in its fields, and fields the test sets shape what the backend returns.
     */
    private User user;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // A new user for each test, so phone numbers, nicknames and referral trees never carry
        // over between tests.
        user = TestServer.login(app);
    }

    /** The main screen on the "my" tab, once the user's data has shown. */
    private View myTab(String nickname) {
        SPUtils.setSharedBooleanData(app, "isFirst", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_my).performClick();
        NoScrollViewPager vp = main.findViewById(R.id.vpContent);
        assertEquals(3, vp.getCurrentItem());
        View v = myIndex(main).getView();
        TestServer.await(() -> nickname.equals(text(v, R.id.tvUserName)));
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a view and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, View tapped, Class<T> cls) {
        tapped.performClick();
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /**
     * Builds settings directly, with the avatar extra carrying the user's current avatar URL.
     */
    private ActivitySet settings() {
        return Robolectric.buildActivity(ActivitySet.class,
                new Intent(app, ActivitySet.class).putExtra("avatar", user.avatar)).setup().get();
    }

    private static void awaitToast(String text) {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The pay password is set on the backend record before the tab loads, so the loaded user data
     * reports one as set.
     */
    @Test
    public void myTab_showsNicknameAndId() {
        user.payPassword = "246810";
        View v = myTab(user.nickname);
        assertEquals("粉象id：" + user.recommendCode, text(v, R.id.tvPinkId));
        assertEquals("开通会员", text(v, R.id.tvOpenVip));
        assertPayPasswordMarkedButNotStored("246810");
    }

    @Test
    public void myTab_tapsWithoutAUser_aReplyWithoutUser_andRepliesAfterLeaving_doNoHarm() {
        SPUtils.setSharedBooleanData(app, "isFirst", true);
        // The controller is kept so the test can later pause, resume and destroy this activity
        // itself.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.navigation_my).performClick();
        View v = myIndex(main.get()).getView();
        TestServer.await(() -> user.nickname.equals(text(v, R.id.tvUserName)));
        // Resuming again sends more requests. awaitAnswers waits without running the looper, so
        // their replies stay queued. They only run in the idle call after destroy, against a
        // screen that is already gone, and that must not throw.
        main.pause().resume();
        TestServer.awaitAnswers();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        int[] taps = {R.id.tvCopy, R.id.view_my_profit, R.id.view_my_team, R.id.llOpenMember};
        // The first pass (null) makes every path answer 404; the second returns success with a
        // null result. In both cases, tapping the views that need user data must start no screen.
        for (String reply : new String[]{null, "{\"success\":true,\"code\":200,\"message\":\"\",\"result\":null}"}) {
            TestServer.answering("/jeecg-boot/api/user/refreshUserMessage", reply);
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            again.findViewById(R.id.navigation_my).performClick();
            TestServer.awaitAnswers();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : taps) myIndex(again).getView().findViewById(id).performClick();
            assertNull(shadowOf(again).getNextStartedActivity());
        }
        // This is the latest toast after the loop, so it comes from the second, null-result pass.
        assertEquals("获取用户会员信息失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks the fragment by type, since the manager also holds other pages. get() throws if
     * MyIndex is not attached.
     */
    private static Fragment myIndex(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MyIndex).findFirst().get();
    }

    /**
     * Hosts MyIndex2 in a plain activity, so no user data ever loads. Tapping copy must not throw.
     * Calling onActivityResult with request code 200 and a single file URI must put that image
     * into ivMsg.
     */
    @Test
    public void myIndex2_copyBeforeTheUserLoadsDoesNothing_andASinglePickedPhotoShows() throws Exception {
        File picked = new File(app.getCacheDir(), "single.png");
        Files.copy(new File("stubs/backend/files/logo.png").toPath(), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyIndex2 page = MyIndex2.newInstance("");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.getView().findViewById(R.id.tvCopy).performClick();
        page.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView msg = page.getView().findViewById(R.id.ivMsg);
        TestServer.await(() -> msg.getDrawable() != null);
    }

    @Test
    public void myTab_showsEarningsAndTeamFromTheServer() {
        // Swapping the "139" prefix of the unique login phone for "138" or "135" gives unique
        // referral phones. The first user is a direct referral of the logged-in user, and the
        // second hangs under the first, giving two levels.
        User direct = server.users().create("138" + user.phone.substring(3), "pw");
        direct.parentRecommendCode = user.recommendCode;
        server.users().create("135" + user.phone.substring(3), "pw").parentRecommendCode = direct.recommendCode;
        View v = myTab(user.nickname);
        View profit = v.findViewById(R.id.view_my_profit), team = v.findViewById(R.id.view_my_team);
        assertEquals("总收益：¥0.0", text(profit, R.id.totalProfit));
        assertEquals("0.0", text(profit, R.id.tvMoney2value));
        // The team total counts both levels (2), while the other figure shows 1.
        assertEquals("2", text(team, R.id.TalentTotal));
        assertEquals("1", text(team, R.id.Talentadded));
    }

    @Test
    public void nicknameChange_reachesServerAndShowsOnMyTab() {
        ActivitySet set = settings();
        ActivityNickNameModify nick = open(set, set.findViewById(R.id.llNickNameModify), ActivityNickNameModify.class);
        // Spaces around the typed nickname are trimmed before it reaches the backend record.
        type(nick, R.id.tvNickName, "  小象 #1  ");
        click(nick, R.id.tvSureModify);
        TestServer.await(nick::isFinishing);
        assertEquals("小象 #1", user.nickname);
        myTab("小象 #1");
    }

    @Test
    public void avatarPickedFromFile_isUploadedAndSet() throws Exception {
        byte[] png = Files.readAllBytes(new File("stubs/backend/files/logo.png").toPath());
        File picked = new File(app.getCacheDir(), "me.png");
        Files.write(picked.toPath(), png);

        ActivitySet set = settings();
        click(set, R.id.tvChangePhoto);
        // Running the looper once lets the photo dialog fragment attach. It is taken as the first
        // fragment in the manager.
        TestServer.await(() -> true);
        DialogFragment dialog = (DialogFragment) set.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.tvSelectAlbum).performClick();
        Intent album = started(set, EasyPhotosActivity.class);

        EasyPhotosActivity easy = Robolectric.buildActivity(EasyPhotosActivity.class, album).setup().get();
        // EasyPhotosActivity launches a picker for result. The test answers it with the file, then
        // passes the finished activity's result back to settings by hand, as the system would.
        Intent chooser = shadowOf(easy).getNextStartedActivityForResult().intent;
        shadowOf(easy).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(easy.isFinishing());
        shadowOf(set).receiveResult(album, shadowOf(easy).getResultCode(), shadowOf(easy).getResultIntent());

        awaitToast("头像更换成功");
        // The avatar must have changed from the backend's default. Downloading the new URL must
        // return exactly the uploaded bytes.
        assertNotEquals(server.baseUrl() + "/files/avatar.png", user.avatar);
        try (InputStream in = new URL(user.avatar).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    @Test
    public void feedback_reachesServer() {
        View v = myTab(user.nickname);
        ActivityFeedBack fb = open((Activity) v.getContext(), v.findViewById(R.id.feedback), ActivityFeedBack.class);
        type(fb, R.id.et_advise, "提词速度可以再慢一点");
        click(fb, R.id.tv_submit);
        awaitToast("意见反馈成功，谢谢您的宝贵意见");
        assertEquals("提词速度可以再慢一点", user.feedback.get(0).get("content"));
    }

    @Test
    public void payPassword_reachesServerAndIsKept() {
        ActivitySet set = settings();
        ActivityPwdModify pay = open(set, set.findViewById(R.id.llPayPwdModify), ActivityPwdModify.class);
        // For the pay password the phone-code row is hidden, so only the new password is typed.
        assertEquals(View.GONE, pay.findViewById(R.id.llPhoneCode).getVisibility());
        type(pay, R.id.etPassword, "135790");
        click(pay, R.id.tvConfirm);
        awaitToast("设置支付密码成功");
        assertTrue(pay.isFinishing());
        assertEquals("135790", user.payPassword);
        assertPayPasswordMarkedButNotStored("135790");
    }

    /** The payment screen asks for the password once one is marked as set; the device keeps no copy of it. */
    private void assertPayPasswordMarkedButNotStored(String password) {
        assertNotEquals("", SPUtils.getSharedStringData(app, "PayPassWord"));
        assertFalse(app.getSharedPreferences("config", 0).getAll().containsValue(password));
        assertFalse(app.getSharedPreferences(UserData.USER_FILE_NAME, 0).getAll().containsValue(password));
    }

    @Test
    public void loginPasswordChange_withSmsCode_reachesServer() {
        ActivitySet set = settings();
        ActivityPwdModify pwd = open(set, set.findViewById(R.id.llPwdModify), ActivityPwdModify.class);
        String phone = user.phone;
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), ((TextView) pwd.findViewById(R.id.tvPhone)).getText().toString());
        click(pwd, R.id.tvGetCode);
        // The login-password change requests a code of type "03", the same type the reset screen
        // uses.
        TestServer.await(() -> server.smsCode(phone, "03") != null);
        type(pwd, R.id.etCode, server.smsCode(phone, "03"));
        type(pwd, R.id.etPassword, "changed1");
        type(pwd, R.id.etConfirmPwd, "changed1");
        click(pwd, R.id.tvConfirm);
        awaitToast("修改密码成功");
        assertTrue(pwd.isFinishing());
        assertEquals("changed1", user.password);
    }

    @Test
    public void redeemCode_wrongIsRefusedWithServerMessage_emptyToasts() {
        View v = myTab(user.nickname);
        ActivityCodeChange code = open((Activity) v.getContext(), v.findViewById(R.id.llCodeChange), ActivityCodeChange.class);
        // The empty-code toast is checked without await, because it is shown synchronously on tap.
        // The wrong code needs a backend reply, and the user must stay a non-member.
        click(code, R.id.tv_change);
        assertEquals("请填写兑换码", ShadowToast.getTextOfLatestToast());
        type(code, R.id.et_change_code, "VIP2024");
        click(code, R.id.tv_change);
        awaitToast("兑换失败兑换码无效");
        assertEquals(0, user.isMember);
    }

    @Test
    public void privacyPage_loadsItsUrl() {
        ActivitySet set = settings();
        PrivacyActivity page = open(set, set.findViewById(R.id.llPrivacyPolicy), PrivacyActivity.class);
        WebView web = page.findViewById(R.id.web_view);
        // The WebView must load this exact URL, with helpType 0 selecting the privacy text.
        assertEquals("http://terms.example/?helpType=0", shadowOf(web).getLastLoadedUrl());
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id._barTitle)).getText().toString());
    }

    @Test
    public void serviceCentreAndAboutUs_showServerData() {
        View v = myTab(user.nickname);
        Activity main = (Activity) v.getContext();
        ActivityServiceCenter service = open(main, v.findViewById(R.id.customer_service), ActivityServiceCenter.class);
        // The phone number and WeChat id come from the backend, so the test waits for the reply
        // before checking.
        TestServer.await(() -> "400-800-0000".equals(((TextView) service.findViewById(R.id.tv_phone)).getText().toString()));
        assertEquals("pink_service", ((TextView) service.findViewById(R.id.tv_wx_num)).getText().toString());
        ActivityAboutUs about = open(main, v.findViewById(R.id.about_us), ActivityAboutUs.class);
        assertEquals("版本：V1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        TestServer.await(() -> ((ImageView) about.findViewById(R.id.logo)).getDrawable() != null);
    }

    @Test
    public void settings_showVersionAndClearCache() throws Exception {
        // A 200,000-byte file makes the shown cache size differ before and after clearing.
        Files.write(new File(app.getCacheDir(), "old.bin").toPath(), new byte[200_000]);
        ActivitySet set = settings();
        assertEquals("版本号：V1.0.0", ((TextView) set.findViewById(R.id.tvVersion)).getText().toString());
        String before = ((TextView) set.findViewById(R.id.tvCash)).getText().toString();
        click(set, R.id.tvCleanCash);
        assertTrue(!new File(app.getCacheDir(), "old.bin").exists());
        assertNotEquals(before, ((TextView) set.findViewById(R.id.tvCash)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void poster_savesPngWithTheUsersInviteCodeAsQrCode() throws Exception {
        View v = myTab(user.nickname);
        ActivityShare share = open((Activity) v.getContext(), v.findViewById(R.id.llShare), ActivityShare.class);
        assertTrue(share.getIntent().getStringExtra("prCodeUrl").endsWith("recommendCode=" + user.recommendCode));
        TestServer.await(() -> ((ImageView) share.findViewById(R.id.ivprCode)).getDrawable() != null);
        click(share, R.id.tvSave);
        // the user allows storage; the system never grants MOUNT_UNMOUNT_FILESYSTEMS to an app
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Only the first permission, storage, is granted; the second is denied, and saving must
        // still go ahead.
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("图片保存成功，请在相册查看", ShadowToast.getTextOfLatestToast());
        BufferedImage saved = ImageIO.read(new File(Environment.getExternalStorageDirectory(), "image/image.png"));
        int w = saved.getWidth(), h = saved.getHeight();
        RGBLuminanceSource pixels = new RGBLuminanceSource(w, h, saved.getRGB(0, 0, w, h, null, 0, w));
        // The QR code read back from image/image.png must hold exactly the user's recommend code.
        assertEquals(user.recommendCode, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(pixels))).getText());
    }

    @Test
    public void poster_thatCannotBeWrittenIsReportedAsNotSaved() throws Exception {
        // A plain file named "image" sits where the save directory would go, so writing the poster
        // fails and the failure toast must show.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "image").createNewFile());
        View v = myTab(user.nickname);
        ActivityShare share = open((Activity) v.getContext(), v.findViewById(R.id.llShare), ActivityShare.class);
        click(share, R.id.tvSave);
        ShadowActivity.PermissionsRequest asked = shadowOf(share).getLastRequestedPermission();
        share.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
    }
}

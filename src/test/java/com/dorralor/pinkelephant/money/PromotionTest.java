/*
 * Tests of the promotion centre, withdrawal with its detail list, and transfer between users, run
 * against a test server that is started and logged into before each test. A test edits the
 * server's User objects directly (balance, grade, pay password, invitees) before opening a screen.
 * Afterwards it reads the same objects to see what the screen's requests changed. Screens open
 * from intents built here or taken from what the previous screen started. The default time zone is
 * restored after each test because the withdrawal test changes it.
 */
package com.dorralor.pinkelephant.money;

import static com.dorralor.pinkelephant.money.MoneyTests.awaitToast;
import static com.dorralor.pinkelephant.money.MoneyTests.start;
import static com.dorralor.pinkelephant.money.MoneyTests.started;
import static com.dorralor.pinkelephant.money.MoneyTests.text;
import static com.dorralor.pinkelephant.money.MoneyTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.my.activity.ActivityDetailed;
import com.dorralor.pinkelephant.my.activity.ActivityExtendCenter;
import com.dorralor.pinkelephant.my.activity.ActivityTeamCarryOut;
import com.dorralor.pinkelephant.my.activity.ActivityWithDraw;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import backend.BackendServer;
import backend.User;

/** Promotion centre, withdrawal and its detail list, transfer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * The counter is seeded from the clock so generated phone numbers differ from run to run.
     */
    private static int next = (int) (System.nanoTime() % 1000);
    /**
     * The zone is saved when the instance is built, which happens before any test in it changes
     * the default.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private BackendServer server;
    private Context app;
    private User user;

    @Before
    public void setUp() {
        // The server is kept so tests can create users and build a failing address from its base
        // URL.
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        user = TestServer.login(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static synchronized String newPhone() {
        // The number is 136 followed by eight digits: the counter times 7919, modulo 10^8,
        // zero-padded. For example, next = 5 gives 39595, so the number is 13600039595. The method
        // is synchronized because the counter is static.
        return String.format("136%08d", next++ * 7919 % 100000000);
    }

    /** A user registered with the given recommend code. */
    private User invitee(String recommendCode) {
        User u = server.users().create(newPhone(), "pw");
        // The parent link is made only by setting this field on the User returned by the server.
        u.parentRecommendCode = recommendCode;
        return u;
    }

    private ActivityExtendCenter extendCenter() {
        // The screen receives the same UserInfoModel the app gets from refreshUserMessage, under
        // the "userinfo" extra.
        Intent in = new Intent(app, ActivityExtendCenter.class).putExtra("userinfo", MoneyTests.userInfo(app));
        return start(in, ActivityExtendCenter.class);
    }

    @Test
    public void teamOfInviteesShowsInFiguresAndListAndTheNextPageLoadsPastTheEnd() {
        // Seven direct invitees plus one invitee of the first one give direct 7, indirect 1 and
        // total 8.
        User first = invitee(user.recommendCode);
        for (int i = 0; i < 6; i++) invitee(user.recommendCode);
        invitee(first.recommendCode);
        ActivityExtendCenter c = extendCenter();
        RecyclerView list = c.findViewById(R.id.rcCommon);
        // The wait covers both the figures and the list, so the assertions below read values that
        // are already shown.
        TestServer.await(() -> "7".equals(text(c, R.id.tvDirectTeamNum)) && list.getAdapter() != null);
        assertEquals("1", text(c, R.id.tvIndirectTeamNum));
        assertEquals("8", text(c, R.id.tvAllTeamNum));
        assertEquals("¥0.0", text(c, R.id.tvAllEarnings));
        // Only 5 rows appear while there are 7 direct invitees, so the first page holds 5. The
        // indirect invitee is never listed, because the list stops at 7.
        assertEquals(5, list.getAdapter().getItemCount());
        TestServer.await(() -> list.getChildCount() > 0);
        assertEquals("手机号：" + first.phone, ((TextView) list.getChildAt(0).findViewById(R.id.tvPhone)).getText().toString());

        // Scrolling far past the last row triggers load more, and the second page adds the
        // remaining 2 rows.
        list.scrollBy(0, 10_000);
        TestServer.await(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void aTeamPageThatFailedOrWasRefusedIsAskedForAgainByTheNextLoadMore() {
        for (int i = 0; i < 7; i++) invitee(user.recommendCode);
        Intent in = new Intent(app, ActivityExtendCenter.class).putExtra("userinfo", MoneyTests.userInfo(app));
        // The team list request is answered with a refusal, so the first page never reaches the
        // adapter.
        TestServer.answering("/jeecg-boot/api/user/getUserTeamList", "{\"code\":500,\"success\":false,\"message\":\"refused\"}");
        ActivityExtendCenter c = start(in, ActivityExtendCenter.class);
        SmartRefreshLayout refresh = c.findViewById(R.id.refresh);
        RecyclerView list = c.findViewById(R.id.rcCommon);
        // Once the answers are in, the main looper is idled so the screen's callbacks have run.
        awaitAllAnswered();
        // Requests now go under /down on the same server, so the next load more fails.
        System.setProperty("pinkelephant.server", server.baseUrl() + "/down");
        assertTrue(refresh.autoLoadMore());
        awaitAllAnswered();
        // Starting the test server again makes the next load more succeed. The list then shows 5
        // rows, so the first page was asked for again despite the refusal and the failure.
        TestServer.start();
        assertTrue(refresh.autoLoadMore());
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        // Lets one second of main-looper time pass, running delayed tasks, before the next round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.setProperty("pinkelephant.server", server.baseUrl() + "/down");
        assertTrue(refresh.autoLoadMore());
        awaitAllAnswered();
        TestServer.start();
        assertTrue(refresh.autoLoadMore());
        // The second page also failed once, yet the list reaches 7. That means the failed page was
        // requested again rather than skipped.
        TestServer.await(() -> list.getAdapter().getItemCount() == 7);
    }

    /**
     * awaitAnswers comes first so the responses are delivered. idle() then runs the callbacks they
     * posted.
     */
    private static void awaitAllAnswered() {
        TestServer.awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gradeWeightAndGrowthComeFromTheUsersStoredData() {
        // A growth value of 40 shows as grade V1, next grade V2, weight 1.0 and progress 40/100.
        user.grade.put("growthValue", 40);
        ActivityExtendCenter c = extendCenter();
        assertEquals("V1", text(c, R.id.tvGrade));
        assertEquals("V2", text(c, R.id.tvGrade2));
        assertEquals("1.0", text(c, R.id.tvEpWeight));
        assertEquals("成长值40/100", text(c, R.id.tvProgresss));
    }

    @Test
    public void withdrawalWithinTheHoursIsRecordedAndShowsInTheDetailList() {
        // the rule stays 09:00-17:00: the test picks a time zone in which it is noon now
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 03 UTC the offset is +9 and "%+03d" gives GMT+09:00. At 20 UTC it is -8,
        // giving GMT-08:00. The offset always stays between -11 and +12.
        int offset = 12 - utcHour;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        user.balance = 100;
        ActivityExtendCenter c = extendCenter();
        // The withdraw entry passes the balance of 100 as the "amount" extra.
        c.findViewById(R.id.llCanWithdraw).performClick();
        Intent in = started(c, ActivityWithDraw.class);
        assertEquals(100.0, in.getDoubleExtra("amount", 0), 0.001);
        // Robolectric does not launch the started intent, so the test starts it by hand.
        ActivityWithDraw w = start(in, ActivityWithDraw.class);
        assertEquals("可提现金额：¥100.0", text(w, R.id.tvWithdrawalAmount));

        // 15 is refused as not a multiple of 10, and "." as no amount. Both checks come before the
        // card fields are checked, since those are still empty here.
        type(w, R.id.etWithdrawalAmount, "15");
        w.findViewById(R.id.tvTransferAccounts).performClick();
        awaitToast("提现金额应为10的倍数");
        type(w, R.id.etWithdrawalAmount, ".");
        w.findViewById(R.id.tvTransferAccounts).performClick();
        awaitToast("请输入提现金额");
        type(w, R.id.etWithdrawalAmount, "50");
        type(w, R.id.etPhone, "6222020200001234");
        type(w, R.id.etAccount, "工商银行");
        type(w, R.id.etName, "张三");
        w.findViewById(R.id.tvTransferAccounts).performClick();
        awaitToast("提现申请成功，请耐心等待");
        // After success the screen closes and the server balance drops from 100 to 50.
        assertTrue(w.isFinishing());
        assertEquals(50.0, user.balance, 0.001);

        // The screen is reopened with the same intent, and its right bar button opens the detail
        // list.
        ActivityWithDraw w2 = start(in, ActivityWithDraw.class);
        w2.findViewById(R.id._barTvRight).performClick();
        ActivityDetailed d = start(started(w2, ActivityDetailed.class), ActivityDetailed.class);
        RecyclerView rows = d.findViewById(R.id.rvDetail);
        // The only row is the withdrawal, shown as -50.0.
        TestServer.await(() -> rows.getChildCount() == 1);
        assertEquals("-50.0", ((TextView) rows.getChildAt(0).findViewById(R.id.balanceAmount)).getText().toString());
        assertEquals("提现到银行卡", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDetail)).getText().toString());
    }

    @Test
    public void transferMovesTheBalanceToAnotherUsersPhoneAndAnEmptyFieldIsRefused() {
        user.balance = 100;
        user.payPassword = "135790";
        User other = server.users().create(newPhone(), "pw");
        ActivityTeamCarryOut t = start(new Intent(app, ActivityTeamCarryOut.class), ActivityTeamCarryOut.class);
        type(t, R.id.et_transfer_amount, "30");
        // With an amount but no phone, the transfer is refused with the empty-phone toast.
        t.findViewById(R.id.tv_transfer).performClick();
        awaitToast("手机号不能为空");

        type(t, R.id.et_phone, other.phone);
        type(t, R.id.et_pay_password, "135790");
        t.findViewById(R.id.tv_transfer).performClick();
        awaitToast("转账成功");
        // 30 moves from 100 to the other user, leaving 70 and 30, and the screen stays open for
        // another transfer.
        assertEquals(70.0, user.balance, 0.001);
        assertEquals(30.0, other.balance, 0.001);
        assertFalse(t.isFinishing());

        // An amount of "." ends in the failure toast and leaves the balance at 70.
        type(t, R.id.et_transfer_amount, ".");
        t.findViewById(R.id.tv_transfer).performClick();
        awaitToast("转账失败");
        assertEquals(70.0, user.balance, 0.001);
    }
}

/*
 * Tests of the VIP centre and the payment screen against the test server. They cover the plan
 * prices and member status shown, choosing the season card, and what Alipay and balance payment
 * lead to. seasonPayment walks from the centre through the season card and the pay button. It
 * returns the payment screen once an order number starting with PE is shown, so every payment test
 * starts from that state. Alipay runs unchanged in one test and is replaced by a Robolectric
 * shadow answering paid in another. Balance payment is tried both without and with a pay password.
 */
package com.dorralor.pinkelephant.money;

import static com.dorralor.pinkelephant.money.MoneyTests.awaitToast;
import static com.dorralor.pinkelephant.money.MoneyTests.start;
import static com.dorralor.pinkelephant.money.MoneyTests.started;
import static com.dorralor.pinkelephant.money.MoneyTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.my.activity.ActivityPwdModify;
import com.dorralor.pinkelephant.my.activity.ActivityVipCenter;
import com.dorralor.pinkelephant.my.activity.ActivityVipPayMent;
import com.dorralor.pinkelephant.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

import backend.User;

/** The VIP centre and paying for a plan, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipPaymentTest {
    private Context app;
    private User user;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        user = TestServer.login(app);
    }

    /** VIP centre with the stand-in's plans; the season card chosen and "pay" tapped: the payment screen. */
    private ActivityVipPayMent seasonPayment() {
        Intent in = new Intent(app, ActivityVipCenter.class).putExtra("userinfo", MoneyTests.userInfo(app));
        ActivityVipCenter vip = start(in, ActivityVipCenter.class);
        // The season price appearing shows the plans have loaded, so the card click below has a
        // plan to select.
        TestServer.await(() -> text(vip, R.id.tvVipPrice2).length() > 0);
        vip.findViewById(R.id.ll_season_card).performClick();
        vip.findViewById(R.id.tvSurePay).performClick();
        ActivityVipPayMent pay = start(started(vip, ActivityVipPayMent.class), ActivityVipPayMent.class);
        // An order number with the PE prefix shows the order was created before the screen is
        // returned.
        TestServer.await(() -> text(pay, R.id.tvOrderNumber).startsWith("订单编号：PE"));
        return pay;
    }

    @Test
    public void vipCentreShowsThePlansAndTheSeasonCardGoesToPaymentWithItsPriceAndAnOrder() {
        Intent in = new Intent(app, ActivityVipCenter.class).putExtra("userinfo", MoneyTests.userInfo(app));
        ActivityVipCenter vip = start(in, ActivityVipCenter.class);
        TestServer.await(() -> text(vip, R.id.tvVipPrice1).length() > 0);
        assertEquals("¥29元/月", text(vip, R.id.tvVipPrice1));
        assertEquals("¥79元/季", text(vip, R.id.tvVipPrice2));
        assertEquals("原价¥129", text(vip, R.id.tvVipOldPrice2));
        assertEquals("¥299元/终身", text(vip, R.id.tvVipPrice3));
        assertEquals("未开通", text(vip, R.id.tvMemberStatus));
        assertEquals(16, ((RecyclerView) vip.findViewById(R.id.rcMenu)).getAdapter().getItemCount());

        vip.findViewById(R.id.ll_season_card).performClick();
        // The check reads the drawable resource each background was created from: purple for the
        // chosen season card, gray for the month card.
        assertEquals(R.drawable.stock_purple_15, shadowOf(vip.findViewById(R.id.ll_season_card).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.stock_gray_bg_10, shadowOf(vip.findViewById(R.id.ll_month_card).getBackground()).getCreatedFromResId());
        vip.findViewById(R.id.tvSurePay).performClick();
        ActivityVipPayMent pay = start(started(vip, ActivityVipPayMent.class), ActivityVipPayMent.class);
        TestServer.await(() -> text(pay, R.id.tvOrderNumber).startsWith("订单编号：PE"));
        assertEquals("粉象季卡", text(pay, R.id.tvMemberType));
        // The payment screen carries the season plan's name and its price of 79 from the centre.
        assertEquals("¥79", text(pay, R.id.tvMoney));
    }

    @Test
    public void alipayEndsInPaymentFailedBecauseTheStandInAnswersUnpaid() {
        ActivityVipPayMent pay = seasonPayment();
        pay.findViewById(R.id.tvSurePay).performClick(); // Alipay is the default
        // Payment failing leaves the screen open and the user's isMember at 0.
        awaitToast("支付失败");
        assertFalse(pay.isFinishing());
        assertEquals(0, user.isMember);
    }

    /** Test-only: the payment SDK answering paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Replaces PayTask.payV2 only in tests that list this class as a shadow, returning
         * resultStatus 9000, which the screen answers with the success toast.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /**
     * Robolectric applies shadows only to classes it instruments, so the Alipay SDK package is
     * added for this test.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void alipayAnsweringPaidClosesThePaymentScreen() {
        ActivityVipPayMent pay = seasonPayment();
        pay.findViewById(R.id.tvSurePay).performClick();
        awaitToast("支付成功");
        assertTrue(pay.isFinishing());
    }

    @Test
    public void balanceWithoutAPayPasswordOpensThePayPasswordScreen() {
        ActivityVipPayMent pay = seasonPayment();
        // Choosing balance before tapping pay; with no pay password set, the screen opens the
        // password screen with "from" = 2.
        pay.findViewById(R.id.llBalancePay).performClick();
        pay.findViewById(R.id.tvSurePay).performClick();
        Intent next = started(pay, ActivityPwdModify.class);
        assertEquals(2, next.getIntExtra("from", 0));
        awaitToast("请设置余额支付密码");
    }

    @Test
    public void balancePaymentWithAPayPasswordAndABalanceIsRefusedAndMovesNoMoney() {
        user.payPassword = "246810";
        user.balance = 100;
        // The pay password is set both on the server user and in the app's local PayPassWord
        // entry. With both set, the password dialog is shown.
        SPUtils.setSharedStringData(app, "PayPassWord", "246810");
        ActivityVipPayMent pay = seasonPayment();
        pay.findViewById(R.id.llBalancePay).performClick();
        pay.findViewById(R.id.tvSurePay).performClick();
        enterPayPassword("246810");
        awaitToast("支付失败，余额支付暂不可用");
        // The refusal leaves the balance at 100 and isMember at 0.
        assertEquals(100.0, user.balance, 0.001);
        assertEquals(0, user.isMember);
    }

    private void enterPayPassword(String pw) {
        // Takes the most recently shown dialog, types the password into it, confirms, and expects
        // it to close.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.etInput)).setText(pw);
        d.findViewById(R.id.tvConfirm).performClick();
        assertFalse(d.isShowing());
    }
}

/*
 * Exercises the start-up and main-screen flow under Robolectric: the splash screen with or without
 * its consent dialog, tab switching with a login gate on the my tab, back-key handling, the
 * jump_to extra, and result delivery through the activity-result registry. Exits are observed by
 * installing a SecurityManager that turns System.exit into an exception. Started activities are
 * found by draining the shadow's queue of started intents. Setting the isFirst preference to true
 * before building an activity stands for a later run, in which no consent dialog appears.
 */
package com.dorralor.pinkelephant.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.base.BaseActivityFragment;
import com.dorralor.pinkelephant.login.activity.LoginActivity;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Runs the action with System.exit turned into an exception; returns whether exit was called. */
    @SuppressWarnings("removal")
    static boolean exits(Runnable action) {
        // The previous manager is kept so that the finally block can restore it whether the action
        // returns or throws.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so installing this manager and the
            // action's other work are not refused; only checkExit is blocked.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(old);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work such as a page change after
        // a tab tap has happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startMain() {
        // Marks a later run before MainActivity is built; idling afterwards lets its posted
        // start-up work run.
        SPUtils.setSharedBooleanData(RuntimeEnvironment.getApplication(), "isFirst", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static Intent nextStarted(Activity activity, String className) {
        Intent i;
        // Drains the started-activity queue and discards intents that do not match, so a later
        // call cannot see them again; returns null when none matched.
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void laterRunSkipsConsent() {
        SPUtils.setSharedBooleanData(RuntimeEnvironment.getApplication(), "isFirst", true);
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Advancing the main looper clock by two seconds lets any delayed start of MainActivity
        // from the splash screen fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(nextStarted(flash, MainActivity.class.getName()) != null);
    }

    @Test
    public void consentCancelClosesApp() {
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping cancel on the consent dialog must reach System.exit, which exits turns into a
        // return of true.
        assertTrue(exits(() -> dialog.findViewById(R.id.tvCancel).performClick()));
        assertTrue(flash.isFinishing());
        // After a cancel the preference still reads false, so the run still counts as a first run.
        assertFalse(SPUtils.getSharedBooleanData(flash, "isFirst"));
    }

    @Test
    public void tabTapsChangePageAndMyNeedsLogin() {
        MainActivity main = startMain();
        NoScrollViewPager vp = main.findViewById(R.id.vpContent);
        BottomNavigationView nav = main.findViewById(R.id.navigation);

        main.findViewById(R.id.navigation_classify).performClick();
        idle();
        // Tabs map onto pager pages: home is 0, classify 1, cart 2 and my 3.
        assertEquals(1, vp.getCurrentItem());
        main.findViewById(R.id.navigation_cart).performClick();
        idle();
        assertEquals(2, vp.getCurrentItem());
        assertEquals(R.id.navigation_cart, nav.getSelectedItemId());

        // Clears intents started by earlier taps, so nextStarted finds only what this tap starts.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.navigation_my).performClick();
        idle();
        Intent login = nextStarted(main, LoginActivity.class.getName());
        // Without isLogin, the my tab opens LoginActivity with from = 0 and leaves the pager on
        // the cart page.
        assertEquals(0, login.getIntExtra("from", -1));
        assertEquals(2, vp.getCurrentItem());

        // Once isLogin is true, the same tap switches to page 3 instead of opening the login.
        SPUtils.setSharedBooleanData(main, "isLogin", true);
        main.findViewById(R.id.navigation_my).performClick();
        idle();
        assertEquals(3, vp.getCurrentItem());

        // back on another tab returns to the home tab
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(0, vp.getCurrentItem());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backTwiceOnHomeExits() {
        MainActivity main = startMain();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back on the home tab only shows the toast and keeps the activity alive.
        assertFalse(exits(() -> main.dispatchKeyEvent(back)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back straight after must reach System.exit and leave the activity finishing.
        if (!exits(() -> main.dispatchKeyEvent(back))) {
            fail("second back did not exit");
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void myTabJumpWithoutLoginOpensLoginAndStaysHome() {
        SPUtils.setSharedBooleanData(RuntimeEnvironment.getApplication(), "isFirst", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump_to", 3)).setup().get();
        idle();
        assertEquals(0, nextStarted(main, LoginActivity.class.getName()).getIntExtra("from", -1));
        assertEquals(0, ((NoScrollViewPager) main.findViewById(R.id.vpContent)).getCurrentItem());
    }

    @Test
    public void noPreferredApplicationForAnIntentNothingHandles() {
        MainActivity main = startMain();
        // No activity is registered for this made-up action, so hasPreferredApplication must
        // return false.
        assertFalse(main.hasPreferredApplication(main, new Intent("com.dorralor.pinkelephant.NOTHING")));
    }

    @Test
    public void activityResultReachesItsRegistryCallback() {
        BaseActivityFragment host = Robolectric.buildActivity(BaseActivityFragment.class).setup().get();
        ActivityResult[] got = new ActivityResult[1];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // The result for the launched intent, delivered through the shadow, must reach the
        // callback registered under the key pick.
        host.getActivityResultRegistry().register("pick", new ActivityResultContracts.StartActivityForResult(),
                result -> got[0] = result).launch(pick);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, got[0].getResultCode());
    }
}

/*
 * Tests the floating prompt window that ActivityPopuSet opens over other apps, and also tests the
 * two window helper classes directly. openSettings starts the settings screen from a plain
 * activity through actionStart with two scripts; the first is 41 lines long, so the window has
 * room to scroll. The window and the small ball it hides into are found among the views registered
 * with the shadow window manager. Overlay permission is set through ShadowSettings, and the chosen
 * colours and size are read back through SPUtils. Time passes by idling the main looper; frames
 * also draws the window at each step, so smooth scrolls advance.
 */
package com.dorralor.pinkelephant.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.home.activity.ActivityPopuSet;
import com.dorralor.pinkelephant.home.model.MyTextModel;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.DragScaleView;
import com.dorralor.pinkelephant.widget.WindowsManagerPicker;
import com.dorralor.pinkelephant.widget.WindowsManagerPicker2;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The floating prompt window that ActivityPopuSet opens over other apps. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    /**
     * A title followed by 40 numbered lines, 41 lines in all, long enough that the window must
     * scroll.
     */
    private static final String FIRST = longScript("第一篇");
    private static final String SECOND = "第二篇文案";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a title and then lines 第0行 through 第39行, each after its own newline.
     */
    private static String longScript(String title) {
        StringBuilder sb = new StringBuilder(title);
        for (int i = 0; i < 40; i++) sb.append("\n第").append(i).append("行");
        return sb.toString();
    }

    /** The user's two scripts, as the script list hands them to the settings screen. */
    private MyTextModel scripts() {
        // FIRST goes through Gson.toJson, which quotes it and escapes its newlines into valid JSON
        // string content.
        String json = "{\"result\":[{\"id\":\"1\",\"title\":\"一\",\"content\":" + new Gson().toJson(FIRST)
                + "},{\"id\":\"2\",\"title\":\"二\",\"content\":\"" + SECOND + "\"}]}";
        return new Gson().fromJson(json, MyTextModel.class);
    }

    private ActivityController<ActivityPopuSet> openSettings() {
        // started from a screen of the app, as the script list does
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch is recorded on the plain activity, so the intent is taken from its shadow and
        // used to build the real settings screen.
        ActivityPopuSet.actionStart(list, scripts(), 0, 2);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // setup() resumes the screen; callers close the controller through try-with-resources.
        return Robolectric.buildActivity(ActivityPopuSet.class, intent).setup();
    }

    /**
     * Polls every 50 ms of real time and idles the main looper after each failed check, failing
     * once 10 s have passed. The condition is checked before the first idle. An interrupt becomes
     * an AssertionError.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private DragScaleView floatingWindow() {
        // The first DragScaleView among the top-level views; null once the window has been
        // removed.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof DragScaleView) return (DragScaleView) v;
        }
        return null;
    }

    /**
     * The first TextView among the top-level window views is taken as the ball.
     */
    private View ball() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v instanceof TextView) return v;
        }
        return null;
    }

    /** Lets time pass on screen: the looper runs and every frame is drawn (drawing drives smooth scrolls). */
    private static void frames(View window, int millis) {
        // The bitmap takes the window's size, which must be non-zero after layout, or createBitmap
        // throws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Advances in 16 ms steps: 1000 ms takes t = 0, 16, …, 992, which makes 63 steps and 1008
        // ms of looper time.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** Drags a seek bar's thumb to the given fraction of its width, as a finger does. */
    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Maps the fraction onto the padded track. For example, with width 500 and 20 px padding
        // on each side, 0.4 gives 20 + 0.4 × 460 = 204.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // The press starts at x = 1, near the left end, and then moves to x, so the bar sees a
        // real drag rather than a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void tapSwatch(Activity a, int index) {
        RecyclerView rc = a.findViewById(R.id.rcColor);
        // Rows must be laid out already; the settings screen's own layout binds the swatches used
        // here.
        rc.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    private DragScaleView startAndAwaitWindow(Activity a) {
        a.findViewById(R.id.tvStart).performClick();
        // The start button first shows a countdown; the window appears only after it, so the test
        // waits up to 10 s.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvCountDown).getVisibility());
        await(() -> floatingWindow() != null);
        return floatingWindow();
    }

    @Test
    public void startOpensTheWindowWithTheScriptInTheChosenColoursAndSize() {
        ShadowSettings.setCanDrawOverlays(true);
        try (ActivityController<ActivityPopuSet> c = openSettings()) {
            ActivityPopuSet a = c.get();
            tapSwatch(a, 0);                                   // text: ff0000
            // tvBackColor switches the swatches to setting the background colour, so the next tap
            // picks the background.
            a.findViewById(R.id.tvBackColor).performClick();
            tapSwatch(a, 3);                                   // background: 0000ff
            SeekBar size = a.findViewById(R.id.sbSize);
            drag(size, 0.4f);
            int chosenSize = size.getProgress();
            // The drag must raise the progress above 20 for the size check to show a change.
            assertTrue(chosenSize > 20);
            TextView preview = a.findViewById(R.id.tvText);
            assertEquals(FIRST, preview.getText().toString());
            assertEquals(Color.RED, preview.getCurrentTextColor());

            DragScaleView window = startAndAwaitWindow(a);
            TextView text = window.findViewById(R.id.tvText);
            // The window shows the script after three leading newlines.
            assertEquals("\n\n\n" + FIRST, text.getText().toString());
            assertEquals(Color.RED, text.getCurrentTextColor());
            assertEquals(Color.BLUE, ((ColorDrawable) window.getBackground()).getColor());
            // The stored size is in sp, and the text size in pixels is the size times
            // scaledDensity. For example, 30 at scaledDensity 1.5 gives 45 px.
            assertEquals(chosenSize * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
            // The settings screen finishes once the window is open.
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void windowButtonsPauseRewindPageAndClose() {
        ShadowSettings.setCanDrawOverlays(true);
        try (ActivityController<ActivityPopuSet> c = openSettings()) {
            DragScaleView window = startAndAwaitWindow(c.get());
            NestedScrollView scroll = window.findViewById(R.id.scrollView);
            TextView text = window.findViewById(R.id.tvText);
            View play = window.findViewById(R.id.ivPlay);

            frames(window, 1000);
            // A positive offset after a second of frames shows that the window scrolls on its own.
            int scrolled = scroll.getScrollY();
            assertTrue("scrolls on its own", scrolled > 0);

            window.findViewById(R.id.ivStart).performClick();         // pause
            assertEquals(View.VISIBLE, play.getVisibility());
            frames(window, 1000);
            // While paused, another second of frames leaves the offset unchanged.
            assertEquals(scrolled, scroll.getScrollY());

            window.findViewById(R.id.ivRefresh).performClick();       // back to the top
            frames(window, 1000);
            // Rewinding scrolls smoothly, so frames are drawn before the offset is expected to
            // reach 0.
            assertEquals(0, scroll.getScrollY());

            window.findViewById(R.id.ivPlay).performClick();          // play again
            assertEquals(View.GONE, play.getVisibility());
            frames(window, 1000);
            assertTrue(scroll.getScrollY() > 0);

            window.findViewById(R.id.ivPrew).performClick();          // next script
            assertEquals("\n\n\n" + SECOND, text.getText().toString());
            window.findViewById(R.id.ivbefore).performClick();        // previous script
            assertEquals("\n\n\n" + FIRST, text.getText().toString());

            window.findViewById(R.id.ivHidden).performClick();        // hide into the ball
            // Hiding sets the window to GONE and shows the ball; tapping the ball reverses both.
            assertEquals(View.GONE, window.getVisibility());
            View ball = ball();
            ball.performClick();
            assertEquals(View.VISIBLE, window.getVisibility());
            assertEquals(View.GONE, ball.getVisibility());

            window.findViewById(R.id.ivClose).performClick();
            // Closing removes both the window and the ball from the window manager.
            assertNull(floatingWindow());
            assertNull(ball());
        }
    }

    @Test
    public void withoutOverlayPermissionItAsksForItThenOpens() {
        ShadowSettings.setCanDrawOverlays(false);
        try (ActivityController<ActivityPopuSet> c = openSettings()) {
            ActivityPopuSet a = c.get();
            a.findViewById(R.id.tvStart).performClick();
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Without overlay permission, a dialog appears and no window is added.
            assertEquals("请前往设置中心打开浮窗权限！", shadowOf(dialog).getMessage().toString());
            assertNull(floatingWindow());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the dialog starts the system overlay-permission screen for result, aimed
            // at this app's package.
            Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", asked.getAction());
            assertEquals("package:com.dorralor.pinkelephant", asked.getDataString());
            assertFalse(a.isFinishing());

            // the user allows it in Settings and comes back
            ShadowSettings.setCanDrawOverlays(true);
            // The result code is RESULT_CANCELED, yet the window opens once permission has been
            // granted, so the permission check decides the outcome, not the result code.
            shadowOf(a).receiveResult(asked, Activity.RESULT_CANCELED, null);
            assertNotNull(floatingWindow());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void reopenedSettingsKeepTheSavedChoices() {
        // Start is never pressed here; only the choices are made, and closing the controller
        // destroys the screen.
        try (ActivityController<ActivityPopuSet> c = openSettings()) {
            ActivityPopuSet a = c.get();
            tapSwatch(a, 0);                                   // text: ff0000
            a.findViewById(R.id.tvBackColor).performClick();
            tapSwatch(a, 3);                                   // background: 0000ff
            drag(a.findViewById(R.id.sbSize), 0.4f);
        }
        // Read after the first screen is closed, to show that the size was saved under
        // PopuTextSize.
        int chosenSize = SPUtils.getSharedIntData(app, "PopuTextSize");
        assertTrue(chosenSize > 20);
        try (ActivityController<ActivityPopuSet> c = openSettings()) {
            ActivityPopuSet a = c.get();
            assertEquals(Color.RED, ((TextView) a.findViewById(R.id.tvText)).getCurrentTextColor());
            // The reopened screen restores the text colour and the seek bar from the saved values.
            assertEquals(chosenSize, ((SeekBar) a.findViewById(R.id.sbSize)).getProgress());
            assertEquals(Color.RED, SPUtils.getSharedIntData(app, "PopuTextColor"));
            assertEquals(Color.BLUE, SPUtils.getSharedIntData(app, "PopuBgColor"));
            assertEquals(chosenSize, SPUtils.getSharedIntData(app, "PopuTextSize"));
        }
    }

    @Test
    public void backDuringTheCountdownOpensNoWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        try (ActivityController<ActivityPopuSet> c = openSettings()) {
            ActivityPopuSet a = c.get();
            a.findViewById(R.id.tvStart).performClick();
            // Back is pressed while the countdown runs; after more than the countdown's length, no
            // window must exist.
            a.onBackPressed();
            assertTrue(a.isFinishing());
            long end = System.currentTimeMillis() + 4000; // the countdown's three seconds and more
            await(() -> System.currentTimeMillis() > end);
            assertNull(floatingWindow());
        }
    }

    /** The second window helper pauses on the first tap; destroying either helper takes the ball too. */
    @Test
    public void firstTapPausesAndDestroyRemovesTheBall() {
        // A speed of 30 is stored before the helper is created, and the window's scroll follows
        // it.
        SPUtils.setSharedIntData(app, "PopuTextSpeed", 30);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        WindowsManagerPicker2.init(app);
        WindowsManagerPicker2 picker = WindowsManagerPicker2.newInstances(list, scripts(), 0, 2);
        picker.createFloatingWindows();
        // 100 ms of looper time lets the created window attach to the window manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DragScaleView window = floatingWindow();
        NestedScrollView scroll = window.findViewById(R.id.scrollView);
        frames(window, 1000);
        window.findViewById(R.id.ivStart).performClick();          // pause
        // The offset is read after the pause click; a second of frames must leave it unchanged.
        int scrolled = scroll.getScrollY();
        assertTrue(scrolled > 0);
        frames(window, 1000);
        assertEquals(scrolled, scroll.getScrollY());

        // Hiding first puts the ball on screen, so onDestroy is shown to remove the ball as well
        // as the window.
        window.findViewById(R.id.ivHidden).performClick();
        picker.onDestroy();
        assertNull(floatingWindow());
        assertNull(ball());

        // The first helper repeats the hide-then-destroy check: both views must be gone
        // afterwards.
        WindowsManagerPicker first = WindowsManagerPicker.newInstances(list, scripts(), 0, 2);
        first.createFloatingWindows();
        floatingWindow().findViewById(R.id.ivHidden).performClick();
        first.onDestroy();
        assertNull(floatingWindow());
        assertNull(ball());
    }
}

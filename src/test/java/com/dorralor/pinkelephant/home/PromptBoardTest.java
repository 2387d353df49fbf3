/*
 * Robolectric tests cover the prompt board activity: opening it from the home tab's fixed entry,
 * the countdown and timed scrolling, the settings bottom sheet with its persisted colours and text
 * size, the mirror flip, and the AI mode driven by the microphone. Time on the board is advanced
 * by idling the paused main looper, so scrolling speed is read as pixels per simulated second. AI
 * tests reuse HomeTabTest's fake microphone and read the board's private recognizer fields through
 * reflection to see whether audio is being recorded. Shared settings persist across boards through
 * SPUtils, which the tests read and set directly.
 */
package com.dorralor.pinkelephant.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.home.activity.ActivityPromptBroad;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.Rotate3dAnimation1;
import com.dorralor.pinkelephant.widget.Rotate3dAnimation2;
import com.tencent.aai.model.AudioRecognizeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The prompt board opened from the home tab, its scrolling, settings sheet and mirror. */
@RunWith(RobolectricTestRunner.class)
public class PromptBoardTest {

    /**
     * Resolved once per test instance. Robolectric creates a new instance, with a new application,
     * for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the board the way the home tab does, with the fixed first script. */
    private ActivityController<ActivityPromptBroad> boardFromHome() {
        // The server is started here instead of in a @Before method, so only tests that open the
        // board from the home tab need it.
        TestServer.start();
        TestServer.login(app);
        FragmentActivity host = HomeTabTest.openHome();
        // Row 0 is the list's fixed entry, and its prompt-board button opens the board with that
        // entry's text.
        TestServer.await(() -> HomeTabTest.rows(host) == 1);
        HomeTabTest.row(host, 0, R.id.tvPromptBroad).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityPromptBroad.class.getName(), started.getComponent().getClassName());
        // visible() attaches the board to a window, so its views get real sizes. The idle call
        // then runs tasks posted during start-up.
        ActivityController<ActivityPromptBroad> board = Robolectric.buildActivity(ActivityPromptBroad.class, started).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return board;
    }

    /** Taps a colour swatch of the sheet's row. */
    private static void tapSwatch(RecyclerView swatches, int position) {
        // Laid out 2000 px wide with unbounded height, so the swatch positions the tests tap, up
        // to 19, have view holders.
        swatches.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        swatches.layout(0, 0, 2000, swatches.getMeasuredHeight());
        swatches.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void advance(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout, so the long script wraps and overflows
    public void startScrollsAfterCountdownAndStopsAtTheEnd() {
        ActivityPromptBroad board = boardFromHome().get();
        TextView text = board.findViewById(R.id.tvText);
        ScrollView scroll = board.findViewById(R.id.scrollView);
        assertTrue(text.getText().toString().startsWith("粉象提词器是一站式短视频服务平台"));
        // The largest scroll offset: the text's height less the visible height of the ScrollView.
        // It is positive only when the text wraps past the board.
        int end = text.getMeasuredHeight() - scroll.getHeight();
        assertTrue("the script overflows the board: " + text.getMeasuredHeight() + " / " + scroll.getHeight(), end > 0);

        board.findViewById(R.id.ivStartPlay).performClick();
        TextView countDown = board.findViewById(R.id.tvCountDown);
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // The countdown shows right after play and hides once it ends. Scrolling is measured only
        // after that.
        TestServer.await(() -> countDown.getVisibility() == View.GONE);

        // Steps the clock in 100 ms steps until the end is reached, capped at 10000 steps, or 1000
        // simulated seconds, so a board that stalls fails the assertion instead of looping
        // forever.
        for (int i = 0; i < 10000 && scroll.getScrollY() < end; i++) {
            advance(100);
        }
        assertEquals(end, scroll.getScrollY());
        Thread.interrupted(); // the board marks its end by interrupting the UI thread
        // Rewinds the scroll by hand. If it is still 0 one simulated second later, the timed
        // scrolling has stopped.
        scroll.scrollTo(0, 0);
        advance(1000);
        assertEquals("scrolling stopped at the end", 0, scroll.getScrollY());
    }

    @Test
    public void settingsSheetChangesTheBoardAndIsKeptForTheNextOpening() {
        ActivityController<ActivityPromptBroad> first = boardFromHome();
        ActivityPromptBroad board = first.get();
        board.findViewById(R.id.ivSet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ((DialogFragment) board.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog")).getView();
        RecyclerView swatches = sheet.findViewById(R.id.rcColor);

        sheet.findViewById(R.id.lltextColor).performClick();
        // Choosing the text-colour tab and then the background tab makes the same swatch row set a
        // different target.
        tapSwatch(swatches, 3); // FC1919
        sheet.findViewById(R.id.llBackColor).performClick();
        tapSwatch(swatches, 19); // 2D5094
        ((SeekBar) sheet.findViewById(R.id.sbTextSize)).setProgress(45);
        shadowOf(Looper.getMainLooper()).idle();

        TextView text = board.findViewById(R.id.tvText);
        View container = board.findViewById(R.id.llContainer);
        // The seek bar value is in sp, so the expected text size is 45 times the scaled density,
        // in pixels.
        float px = board.getResources().getDisplayMetrics().scaledDensity * 45;
        assertEquals(0xFFFC1919, text.getCurrentTextColor());
        assertEquals(0xFF2D5094, ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(px, text.getTextSize(), 0.01);
        // The first board is destroyed before a second one opens with other content. Matching
        // colours and size show the settings were stored, not just applied to one board.
        first.pause().stop().destroy();

        ActivityPromptBroad again = Robolectric.buildActivity(ActivityPromptBroad.class,
                new Intent(app, ActivityPromptBroad.class).putExtra("content", "下一次")).setup().get();
        TextView text2 = again.findViewById(R.id.tvText);
        assertEquals(0xFFFC1919, text2.getCurrentTextColor());
        assertEquals(0xFF2D5094, ((ColorDrawable) again.findViewById(R.id.llContainer).getBackground()).getColor());
        assertEquals(px, text2.getTextSize(), 0.01);
    }

    @Test
    public void mirrorFlipsTheBoardAndBack() {
        ActivityPromptBroad board = boardFromHome().get();
        View reverse = board.findViewById(R.id.reverse_layout);
        board.findViewById(R.id.ivMirror).performClick();
        Animation flip = reverse.getAnimation();
        // The first tap flips the board with Rotate3dAnimation1, and fill-after keeps it flipped
        // once the animation ends. The second tap uses Rotate3dAnimation2.
        assertTrue(flip instanceof Rotate3dAnimation1);
        assertTrue(flip.getFillAfter());
        board.findViewById(R.id.ivMirror).performClick();
        assertTrue(reverse.getAnimation() instanceof Rotate3dAnimation2);
    }

    @Test
    public void aiSwitchMakesTheBoardFollowTheMicrophoneInsteadOfScrolling() throws Exception {
        ActivityPromptBroad board = boardFromHome().get();
        board.findViewById(R.id.ivSet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog");
        // Switching AI on through the sheet stores IsChecked as true and closes the sheet.
        sheet.getView().findViewById(R.id.sbAi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SPUtils.getSharedBooleanData(board, "IsChecked"));
        assertEquals("the sheet closes", null, board.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog"));

        AtomicInteger reads = new AtomicInteger();
        HomeTabTest.speakIntoTheMicrophone(reads);
        StringBuilder lines = new StringBuilder();
        // Sixty short lines make the text taller than the screen, so any scroll movement can be
        // seen.
        for (int i = 0; i < 60; i++) {
            lines.append("第").append(i).append("行\n");
        }
        ActivityPromptBroad ai = Robolectric.buildActivity(ActivityPromptBroad.class,
                new Intent(app, ActivityPromptBroad.class).putExtra("content", lines.toString())).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ai.findViewById(R.id.ivStartPlay).performClick();
        // More than three reads show the board is polling the microphone. One more simulated
        // second with no scroll shows it is not scrolling on a timer.
        TestServer.await(() -> reads.get() > 3);
        advance(1000);
        ScrollView scroll = ai.findViewById(R.id.scrollView);
        assertEquals("no fixed-speed scrolling in AI mode", 0, scroll.getScrollY());
        // The scroll offset becomes positive only after speech is recognised.
        TestServer.await(() -> scroll.getScrollY() > 0); // the heard words move the text
        ShadowAudioRecord.clearSource();
    }

    /** A board over sixty short lines, taller than the screen, laid out. */
    private ActivityController<ActivityPromptBroad> boardOfLines() {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            lines.append("第").append(i).append("行\n");
        }
        ActivityController<ActivityPromptBroad> board = Robolectric.buildActivity(ActivityPromptBroad.class,
                new Intent(app, ActivityPromptBroad.class).putExtra("content", lines.toString())).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return board;
    }

    /** Presses play and waits out the countdown. */
    private static void play(ActivityPromptBroad board) {
        board.findViewById(R.id.ivStartPlay).performClick();
        TestServer.await(() -> board.findViewById(R.id.tvCountDown).getVisibility() == View.GONE);
    }

    private static int scrolledInASecond(ScrollView scroll) {
        int from = scroll.getScrollY();
        advance(1000);
        return scroll.getScrollY() - from;
    }

    private static boolean recording(AudioRecognizeRequest request) {
        // Reads the private field audioRecord of the request's data source through reflection. The
        // tests treat a non-null value as the microphone being open.
        return ReflectionHelpers.getField(request.getDataSource(), "audioRecord") != null;
    }

    @Test
    public void playAfterTheSettingsKeepsTheSpeedAndTheLeftBoardStops() {
        ActivityController<ActivityPromptBroad> controller = boardOfLines();
        ActivityPromptBroad board = controller.get();
        ScrollView scroll = board.findViewById(R.id.scrollView);
        play(board);
        // Pixels scrolled in one simulated second of fixed-speed play. Opening the settings and
        // then playing again must give the same number.
        int speed = scrolledInASecond(scroll);
        assertTrue(speed > 0);
        board.findViewById(R.id.ivSet).performClick();
        play(board);
        assertEquals(speed, scrolledInASecond(scroll));

        controller.pause().stop().destroy();
        // After destroy, the main looper keeps running but the board must not scroll.
        assertEquals("no scrolling after leaving", 0, scrolledInASecond(scroll));
        float size = SPUtils.getSharedFloatData(app, "BoardTextSize");
        // A destroyed board must not react to the local broadcast: the stored BoardTextSize read
        // just before must come back unchanged.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ActivityPromptBroad.LOCAL_BROADCAST)
                .putExtra("action", 3).putExtra("value", "41"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the left board takes no settings", size, SPUtils.getSharedFloatData(app, "BoardTextSize"), 0);
    }

    @Test
    public void aiBoardStopsItsMicrophoneWhenPlayedAgainAndWhenLeft() throws Exception {
        SPUtils.setSharedBooleanData(app, "IsChecked", true);
        // Integer.MAX_VALUE repetitions keep the microphone playing speech for the whole test.
        HomeTabTest.speakIntoTheMicrophone(new AtomicInteger(), Integer.MAX_VALUE);
        ActivityController<ActivityPromptBroad> controller = boardOfLines();
        ActivityPromptBroad board = controller.get();
        play(board);
        // The recognizer request is read from a private field after each play. A second play
        // creates a new request, and the first one must then stop recording.
        AudioRecognizeRequest first = ReflectionHelpers.getField(board, "audioRecognizeRequest");
        TestServer.await(() -> recording(first));
        board.findViewById(R.id.tvText).performClick();
        play(board);
        AudioRecognizeRequest second = ReflectionHelpers.getField(board, "audioRecognizeRequest");
        TestServer.await(() -> recording(second));
        TestServer.await(() -> !recording(first));

        controller.pause().stop().destroy();
        // Destroying the board must also close the recorder of the latest request.
        TestServer.await(() -> !recording(second));
        ShadowAudioRecord.clearSource();
    }
}

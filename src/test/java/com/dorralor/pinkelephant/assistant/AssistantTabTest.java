/*
 * Drives the assistant tab through Robolectric against a test backend, and each test starts the
 * backend in setUp. The tests check the tab's text packages and category videos, a package's texts
 * and where each text opens, and the category list's paging, refresh, deletion and error cases.
 * openTab hosts the fragment, loaded waits for a list to reach an exact row count and lays it out,
 * row picks a row or a view inside it, and started takes the next launched intent and checks its
 * target. Assertions compare screen text with records in server.data(). Tests that replace a
 * stored list put the original back afterwards. Every check that depends on a network answer waits
 * through TestServer.await.
 */
package com.dorralor.pinkelephant.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.assistant.activity.SpecialActivity;
import com.dorralor.pinkelephant.dynamic.activity.ActivityVedioPlayDetail;
import com.dorralor.pinkelephant.home.activity.ActivityAddNewText;
import com.dorralor.pinkelephant.home.activity.ActivityPopuSet;
import com.dorralor.pinkelephant.home.activity.ActivityPromptBroad;
import com.dorralor.pinkelephant.widget.MyVideoPlayer;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.User;

/** The assistant tab's text packages and category videos, and a package's texts. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTabTest {

    /**
     * Replaced in setUp before each test; tests read and edit the record lists held in its data()
     * map.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the next intent recorded by the shadow application, so each call checks the launch
     * after the one taken last. It throws if nothing was started, and it fails if the launch
     * targets another class.
     */
    private Intent started(Class<?> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Waits until the adapter exists and holds exactly rows items. The list is then measured 480
     * px wide with unbounded height and laid out, so every row is bound. Without this layout,
     * findViewHolderForAdapterPosition would return null for rows off screen, and row would throw.
     */
    private static RecyclerView loaded(View root, int id, int rows) {
        RecyclerView rc = root.findViewById(id);
        TestServer.await(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == rows);
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rc.layout(0, 0, 480, rc.getMeasuredHeight());
        return rc;
    }

    /**
     * An id of 0 returns the whole row view, so its own click handler can be performed. Any other
     * id returns that child of the row. The position must already be bound by loaded.
     */
    private static View row(RecyclerView rc, int position, int id) {
        View item = rc.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> stored(String key, int i) {
        // Casts the list stored under key and returns its record i; it throws if the key is absent
        // or i is out of range.
        return ((List<Map<String, Object>>) server.data().get(key)).get(i);
    }

    /** AssistantIndex hosted as the main screen's pager hosts it. */
    private AssistantIndex openTab() {
        // A bare FragmentActivity gets a frame with a generated id because a fragment transaction
        // needs a container id. commitNow makes the tab's view exist before this returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        AssistantIndex tab = AssistantIndex.newInstance("创作助手");
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), tab).commitNow();
        return tab;
    }

    /** The first category's page (10 of its 11 videos on page 1). */
    private static View firstCategory(AssistantIndex tab) {
        // Category pages are child fragments that appear only after the categories arrive; the
        // first one should show 10 rows.
        TestServer.await(() -> !tab.getChildFragmentManager().getFragments().isEmpty());
        Fragment page = tab.getChildFragmentManager().getFragments().get(0);
        loaded(page.getView(), R.id.rcView, 10);
        return page.getView();
    }

    /** SpecialActivity for the first text package, opened from the tab's list. */
    private SpecialActivity openFirstPackage() {
        // Clicking the first of the two package rows should launch SpecialActivity with that
        // package's id, 2001.
        row(loaded(openTab().getView(), R.id.rcCommon, 2), 0, 0).performClick();
        Intent intent = started(SpecialActivity.class);
        assertEquals("2001", intent.getStringExtra("id"));
        return Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
    }

    private <T extends Activity> T openFromText(SpecialActivity special, int id, Class<T> type) {
        // Clicks the view with the given id in the second text row (position 1). For this reason
        // the board and settings tests compare with texts.get(1) of the first package.
        row(loaded(special.getWindow().getDecorView(), R.id.rcCommon, 2), 1, id).performClick();
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    @Test
    public void tabListsTextPackagesAndCategoryVideos() {
        AssistantIndex tab = openTab();
        // The tab's package list must hold exactly two rows; the first row's name must match the
        // first package.
        RecyclerView packages = loaded(tab.getView(), R.id.rcCommon, 2);
        assertEquals("带货口播台本", ((TextView) row(packages, 0, R.id.tvName)).getText().toString());
        RecyclerView videos = firstCategory(tab).findViewById(R.id.rcView);
        assertEquals("口播语速怎么控制", ((TextView) row(videos, 0, R.id.tvTitle)).getText().toString());
    }

    @Test
    public void packageOpensSpecialWithItsTexts() {
        // The first package's texts appear in SpecialActivity's own list, two rows.
        RecyclerView texts = loaded(openFirstPackage().getWindow().getDecorView(), R.id.rcCommon, 2);
        assertEquals("开场三秒留人", ((TextView) row(texts, 0, R.id.tvTitle)).getText().toString());
    }

    @Test
    public void textOpensInEditor() {
        ActivityAddNewText editor = openFromText(openFirstPackage(), R.id.tvContent, ActivityAddNewText.class);
        assertEquals("好物推荐模板", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());
    }

    @Test
    public void editedPackageTextIsSavedAsTheUsersOwnScript() {
        // Logged in, so that the save is stored under this user's id.
        User user = TestServer.login(app);
        ActivityAddNewText editor = openFromText(openFirstPackage(), R.id.tvContent, ActivityAddNewText.class);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("我的好物推荐");
        editor.findViewById(R.id.tvPreserve).performClick();
        TestServer.await(editor::isFinishing);
        // The saved script is the last record in myTexts: with n records it is read at index n -
        // 1.
        Map<String, Object> mine = stored("myTexts", ((List<?>) server.data().get("myTexts")).size() - 1);
        assertEquals(user.id, mine.get("userId"));
        assertEquals("我的好物推荐", mine.get("title"));
    }

    @Test
    public void textOpensOnBoard() {
        ActivityPromptBroad board = openFromText(openFirstPackage(), R.id.tvPromptBroad, ActivityPromptBroad.class);
        // Both sides are trimmed, so only leading or trailing whitespace may differ between the
        // board and the stored content.
        assertEquals(((TextView) board.findViewById(R.id.tvText)).getText().toString().trim(),
                ((String) ((List<Map<String, Object>>) stored("textGoods", 0).get("texts")).get(1).get("content")).trim());
    }

    @Test
    public void textOpensInFloatingWindowSettings() {
        ActivityPopuSet settings = openFromText(openFirstPackage(), R.id.llPopuText, ActivityPopuSet.class);
        assertEquals(((List<Map<String, Object>>) stored("textGoods", 0).get("texts")).get(1).get("content"),
                ((TextView) settings.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void categoryLoadsSecondPageOnScrolling() {
        AssistantIndex tab = openTab();
        RecyclerView videos = firstCategory(tab).findViewById(R.id.rcView);
        NestedScrollView scroll = tab.getView().findViewById(R.id.scrollView);
        // The scroll view gets a fixed 480×800 viewport. scrollTo with the child's full height is
        // clamped to the furthest scroll, which puts the bottom edge in view.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 800);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // 11 rows mean page 2 arrived: 10 from page 1 plus the 11th video.
        TestServer.await(() -> videos.getAdapter().getItemCount() == 11);
    }

    /** A finger pulls the first category down from its top, through the activity and its window. */
    @Test
    public void categoryRefreshesOnAFingerPullFromItsTop() {
        AssistantIndex tab = openTab();
        View page = firstCategory(tab);
        RecyclerView videos = page.findViewById(R.id.rcView);
        Object before = videos.getAdapter();
        tab.getView().scrollTo(0, 0); // the tab's page at its top (out of touch mode it scrolls to a focused row)
        int[] at = new int[2];
        // Window coordinates of the category page; the touches are aimed 100 px right of its left
        // edge and start 20 px below its top.
        page.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Eleven events: i = 0 is DOWN, i = 1 to 9 are MOVE and i = 10 is UP. They are 16 ms apart
        // and each is 20 px lower, so the finger ends 200 px below where it started, at y = top +
        // 220.
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dispatched to the activity rather than the list, so the gesture passes through the
            // window and every parent that may intercept it.
            tab.getActivity().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, at[0] + 100, at[1] + 20 + i * 20, 0));
        }
        TestServer.await(() -> videos.getAdapter() != before); // page 1 fetched again into a new adapter
    }

    @Test
    public void videoOpensVideoPage() {
        // The view count is read before the click; opening the page must raise it by exactly one.
        long watched = ((Number) stored("videos", 0).get("watchNum")).longValue();
        row(firstCategory(openTab()).findViewById(R.id.rcView), 0, 0).performClick();
        ActivityVedioPlayDetail page = Robolectric.buildActivity(ActivityVedioPlayDetail.class,
                started(ActivityVedioPlayDetail.class)).setup().get();
        MyVideoPlayer player = page.findViewById(R.id.mp_video);
        // The player is given the record's videoUrl as its current source.
        assertEquals(stored("videos", 0).get("videoUrl"), player.jzDataSource.getCurrentUrl().toString());
        TestServer.await(() -> ((Number) stored("videos", 0).get("watchNum")).longValue() == watched + 1);
    }

    /** The package's last text deleted: the list refetched empty shows no row. */
    @Test
    @SuppressWarnings("unchecked")
    public void deletingThePackagesLastTextEmptiesTheList() {
        User user = TestServer.login(app);
        // The second package is opened directly by its id 2002 and shows a single text row.
        Map<String, Object> goods = stored("textGoods", 1);
        Object texts = goods.get("texts");
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class,
                new Intent(app, SpecialActivity.class).putExtra("id", "2002")).setup().get();
        RecyclerView rc = loaded(special.getWindow().getDecorView(), R.id.rcCommon, 1);
        // the stand-in deletes the text as the user's own, and the package holds none afterwards
        ((List<Object>) server.data().get("myTexts")).add(new HashMap<>(Map.of("id", "3003", "userId", user.id)));
        // The package's texts are emptied before deleting, so the refetch after the delete returns
        // no rows.
        goods.put("texts", new ArrayList<>());
        try {
            // The row's more button opens a bottom dialog tagged base_bottom_dialog; the test
            // waits for it before clicking delete.
            row(rc, 0, R.id.ivMore).performClick();
            TestServer.await(() -> special.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog") != null);
            ((DialogFragment) special.getSupportFragmentManager().findFragmentByTag("base_bottom_dialog")).getDialog()
                    .findViewById(R.id.tvDeleteText).performClick();
            TestServer.await(() -> rc.getAdapter().getItemCount() == 0);
        } finally {
            // Puts the original texts back even when an assertion inside the try fails.
            goods.put("texts", texts);
        }
    }

    /** A category first answered empty shows its videos once a refresh brings them. */
    @Test
    public void emptyCategoryShowsVideosAfterARefresh() {
        Object videos = server.data().get("videos");
        // With no videos stored, the first category answers empty and its list view becomes GONE.
        server.data().put("videos", new ArrayList<>());
        // A one-element array lets the lambda store the page view, because a captured local must
        // be effectively final.
        View[] page = new View[1];
        try {
            AssistantIndex tab = openTab();
            TestServer.await(() -> !tab.getChildFragmentManager().getFragments().isEmpty()
                    && (page[0] = tab.getChildFragmentManager().getFragments().get(0).getView()) != null
                    && page[0].findViewById(R.id.rcView).getVisibility() == View.GONE);
        } finally {
            // Videos are restored before the refresh, so that the refresh can return them.
            server.data().put("videos", videos);
        }
        SmartRefreshLayout refresh = page[0].findViewById(R.id.refresh);
        ((OnRefreshListener) ReflectionHelpers.getField(refresh, "refreshListener")).onRefresh(refresh);
        // After the refresh, the list is visible again with page 1's 10 rows.
        assertEquals(View.VISIBLE, loaded(page[0], R.id.rcView, 10).getVisibility());
    }

    /** A first page or a load-more that fails asks for the same page the next time. */
    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        Object stored = server.data().get("videos");
        // A record that is not a map makes the first page request fail.
        server.data().put("videos", new ArrayList<>(List.of("not a video"))); // the stand-in answers 500
        AssistantIndex tab = openTab();
        View[] first = new View[1];
        TestServer.await(() -> !tab.getChildFragmentManager().getFragments().isEmpty()
                && (first[0] = tab.getChildFragmentManager().getFragments().get(0).getView()) != null);
        View page = first[0];
        // All pending answers are received and the main looper is idled, so the failure is handled
        // before the data is restored.
        TestServer.awaitAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        server.data().put("videos", stored);
        RecyclerView videos = page.findViewById(R.id.rcView);
        SmartRefreshLayout refresh = page.findViewById(R.id.refresh);
        // autoLoadMore returns false until the layout accepts a load-more. The 10 rows that follow
        // show that page 1 was asked for again after its failure.
        TestServer.await(refresh::autoLoadMore);
        loaded(page, R.id.rcView, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the load-more footer closes after 500 ms
        // Requests are sent to a base with no such path, so the next load-more fails. The base is
        // set back in finally even if the call throws.
        System.setProperty("pinkelephant.server", server.baseUrl() + "/down"); // no such path: 404
        try {
            refresh.autoLoadMore();
        } finally {
            System.setProperty("pinkelephant.server", server.baseUrl());
        }
        TestServer.await(refresh::autoLoadMore);
        // The retry after the failed load-more brings page 2: 10 rows plus 1 gives 11, so the
        // failed page was not skipped.
        TestServer.await(() -> videos.getAdapter().getItemCount() == 11);
    }
}

/*
 * Drives the dynamic tab and its screens through Robolectric against a test backend started before
 * each test. The tests cover the tab's four section rows, the banners and work-in-progress toast,
 * a podcast row opening a browser link, the lake video page (playback, view count, like toggling,
 * share), copying a live room's link, and adapters that clear reused rows. open builds an activity
 * up to resumed. started takes the next launched intent and checks its target. loaded waits until
 * a list has rows and lays it out so that click can reach its view holders. Counts read from
 * server.data() before and after an action show that the app wrote to the backend.
 */
package com.dorralor.pinkelephant.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.dynamic.activity.ActivityDistributeDetail;
import com.dorralor.pinkelephant.dynamic.activity.ActivityJiangMore;
import com.dorralor.pinkelephant.dynamic.activity.ActivityLive;
import com.dorralor.pinkelephant.dynamic.activity.ActivityLiveMore;
import com.dorralor.pinkelephant.dynamic.activity.ActivityPodcastDetail;
import com.dorralor.pinkelephant.dynamic.activity.ActivityVedioPlayDetail;
import com.dorralor.pinkelephant.dynamic.adapter.DynamicJiangAdapter;
import com.dorralor.pinkelephant.dynamic.adapter.DynamicLiveAdapter;
import com.dorralor.pinkelephant.dynamic.model.LiveRoomModel;
import com.dorralor.pinkelephant.dynamic.model.VideoLakeListModel;
import com.dorralor.pinkelephant.utils.JsonUtils;
import com.dorralor.pinkelephant.widget.CourseFMShareBottomDialog;
import com.dorralor.pinkelephant.widget.MyVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.jzvd.Jzvd;

/** The dynamic tab, its four screens, the video page (view, like, share) and live rooms. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTabTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist on return.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Takes the next intent recorded by the shadow application; intents are taken in launch order,
     * and the call fails if this one targets another class.
     */
    private Intent started(Class<?> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The list once the stand-in's records are in it, laid out so its rows can be clicked. */
    static RecyclerView loaded(View root, int id) {
        RecyclerView rc = root.findViewById(id);
        TestServer.await(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() > 0);
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rc.layout(0, 0, 480, rc.getMeasuredHeight());
        return rc;
    }

    /**
     * Throws if the position has no bound view holder, so the list must first pass through loaded.
     */
    static void click(RecyclerView rc, int position) {
        rc.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> lakeVideo(int i) {
        // Returns record i of the videoLake list in the backend's data.
        return ((List<Map<String, Object>>) server.data().get("videoLake")).get(i);
    }

    /**
     * Accepts whatever Number subtype the map holds and compares counts as long.
     */
    private static long num(Object o) {
        return ((Number) o).longValue();
    }

    /** The first lake video's page, opened from the list screen as the app opens it. */
    private ActivityVedioPlayDetail openLakeVideo() {
        // The list screen is opened, its first row clicked, and the video page built from the
        // intent that click launched.
        ActivityJiangMore list = open(ActivityJiangMore.class, new Intent(app, ActivityJiangMore.class));
        click(loaded(list.getWindow().getDecorView(), R.id.rcCommon), 0);
        return open(ActivityVedioPlayDetail.class, started(ActivityVedioPlayDetail.class));
    }

    @Test
    public void tabSectionsOpenTheirScreens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), DynamicIndex.newInstance("视商生态")).commitNow();
        RecyclerView rc = loaded(frame, R.id.rcCommon);
        // Expected screens in row order; each click must launch the next class in this array.
        Class<?>[] screens = {ActivityDistributeDetail.class, ActivityPodcastDetail.class, ActivityJiangMore.class, ActivityLiveMore.class};
        assertEquals(screens.length, rc.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            click(rc, i);
            started(screens[i]);
        }
    }

    @Test
    public void distributeShowsBannersAndWorkInProgress() {
        ActivityDistributeDetail a = open(ActivityDistributeDetail.class, new Intent(app, ActivityDistributeDetail.class));
        // The banner's first child is taken as its ViewPager; the test waits for its two pages.
        ViewPager banner = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner)).getChildAt(0);
        TestServer.await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        a.findViewById(R.id.ll01).performClick();
        TestServer.await(() -> "功能开发中".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void podcastListsPlatformsAndOpensLinkInBrowser() {
        ActivityPodcastDetail a = open(ActivityPodcastDetail.class, new Intent(app, ActivityPodcastDetail.class));
        RecyclerView rc = loaded(a.getWindow().getDecorView(), R.id.rcCommon);
        assertEquals(3, rc.getAdapter().getItemCount());
        assertEquals("快手直播间", ((TextView) rc.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvTitle)).getText().toString());
        click(rc, 1);
        // The browser intent is read directly rather than through started, because it names an
        // action and data, not a component.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://wxaurl.cn/98yuDZTk1Qa"), browser.getData());
    }

    @Test
    public void lakeVideoPlaysAndRecordsAView() {
        long watched = num(lakeVideo(0).get("watchNum"));
        ActivityVedioPlayDetail page = openLakeVideo();
        MyVideoPlayer player = page.findViewById(R.id.mp_video);
        assertEquals(lakeVideo(0).get("video"), player.jzDataSource.getCurrentUrl().toString());
        // Either preparing or playing is accepted, because playback may not have gone past
        // preparing yet.
        assertTrue(player.state == Jzvd.STATE_PREPARING || player.state == Jzvd.STATE_PLAYING);
        TestServer.await(() -> num(lakeVideo(0).get("watchNum")) == watched + 1);
    }

    @Test
    public void likeThenUnlikeChangesIconAndCount() {
        // Logged in, so that the like reaches the backend for a user.
        TestServer.login(app);
        ActivityVedioPlayDetail page = openLakeVideo();
        ImageView ivLike = page.findViewById(R.id.ivLike);
        // The icon must first show the unliked state; the like count is read only after that.
        TestServer.await(() -> shadowOf(ivLike.getBackground()).getCreatedFromResId() == R.mipmap.cancle_liked);
        long likes = num(lakeVideo(0).get("likeNum"));
        page.findViewById(R.id.llLike).performClick();
        TestServer.await(() -> shadowOf(ivLike.getBackground()).getCreatedFromResId() == R.mipmap.add_liked);
        // The count is checked right after the icon changes, with no separate wait: one click adds
        // one like, and the second click takes it back.
        assertEquals(likes + 1, num(lakeVideo(0).get("likeNum")));
        page.findViewById(R.id.llLike).performClick();
        TestServer.await(() -> shadowOf(ivLike.getBackground()).getCreatedFromResId() == R.mipmap.cancle_liked);
        assertEquals(likes, num(lakeVideo(0).get("likeNum")));
    }

    @Test
    public void shareOpensShareSheetWithVideoLink() {
        TestServer.login(app);
        ActivityVedioPlayDetail page = openLakeVideo();
        page.findViewById(R.id.llShare).performClick();
        TestServer.await(() -> !page.getSupportFragmentManager().getFragments().isEmpty());
        // The share sheet is expected as the only fragment in the page's manager.
        Fragment dialog = page.getSupportFragmentManager().getFragments().get(0);
        assertTrue(dialog instanceof CourseFMShareBottomDialog);
        ((DialogFragment) dialog).getDialog().findViewById(R.id.tvWx).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; its text must include the
        // video's address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains((String) lakeVideo(0).get("video")));
    }

    @Test
    public void liveRoomUrlIsCopied() {
        ActivityLiveMore list = open(ActivityLiveMore.class, new Intent(app, ActivityLiveMore.class));
        // The second live room's row opens ActivityLive, whose copy button puts the room's address
        // on the clipboard.
        click(loaded(list.getWindow().getDecorView(), R.id.rcCommon), 1);
        ActivityLive live = open(ActivityLive.class, started(ActivityLive.class));
        live.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://live.example/room/6002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** A row bound to a record, then again to one without cover, title or price, shows none of the first one's. */
    private static BaseViewHolder rebound(BaseQuickAdapter<?, BaseViewHolder> adapter, Activity host) {
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        ImageView cover = holder.getView(R.id.ivCover);
        TestServer.await(() -> cover.getDrawable() != null);
        assertEquals("A", ((TextView) holder.getView(R.id.tvContent)).getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertNull(cover.getDrawable());
        assertEquals("", ((TextView) holder.getView(R.id.tvContent)).getText().toString());
        return holder;
    }

    @Test
    public void reboundRowsShowOnlyTheirOwnRecord() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Two records: the first has a cover served by the backend, a title and a price; the
        // second is an empty object with no fields.
        String records = "{\"result\":{\"records\":[{\"cover\":\"" + server.baseUrl()
                + "/files/cover1.png\",\"title\":\"A\",\"price\":\"9.9\"},{}]}}";
        // The same JSON is parsed into each adapter's model, so both adapters see the same two
        // records.
        BaseViewHolder lake = rebound(new DynamicJiangAdapter(
                JsonUtils.fromJson(records, VideoLakeListModel.class).getResult().getRecords()), host);
        // Only the lake adapter's row is checked for a cleared price.
        assertEquals("", ((TextView) lake.getView(R.id.tvPrice)).getText().toString());
        rebound(new DynamicLiveAdapter(JsonUtils.fromJson(records, LiveRoomModel.class).getResult().getRecords()), host);
    }
}

/*
 * Robolectric tests drive the home tab fragment and the script editor activity against the test
 * server started in setUp, then check list rows, toasts and the scripts kept in the server's data.
 * Helpers host the fragment in a bare FragmentActivity, force the RecyclerView through layout so
 * its rows exist, and build the editor from the intent the host started. They also find views of
 * the bottom dialog by its tag. Most tests log in first, wait for the list's single fixed entry,
 * write a script through the editor, and then reload the fragment so the script appears as row 1.
 * Voice tests decode a speech clip with ffmpeg and feed it through ShadowAudioRecord, so the
 * editor's recognizer hears real audio.
 */
package com.dorralor.pinkelephant.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.home.activity.ActivityAddNewText;
import com.dorralor.pinkelephant.media.PromptShotTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Arrays;

import backend.BackendServer;
import backend.User;

/** The home tab lists, writes, edits and deletes scripts on the stand-in; voice input. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private BackendServer server;
    private Application app;

    /**
     * Runs before each test, so every test gets a freshly started test server and the Robolectric
     * application.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The user's scripts as the stand-in keeps them. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> texts(User user) {
        // Collects only this user's entries from the shared "myTexts" list. The result holds the
        // same map objects, not copies.
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> all = (List<Map<String, Object>>) server.data().get("myTexts");
        // Iterates while holding the list's monitor, so any code that also locks the list cannot
        // change it mid-loop.
        synchronized (all) {
            for (Map<String, Object> t : all) {
                // Both ids go through String.valueOf, so an Integer id and a Long or String userId
                // with the same digits still match.
                if (String.valueOf(user.id).equals(String.valueOf(t.get("userId")))) {
                    mine.add(t);
                }
            }
        }
        return mine;
    }

    /** HomeIndex hosted as a fragment, as the main screen's pager hosts it. */
    static FragmentActivity openHome() {
        // setup() takes the host through create, start and resume before the fragment is added.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        // The frame needs an id to act as the fragment's container, and generateViewId avoids
        // clashing with ids from the resources.
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        // commitNow attaches the fragment synchronously, so its views, including rcCommon, can be
        // found as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), HomeIndex.newInstance("首页")).commitNow();
        return host;
    }

    static RecyclerView list(FragmentActivity host) {
        return host.findViewById(R.id.rcCommon);
    }

    static int rows(FragmentActivity host) {
        // Returns -1 while the fragment has not yet set an adapter, so waiting for a count such as
        // 1 also waits for the first load.
        return list(host).getAdapter() == null ? -1 : list(host).getAdapter().getItemCount();
    }

    static View row(FragmentActivity host, int position, int id) {
        RecyclerView rc = list(host);
        // The list is never attached to a real window, so it is measured and laid out by hand: 480
        // px wide, with unbounded height so that every row gets a view holder.
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rc.layout(0, 0, 480, rc.getMeasuredHeight());
        // findViewHolderForAdapterPosition returns null for positions that were not laid out. With
        // the unbounded height above, every adapter position is laid out.
        return rc.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(FragmentActivity host, int position, int id) {
        return ((TextView) row(host, position, id)).getText().toString();
    }

    private static void reload(FragmentActivity host) {
        // Calls onResume on the first hosted fragment by hand. The tests rely on this to fetch the
        // list again after a script changes.
        host.getSupportFragmentManager().getFragments().get(0).onResume();
    }

    private static ActivityAddNewText editor(Intent started) {
        // Checks that the host really started the editor before building it from that same intent,
        // so the editor receives the intent's extras.
        assertEquals(ActivityAddNewText.class.getName(), started.getComponent().getClassName());
        // Building the editor from the captured intent is what actually runs it. In Robolectric,
        // starting an activity only records the intent.
        return Robolectric.buildActivity(ActivityAddNewText.class, started).setup().get();
    }

    private static void type(ActivityAddNewText editor, String title, String content) {
        ((EditText) editor.findViewById(R.id.etTitle)).setText(title);
        ((EditText) editor.findViewById(R.id.etContent)).setText(content);
    }

    /** A view of the bottom dialog shown through the given fragment manager. */
    private static View inDialog(FragmentManager fm, int id) {
        // The bottom dialog is looked up by the tag "base_bottom_dialog". Before it is shown, or
        // before its Dialog exists, this returns null, which lets callers poll it with
        // TestServer.await.
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("base_bottom_dialog");
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(id);
    }

    /** Writes a script through the editor and waits until the editor closes. */
    private void write(FragmentActivity host, String title, String content) {
        // A logged-in tap on the add button starts the editor. The loggedOutActionsGoToLogin test
        // shows that without a login the same tap opens the login activity instead.
        host.findViewById(R.id.llAddNewtext).performClick();
        ActivityAddNewText editor = editor(shadowOf(host).getNextStartedActivity());
        type(editor, title, content);
        editor.findViewById(R.id.tvPreserve).performClick();
        // The editor finishes itself only after the save completes, so once this wait returns the
        // script is stored.
        TestServer.await(editor::isFinishing);
    }

    /** The home tab after writing the script "旧标题" / "旧内容" and reloading the list. */
    private FragmentActivity homeWithAWrittenScript() {
        FragmentActivity host = openHome();
        // Row 0 is the list's fixed first entry, so a count of 1 means the load finished with no
        // scripts yet. After the write and reload, a count of 2 puts the new script at position 1.
        TestServer.await(() -> rows(host) == 1);
        write(host, "旧标题", "旧内容");
        reload(host);
        TestServer.await(() -> rows(host) == 2);
        return host;
    }

    @Test
    public void newScriptShowsOnHomeWithItsWordCount() {
        User user = TestServer.login(app);
        FragmentActivity host = openHome();
        // The user logs in before openHome, so the first load already runs as this user.
        TestServer.await(() -> rows(host) == 1); // the fixed first entry only
        // The banner's first child is its ViewPager. The wait holds the test until the banner has
        // pages to show.
        ViewPager banner = (ViewPager) ((ViewGroup) host.findViewById(R.id.banner)).getChildAt(0);
        TestServer.await(() -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);

        write(host, "开场白", "大家好 我是粉象");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The toast confirms the save in the UI, and the server data confirms exactly one script
        // was stored for this user.
        assertEquals(1, texts(user).size());

        reload(host);
        TestServer.await(() -> rows(host) == 2);
        assertEquals("开场白", text(host, 1, R.id.tvTitle));
        assertEquals("大家好 我是粉象", text(host, 1, R.id.tvContent));
        // The content has eight characters, one of them a space, and the expected count is 7. The
        // edit test expects 8 for eight characters with no space.
        assertEquals("7字约3秒", text(host, 1, R.id.tvLenth));
    }

    @Test
    public void editingFromTheListChangesTheScript() {
        User user = TestServer.login(app);
        FragmentActivity host = homeWithAWrittenScript();

        // Tapping the row's content opens the editor on that script. The prefilled title shows
        // that the existing script was loaded.
        row(host, 1, R.id.tvContent).performClick();
        ActivityAddNewText editor = editor(shadowOf(host).getNextStartedActivity());
        assertEquals("旧标题", ((EditText) editor.findViewById(R.id.etTitle)).getText().toString());
        type(editor, "新标题", "新的内容更长一些");
        editor.findViewById(R.id.tvPreserve).performClick();
        // The server must still hold exactly one script, now with the new content, so the edit
        // changed the script in place.
        awaitSavedAsOnlyScript(editor, user, "新的内容更长一些");
        reload(host);
        // Waits for the new title instead of a row count, because the edit leaves the count at 2.
        TestServer.await(() -> "新标题".equals(text(host, 1, R.id.tvTitle)));
        assertEquals("8字约3秒", text(host, 1, R.id.tvLenth));
    }

    @Test
    public void deleteThroughMoreDialogRemovesTheScript() {
        User user = TestServer.login(app);
        FragmentActivity host = openHome();
        TestServer.await(() -> rows(host) == 1);
        write(host, "要删的", "内容");
        reload(host);
        TestServer.await(() -> rows(host) == 2);

        // The more button opens its bottom dialog through the fragment's child FragmentManager,
        // not the activity's manager, so inDialog is given that one.
        row(host, 1, R.id.ivMore).performClick();
        TestServer.await(() -> inDialog(host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), R.id.tvDeleteText) != null);
        inDialog(host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager(), R.id.tvDeleteText).performClick();
        // After the delete, the list falls back to just the fixed entry and the server holds
        // nothing for the user.
        TestServer.await(() -> rows(host) == 1);
        assertTrue(texts(user).isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTitleIsRefused() {
        User user = TestServer.login(app);
        // Extra "from" with value 1 opens the editor directly for a new script, the same way every
        // test here that does not go through the list opens it.
        ActivityAddNewText editor = editor(new Intent(app, ActivityAddNewText.class).putExtra("from", 1));
        type(editor, "", "只有内容");
        editor.findViewById(R.id.tvPreserve).performClick();
        assertEquals("请完善台本标题和台本内容", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the editor open and sends nothing to the server.
        assertFalse(editor.isFinishing());
        assertTrue(texts(user).isEmpty());
    }

    @Test
    public void backDialogSavesAndLeaves() {
        User user = TestServer.login(app);
        ActivityAddNewText editor = editor(new Intent(app, ActivityAddNewText.class).putExtra("from", 1));
        type(editor, "标题", "内容");
        // The title-bar back button asks through a bottom dialog on the editor's own
        // FragmentManager.
        editor.findViewById(R.id._barBack).performClick();
        TestServer.await(() -> inDialog(editor.getSupportFragmentManager(), R.id.tvSaveExit) != null);
        inDialog(editor.getSupportFragmentManager(), R.id.tvSaveExit).performClick();
        TestServer.await(editor::isFinishing); // once the stand-in has saved it
        TestServer.await(() -> texts(user).size() == 1);
    }

    @Test
    public void loggedOutActionsGoToLogin() {
        // No login here, so the add action sends the user to the login activity, named by its full
        // class name.
        FragmentActivity host = openHome();
        host.findViewById(R.id.llAddNewtext).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("com.dorralor.pinkelephant.login.activity.LoginActivity", started.getComponent().getClassName());
    }

    /** The microphone hears the spoken sentence, then silence. */
    static void speakIntoTheMicrophone(AtomicInteger reads) throws Exception {
        speakIntoTheMicrophone(reads, 1);
    }

    /** The microphone hears the spoken sentence the given number of times, 2.5 s apart, then silence. */
    static void speakIntoTheMicrophone(AtomicInteger reads, int times) throws Exception {
        // ffmpeg decodes the speech clip to raw signed 16-bit little-endian PCM at 16 kHz, mono,
        // written to stdout, so each sample is 2 bytes.
        byte[] pcm = PromptShotTest.run("ffmpeg", "-loglevel", "error", "-i", PromptShotTest.speech().getPath(),
                "-f", "s16le", "-ar", "16000", "-ac", "1", "-");
        // The period is measured in bytes. The extra 80000 bytes are 40000 samples, which is 2.5 s
        // of silence at 16000 samples per second after each playback of the clip.
        int period = pcm.length + 80000;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Byte position in the endless stream. It is advanced by 2 for each sample handed out
            // and kept across reads.
            long at;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Counts each read, so tests can tell whether the recorder is still being polled.
                reads.incrementAndGet();
                for (int i = 0; i < sizeInShorts; i++, at += 2) {
                    // Position inside the current period. The sample is taken from the clip only
                    // within the first `times` periods and only while a full two-byte sample
                    // remains. For example, with times equal to 1, everything from the second
                    // period onward is silence.
                    int in = (int) (at % period);
                    // The low byte is masked to 0 to 255, and the high byte is shifted with its
                    // sign, which rebuilds the signed little-endian sample.
                    audioData[offsetInShorts + i] = at / period < times && in + 1 < pcm.length
                            ? (short) (pcm[in] & 0xff | pcm[in + 1] << 8) : 0;
                }
                // Always fills the whole request, as if a blocking read returned at once.
                return sizeInShorts;
            }
        });
    }

    @Test
    public void voiceInputWritesWhatTheMicrophoneHears() throws Exception {
        TestServer.login(app);
        // All these permissions are granted up front, so the editor does not stop to ask for them.
        // The voiceInputWaitsForTheMicrophonePermission test covers the case where it does ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        AtomicInteger reads = new AtomicInteger();
        speakIntoTheMicrophone(reads);
        ActivityAddNewText editor = editor(new Intent(app, ActivityAddNewText.class).putExtra("from", 1));
        View voice = editor.findViewById(R.id.ivVoice);
        // The voice button stays hidden until voice input is chosen.
        assertEquals(View.GONE, voice.getVisibility());
        editor.findViewById(R.id.tvVoiceInput).performClick();
        assertEquals(View.VISIBLE, voice.getVisibility());

        voice.performClick();
        assertEquals("开始语音输入", ShadowToast.getTextOfLatestToast());
        EditText content = editor.findViewById(R.id.etContent);
        // Waits until the recognizer has put a recognised word into the content field.
        TestServer.await(() -> PromptShotTest.heardASpokenWord(content.getText()));
        voice.performClick();
        assertEquals("停止语音输入", ShadowToast.getTextOfLatestToast());
        // Polls until no new read arrives within 200 ms, which shows that stopping voice input
        // also stopped the recorder reading the microphone.
        TestServer.await(() -> {
            int seen = reads.get();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return reads.get() == seen;
        });
        // The audio source is static shadow state, so it is cleared before the next test.
        ShadowAudioRecord.clearSource();
    }

    /** Opens the back dialog (title-bar back, or the device's back key) and picks "save and leave". */
    private static void saveThroughBackDialog(ActivityAddNewText editor, boolean backKey) {
        if (backKey) {
            // Only ACTION_DOWN is sent. The dialog must appear from this key-down event alone.
            editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            editor.findViewById(R.id._barBack).performClick();
        }
        TestServer.await(() -> inDialog(editor.getSupportFragmentManager(), R.id.tvSaveExit) != null);
        inDialog(editor.getSupportFragmentManager(), R.id.tvSaveExit).performClick();
    }

    private void awaitSavedAsOnlyScript(ActivityAddNewText editor, User user, String content) {
        // The editor finishes only after a successful save, so once this returns the server data
        // can be checked directly.
        TestServer.await(editor::isFinishing);
        assertEquals(1, texts(user).size());
        assertEquals(content, texts(user).get(0).get("content"));
    }

    @Test
    public void backDialogSavesAnEditedScriptInPlaceAndKeepsAnIncompleteOneOpen() {
        User user = TestServer.login(app);
        FragmentActivity host = homeWithAWrittenScript();
        row(host, 1, R.id.tvContent).performClick();
        ActivityAddNewText editor = editor(shadowOf(host).getNextStartedActivity());

        // The title is filled in but the content is empty, so even the save-and-leave choice is
        // refused and the editor stays open.
        type(editor, "新标题", "");
        saveThroughBackDialog(editor, false);
        assertEquals("请完善台本标题和台本内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        type(editor, "新标题", "新内容");
        saveThroughBackDialog(editor, false);
        // Exactly one script remains afterwards, so the save went to the existing script rather
        // than adding another.
        awaitSavedAsOnlyScript(editor, user, "新内容");
    }

    @Test
    public void backKeyDialogSavesTheScript() {
        User user = TestServer.login(app);
        ActivityAddNewText editor = editor(new Intent(app, ActivityAddNewText.class).putExtra("from", 1));
        type(editor, "标题", "内容");
        saveThroughBackDialog(editor, true);
        awaitSavedAsOnlyScript(editor, user, "内容");
    }

    @Test
    public void voiceInputWaitsForTheMicrophonePermission() {
        ActivityAddNewText editor = editor(new Intent(app, ActivityAddNewText.class).putExtra("from", 1));
        editor.findViewById(R.id.tvVoiceInput).performClick();
        editor.findViewById(R.id.ivVoice).performClick();
        // No permission was granted, so tapping the voice button makes the editor request
        // permissions. Index 1 of the request is expected to be the microphone.
        ShadowActivity.PermissionsRequest asked = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[1]);
        int[] answers = new int[asked.requestedPermissions.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        // The answer array matches the request's length. Every entry is denied except the first.
        answers[0] = PackageManager.PERMISSION_GRANTED; // phone state allowed, microphone refused
        editor.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        assertEquals("您已拒绝申请权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceInputAddsToTheTypedText() throws Exception {
        TestServer.login(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        speakIntoTheMicrophone(new AtomicInteger());
        ActivityAddNewText editor = editor(new Intent(app, ActivityAddNewText.class).putExtra("from", 1));
        EditText content = editor.findViewById(R.id.etContent);
        // The typed text ends with a newline. The recognised words must be added after it, not
        // replace it.
        content.setText("手写的开头\n");
        editor.findViewById(R.id.tvVoiceInput).performClick();
        View voice = editor.findViewById(R.id.ivVoice);
        voice.performClick();
        TestServer.await(() -> PromptShotTest.heardASpokenWord(content.getText()));
        assertTrue(content.getText().toString(), content.getText().toString().startsWith("手写的开头"));
        voice.performClick();
        ShadowAudioRecord.clearSource();
    }
}

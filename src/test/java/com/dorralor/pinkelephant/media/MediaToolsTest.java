/*
 * Runs the tool screens end to end against the test server. A picture picked through EasyPhotos
 * becomes text that is saved as a script, and a picked video is uploaded and its speech
 * recognised. A pasted share text with a link is recognised, an empty title is refused, and a
 * silent video still closes the wait dialogs on both screens. Media is made on the fly with Canvas
 * or ffmpeg, with speech from PromptShotTest.speech, and results are checked in the server's data,
 * its upload folder and the screens' fields. Native graphics mode makes drawing on the bitmap
 * produce real pixels.
 */
package com.dorralor.pinkelephant.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.home.activity.ActivityLinkToText;
import com.dorralor.pinkelephant.home.activity.ActivityTool;
import com.dorralor.pinkelephant.home.activity.ActivityVideoToText;
import com.dorralor.pinkelephant.widget.CustomLoadingDialog;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.User;

/** The tools make a script from a picture, a video or a pasted link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaToolsTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the tools do not stop at permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        // FileProvider keeps the folders of the first test that used it; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The album opened by the tool; Android's picker answers with the given item. */
    private static void pick(ActivityTool tool, Uri chosen) {
        // The tool must have opened EasyPhotosActivity for a result, and that same intent is
        // needed later to answer the tool.
        Intent album = shadowOf(tool).getNextStartedActivityForResult().intent;
        assertEquals(EasyPhotosActivity.class.getName(), album.getComponent().getClassName());
        EasyPhotosActivity picker = Robolectric.buildActivity(EasyPhotosActivity.class, album).setup().get();
        // The picker in turn starts a chooser for a result; answering it with the chosen URI must
        // make the picker finish.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are passed back to the tool as the answer to its
        // album request.
        shadowOf(tool).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        TestServer.await(() -> {
            // Drains started intents until one for the given screen is found and discards the
            // others; await repeats this while none has arrived yet.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private String savedContent(User user) {
        List<Map<String, Object>> all = (List<Map<String, Object>>) server.data().get("myTexts");
        // Locked on the list, as the writes in PromptShotTest that add to it are.
        synchronized (all) {
            for (Map<String, Object> t : all) {
                // Returns the content of the first text whose userId matches, or null; if a user
                // has several texts, only the first one counts.
                if (user.id.equals(t.get("userId"))) {
                    return (String) t.get("content");
                }
            }
        }
        return null;
    }

    /** How many files the stand-in stored with exactly these bytes. */
    private int storedCopies(byte[] bytes) throws Exception {
        int n = 0;
        // Reads the server's uploadDir field by reflection and counts the files byte-equal to the
        // given array; for example, a clip saved once directly and once more through its link
        // gives 2.
        for (File f : ((File) ReflectionHelpers.getField(server, "uploadDir")).listFiles()) {
            n += f.isFile() && Arrays.equals(bytes, Files.readAllBytes(f.toPath())) ? 1 : 0;
        }
        return n;
    }

    /** A short clip whose sound is the given audio input of ffmpeg. */
    private File video(String... audio) throws Exception {
        // The nanoTime in the name, also written into the comment metadata, makes each clip's
        // bytes differ, so storedCopies counts only copies of this clip.
        File f = new File(app.getCacheDir(), "clip" + System.nanoTime() + ".mp4");
        // Makes a 64x48 test pattern at 10 frames a second lasting 3 seconds; the audio arguments
        // follow, and -shortest cuts the output to the shorter stream.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=64x48:r=10:d=3"));
        cmd.addAll(Arrays.asList(audio));
        cmd.addAll(Arrays.asList("-shortest", "-pix_fmt", "yuv420p", "-metadata", "comment=" + f.getName(), f.getPath()));
        PromptShotTest.run(cmd.toArray(new String[0]));
        return f;
    }

    @Test
    public void pictureWithPrintedTextBecomesAScriptAndSaves() throws Exception {
        User user = TestServer.login(app);
        // Draws two lines of black text at size 48 on white; the expected recognised text is these
        // two lines, each followed by a newline.
        Bitmap bmp = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        canvas.drawText("Hello Prompter", 20, 80, paint);
        canvas.drawText("Second line 2026", 20, 160, paint);
        File png = new File(app.getCacheDir(), "words.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityTool tool = Robolectric.buildActivity(ActivityTool.class).setup().get();
        tool.findViewById(R.id.llPicToText).performClick();
        pick(tool, Uri.fromFile(png));
        Intent opened = awaitStarted(tool, ActivityVideoToText.class);
        // from 2 marks the picture path; the video path below gives 1.
        assertEquals(2, opened.getIntExtra("from", 0));

        ActivityVideoToText editor = Robolectric.buildActivity(ActivityVideoToText.class, opened).setup().get();
        String text = ((EditText) editor.findViewById(R.id.tvContent)).getText().toString();
        assertEquals("Hello Prompter\nSecond line 2026\n", text);
        ((EditText) editor.findViewById(R.id.etTitle)).setText("图片台本");
        editor.findViewById(R.id.saveText).performClick();
        // The editor finishes after saving, so the saved content is read from the server only
        // after that.
        TestServer.await(editor::isFinishing);
        assertEquals(text, savedContent(user));
    }

    @Test
    public void pickedVideoIsUploadedAndOpensVideoToText() throws Exception {
        TestServer.login(app);
        File clip = video("-i", PromptShotTest.speech().getPath());
        ActivityTool tool = Robolectric.buildActivity(ActivityTool.class).setup().get();
        tool.findViewById(R.id.llVideoToText).performClick();
        pick(tool, Uri.fromFile(clip));

        Intent opened = awaitStarted(tool, ActivityVideoToText.class);
        assertEquals(1, opened.getIntExtra("from", 0));
        // The recognised content is also the failure message, so a miss shows what was heard.
        assertTrue(opened.getStringExtra("content"), PromptShotTest.heardASpokenWord(opened.getStringExtra("content")));
        // Exactly one stored file with the clip's bytes shows that the video was uploaded once.
        assertEquals(1, storedCopies(Files.readAllBytes(clip.toPath())));
    }

    @Test
    public void pastedTextWithALinkReachesUploadOssByLJAndTheRecogniser() throws Exception {
        TestServer.login(app);
        byte[] bytes = Files.readAllBytes(video("-i", PromptShotTest.speech().getPath()).toPath());
        // The server stores the bytes and returns a link to them, which is the first of the two
        // copies counted below.
        String link = server.saveFile(bytes, "share.mp4");
        ActivityLinkToText screen = Robolectric.buildActivity(ActivityLinkToText.class).setup().get();
        ((EditText) screen.findViewById(R.id.etLink)).setText("看看这条口播 " + link + " 复制打开");
        EditText content = screen.findViewById(R.id.etContent);
        // Starts from text containing none of the spoken words, so the wait can pass only after
        // the recognised text has replaced it.
        content.setText("旧内容");
        screen.findViewById(R.id.tvLinkToText).performClick();

        TestServer.await(() -> PromptShotTest.heardASpokenWord(content.getText()));
        assertEquals(2, storedCopies(bytes)); // the shared file and the stand-in's copy of the link
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomLoadingDialog);
        // The wait dialog shown for recognition must be closed once the text is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyTitleIsRefused() {
        // Opens the editor directly with content but no title, as it is reached after a picture
        // (from 2).
        ActivityVideoToText editor = Robolectric.buildActivity(ActivityVideoToText.class,
                new Intent(app, ActivityVideoToText.class).putExtra("content", "识别出的文字").putExtra("from", 2)).setup().get();
        editor.findViewById(R.id.saveText).performClick();
        assertEquals("请完善台本标题和台本内容", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** Waits until the file recogniser has answered (its wait dialog is then shown) and checks that dialog is closed. */
    private static void awaitRecognitionAnswered(Dialog before) {
        // Passes only once the latest dialog is a CustomLoadingDialog other than before, so a
        // dialog from the earlier screen is not mistaken for the new one; before is null for the
        // first screen.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof CustomLoadingDialog
                && ShadowDialog.getLatestDialog() != before);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoWithoutSoundClosesTheWaitDialogOnBothScreens() throws Exception {
        TestServer.login(app);
        // -an gives the clip no audio track.
        File clip = video("-an");
        ActivityTool tool = Robolectric.buildActivity(ActivityTool.class).setup().get();
        tool.findViewById(R.id.llVideoToText).performClick();
        pick(tool, Uri.fromFile(clip));
        awaitRecognitionAnswered(null);

        // Remembered so the second wait needs a new dialog from the link screen.
        Dialog before = ShadowDialog.getLatestDialog();
        String link = server.saveFile(Files.readAllBytes(clip.toPath()), "silent.mp4");
        ActivityLinkToText screen = Robolectric.buildActivity(ActivityLinkToText.class).setup().get();
        ((EditText) screen.findViewById(R.id.etLink)).setText(link);
        screen.findViewById(R.id.tvLinkToText).performClick();
        awaitRecognitionAnswered(before);
    }
}

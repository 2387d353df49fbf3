/*
 * Covers filming with the prompter: opening the shoot screen from a home row and from a text
 * package, recording then stopping into the preview, the settings sheet that restyles the overlay
 * text, the frame picker that resizes the camera surface, and the preview that mirrors a
 * front-camera video and saves it to the gallery. setUp registers one front camera and a
 * high-quality camcorder profile with Robolectric, so the screen can open a camera and prepare a
 * recorder. Video and audio are generated by ffmpeg and espeak-ng through run; speech,
 * heardASpokenWord and run are public because MediaToolsTest uses them too.
 */
package com.dorralor.pinkelephant.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.assistant.activity.SpecialActivity;
import com.dorralor.pinkelephant.home.HomeIndex;
import com.dorralor.pinkelephant.home.activity.ActivityPromptShot;
import com.dorralor.pinkelephant.home.activity.PreviewVedioActivity;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.MyVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.User;

/** Film with the prompter — the shoot screen, its settings sheet, its frame picker and the preview. */
@RunWith(RobolectricTestRunner.class)
public class PromptShotTest {

    /**
     * The script that must appear on the shoot screen's overlay, whether it is passed as an extra
     * or loaded from the server.
     */
    private static final String SCRIPT = "大家好，今天用提词器拍一段口播";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 is registered as front-facing; recordThenStopOpensThePreviewOfThatFile relies
        // on this when it expects cid 1.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        // Profile for camera 0 at QUALITY_HIGH: MPEG-4 container, H.264 at 2,000,000 bit/s, 30
        // fps, 640x480, and AAC at 96,000 bit/s, 44,100 Hz, one channel.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
    }

    /** The shoot screen as the device shows it: created, then its preview surface made. */
    private static ActivityPromptShot openShot(Intent intent) {
        ActivityPromptShot shot = Robolectric.buildActivity(ActivityPromptShot.class, intent).setup().get();
        SurfaceView sv = shot.findViewById(R.id.svCamera);
        SurfaceHolder holder = sv.getHolder();
        // The fake holder does not announce a surface by itself, so each registered callback is
        // told by hand that the surface was created, as a device would do after setup.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return shot;
    }

    private static View inSheet(FragmentActivity activity, int id) {
        // Idles first so a sheet just opened by a click is attached, then takes the newest
        // fragment to be that sheet's DialogFragment.
        shadowOf(Looper.getMainLooper()).idle();
        List<androidx.fragment.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog().findViewById(id);
    }

    @Test
    public void homeRowAsksPermissionsThenOpensShootScreenWithPreviewAndThatScript() {
        User user = TestServer.login(app);
        Map<String, Object> text = new LinkedHashMap<>();
        // A fresh id per run so this text does not clash with others already in the list.
        text.put("id", "shot" + System.nanoTime());
        text.put("userId", user.id);
        text.put("title", "口播");
        text.put("content", SCRIPT);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> all = (List<Map<String, Object>>) TestServer.start().data().get("myTexts");
        synchronized (all) {
            all.add(text);
        }
        // HomeIndex is hosted in a plain FragmentActivity whose frame gets a generated id, so the
        // fragment can be added with commitNow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), HomeIndex.newInstance("首页")).commitNow();
        RecyclerView rc = host.findViewById(R.id.rcCommon);
        // The list fills from the server, so the test waits until the adapter holds two rows
        // before touching row 1.
        TestServer.await(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no child views until it is measured and laid out, so it is given
        // a fixed 480-pixel width and an unbounded height; without this,
        // findViewHolderForAdapterPosition finds no holder.
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rc.layout(0, 0, 480, rc.getMeasuredHeight());
        rc.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPromptShot).performClick();

        // asked for the permissions; granting them opens the shoot screen
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertNotNull(asked);
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        shadowOf(app).grantPermissions(perms);
        // After granting, the result is delivered by hand with all four permissions granted, as a
        // device would deliver it once the user allows them.
        host.onRequestPermissionsResult(asked.requestCode, perms, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityPromptShot.class.getName(), started.getComponent().getClassName());

        ActivityPromptShot shot = openShot(started);
        Camera camera = ReflectionHelpers.getField(shot, "camera");
        // The camera field is read by reflection to check that the preview runs on the screen's
        // own surface holder.
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(((SurfaceView) shot.findViewById(R.id.svCamera)).getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(SCRIPT, ((TextView) shot.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void textPackageRowHandsItsScriptToTheShootScreen() {
        Map<String, Object> goods = ((List<Map<String, Object>>) TestServer.start().data().get("textGoods")).get(0);
        // The second text of the first package is the one at row 1 below, and its content must
        // travel to the shoot screen as the content extra.
        Object script = ((List<Map<String, Object>>) goods.get("texts")).get(1).get("content");
        // Only the camera permission is granted here, yet the tap must start the shoot screen at
        // once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, new Intent(app, SpecialActivity.class)
                .putExtra("id", (String) goods.get("id")).putExtra("url", "")).setup().get();
        RecyclerView rc = special.findViewById(R.id.rcCommon);
        TestServer.await(() -> rc.getAdapter() != null && rc.getAdapter().getItemCount() == 2);
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rc.layout(0, 0, 480, rc.getMeasuredHeight());
        rc.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPromptShot).performClick();
        Intent started = shadowOf(special).getNextStartedActivity();
        assertEquals(ActivityPromptShot.class.getName(), started.getComponent().getClassName());
        assertEquals(script, started.getStringExtra("content"));
    }

    @Test
    public void recordThenStopOpensThePreviewOfThatFile() {
        ActivityPromptShot shot = openShot(new Intent(app, ActivityPromptShot.class).putExtra("content", SCRIPT));
        shot.findViewById(R.id.tvRecord).performClick();
        MediaRecorder recorder = ReflectionHelpers.getField(shot, "mediaRecorder");
        ShadowMediaRecorder rec = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        // The recorder's output path is kept to compare with the path handed to the preview.
        String path = rec.getOutputPath();
        assertEquals("停止", ((TextView) shot.findViewById(R.id.tvRecord)).getText().toString());

        // A second tap on the same button stops recording and opens the preview.
        shot.findViewById(R.id.tvRecord).performClick();
        Intent preview = shadowOf(shot).getNextStartedActivity();
        assertEquals(PreviewVedioActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra("path"));
        assertEquals(1, preview.getIntExtra("cid", 0)); // front camera: mirror it
    }

    @Test
    public void sheetChangeReachesTheOverlayAndIsKept() {
        ActivityPromptShot shot = openShot(new Intent(app, ActivityPromptShot.class).putExtra("content", SCRIPT));
        shot.findViewById(R.id.tvSet).performClick();
        // Opens the text-colour part of the sheet; its colour list has no rows until it is
        // measured and laid out.
        inSheet(shot, R.id.lltextColor).performClick();
        RecyclerView colors = (RecyclerView) inSheet(shot, R.id.rcColor);
        colors.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 480, 100);
        colors.findViewHolderForAdapterPosition(0).itemView.performClick(); // ff0000
        ((SeekBar) inSheet(shot, R.id.sbTextSize)).setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();

        TextView tvText = shot.findViewById(R.id.tvText);
        assertEquals(0xFFFF0000, tvText.getCurrentTextColor());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, shot.getResources().getDisplayMetrics()),
                tvText.getTextSize(), 0.01);
        assertEquals(0xFFFF0000, SPUtils.getSharedIntData(app, "VideoTextColor"));
        assertEquals(40f, SPUtils.getSharedFloatData(app, "VideoTextSize"), 0.01);

        // A new shoot screen reads the stored colour back, so the choice outlives the screen that
        // made it.
        ActivityPromptShot again = openShot(new Intent(app, ActivityPromptShot.class).putExtra("content", SCRIPT));
        assertEquals(0xFFFF0000, ((TextView) again.findViewById(R.id.tvText)).getCurrentTextColor());
    }

    @Test
    public void framePickerGivesThePreviewTheChosenFrame() {
        ActivityPromptShot shot = openShot(new Intent(app, ActivityPromptShot.class).putExtra("content", SCRIPT));
        shot.findViewById(R.id.tvSize).performClick();
        // Choosing tvRate3 makes the surface full width and four thirds as tall, so a
        // 480-pixel-wide screen gives 640.
        inSheet(shot, R.id.tvRate3).performClick();
        SurfaceView sv = shot.findViewById(R.id.svCamera);
        int width = shot.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, sv.getLayoutParams().width);
        assertEquals(width * 4 / 3, sv.getLayoutParams().height);
        // The chosen option's text turns white in the sheet.
        assertEquals(shot.getResources().getColor(R.color.white),
                ((TextView) inSheet(shot, R.id.tvRate3)).getCurrentTextColor());
    }

    @Test
    public void previewOfFrontCameraVideoMirrorsItAndSavesToTheGallery() throws Exception {
        // left quarter white, rest black
        File src = new File(app.getExternalFilesDir(null), "take.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=black:s=64x48:d=1",
                "-vf", "drawbox=x=0:y=0:w=16:h=48:color=white:t=fill", "-pix_fmt", "yuv420p", src.getPath());
        PreviewVedioActivity preview = Robolectric.buildActivity(PreviewVedioActivity.class,
                new Intent(app, PreviewVedioActivity.class).putExtra("path", src.getPath()).putExtra("cid", 1)).setup().get();
        MyVideoPlayer player = preview.findViewById(R.id.mp_video);
        // The player gets a data source named out.mp4 only once the processed copy exists, so the
        // wait is on that name.
        TestServer.await(() -> player.jzDataSource != null
                && player.jzDataSource.getCurrentUrl().toString().endsWith("out.mp4"));
        File out = new File(player.jzDataSource.getCurrentUrl().toString());

        // Decodes the first frame as 8-bit gray bytes on stdout, one byte per pixel in row order,
        // so 64 * 48 = 3072 bytes.
        byte[] gray = run("ffmpeg", "-loglevel", "error", "-i", out.getPath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "gray", "-");
        assertEquals(64 * 48, gray.length);
        // Row 24 is the middle row; in the source, column 4 was white and column 60 black, so a
        // mirror makes 4 dark and 60 bright.
        int row = 24 * 64;
        assertTrue("left now dark", (gray[row + 4] & 0xff) < 60);
        assertTrue("right now bright", (gray[row + 60] & 0xff) > 200);

        preview.findViewById(R.id.tvSave).performClick();
        // Saving copies the file into DCIM/Camera in public external storage; a length equal to
        // out shows that the mirrored file is the one saved.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, saved.length);
        assertEquals(out.length(), saved[0].length());
        // The saved copy must also have been passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        assertEquals("已保存到系统图库", ShadowToast.getTextOfLatestToast());
    }

    /** A short English sentence spoken by Debian's espeak-ng, as a WAV file. */
    public static File speech() throws Exception {
        // Each call makes a new temporary file.
        File wav = File.createTempFile("speech", ".wav");
        // -w writes the speech into the WAV file instead of playing it.
        run("espeak-ng", "-v", "en", "-w", wav.getPath(), "three four five six seven");
        return wav;
    }

    /** Whether a word of that sentence was recognised (recognition is approximate). */
    public static boolean heardASpokenWord(CharSequence text) {
        // (?s) lets .* cross newlines and \b keeps matches to whole words, so "fourteen" would not
        // count as "four".
        return text.toString().matches("(?s).*\\b(three|four|five|six|seven)\\b.*");
    }

    public static byte[] run(String... cmd) throws Exception {
        // Standard error goes to the test's own; standard output is read to the end before
        // waitFor, so a full pipe cannot stall the process.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(bytes);
        }
        // A nonzero exit status fails the calling test.
        assertEquals(0, p.waitFor());
        return bytes.toByteArray();
    }

    @Test
    public void previewLeftWhileTranscodingPlaysNothing() throws Exception {
        File src = new File(app.getExternalFilesDir(null), "left.mp4");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=s=320x240:d=3", "-pix_fmt", "yuv420p", src.getPath());
        ActivityController<PreviewVedioActivity> controller = Robolectric.buildActivity(PreviewVedioActivity.class,
                new Intent(app, PreviewVedioActivity.class).putExtra("path", src.getPath()).putExtra("cid", 1)).setup();
        PreviewVedioActivity preview = controller.get();
        MyVideoPlayer player = preview.findViewById(R.id.mp_video);
        // The transcoding dialog is read by reflection before the screen is torn down.
        Dialog transcoding = ReflectionHelpers.getField(preview, "dialog");
        // The screen is paused, stopped and destroyed while transcoding is still running.
        controller.pause().stop().destroy();
        TestServer.await(() -> !transcoding.isShowing()); // transcoding has ended
        // The short sleep and the idle let any result posted by the transcoder reach the main
        // thread before checking that the player got no data source.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player.jzDataSource);
    }
}

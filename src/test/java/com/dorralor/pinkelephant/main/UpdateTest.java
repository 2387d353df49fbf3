/*
 * Checks MainActivity's start-up update flow against the update record in the test server's data.
 * A higher full version shows the update dialog, downloads the APK under a progress dialog and
 * starts an install intent. A higher hot version downloads a patch and hands it to Tinker's patch
 * service, while equal versions do nothing and a failed download still closes the progress dialog.
 * Each test writes version, hotVersion or url into the same shared map, so setUp copies it and
 * tearDown puts the copied values back.
 */
package com.dorralor.pinkelephant.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.dorralor.pinkelephant.widget.LoadingDialog;
import com.dorralor.pinkelephant.widget.UpdataDialog;
import com.lzy.okgo.OkGo;
import com.tencent.tinker.lib.service.TinkerPatchService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** Update check at start, full-APK update, hot patch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private BackendServer server;
    private Map<String, Object> update;
    private final Map<String, Object> saved = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() {
        server = TestServer.start();
        update = (Map<String, Object>) server.data().get("update");
        saved.putAll(update);
        SPUtils.setSharedBooleanData(app, "isFirst", true);
    }

    @After
    public void tearDown() {
        update.putAll(saved);
    }

    private MainActivity startMain(String version, String hotVersion) {
        // Written before the activity is built, because the update check runs during its start; in
        // these tests "1" for both values means nothing newer.
        update.put("version", version);
        update.put("hotVersion", hotVersion);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static byte[] standIn(String name) throws Exception {
        // Reads the file the server hands out, relative to the working directory, so it can be
        // compared byte for byte with what the app saved.
        return Files.readAllBytes(new File("stubs/backend/files", name).toPath());
    }

    @Test
    public void higherVersionDownloadsAndInstalls() throws Exception {
        MainActivity main = startMain("2", "1");
        // The update dialog appears only after the server's answer arrives, so the test polls for
        // it.
        TestServer.await(() -> updataDialog() != null);
        Dialog dialog = updataDialog();
        assertTrue(dialog.isShowing());
        assertEquals("V 1.0.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        assertFalse(dialog.findViewById(R.id.btn_ignore).isShown());

        dialog.findViewById(R.id.btn_update).performClick();
        // Tapping update shows a download progress dialog, which is then the latest dialog shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TextView percent = progress.findViewById(R.id.tv_download_percent);
        // The progress dialog closes when the download ends, and its percent text must then read
        // 100%.
        TestServer.await(() -> !progress.isShowing());
        assertEquals("100%", percent.getText().toString());

        // The APK is saved in the external files directory as the package name plus _2.apk, where
        // 2 is the version written to the update map.
        File apk = new File(main.getExternalFilesDir(null), main.getPackageName() + "_2.apk");
        assertArrayEquals(standIn("app-release.apk"), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI from the app's FileProvider authority that
        // points at the saved APK.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.dorralor.pinkelephant.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + apk.getName()));

        // the next update finds that APK saved and installs it at once, without a download
        int shown = ShadowDialog.getShownDialogs().size();
        MainActivity again = startMain("2", "1");
        // Only dialogs shown after the count taken above are searched, so the first run's update
        // dialog is not picked up again.
        TestServer.await(() -> ShadowDialog.getShownDialogs().stream().skip(shown).anyMatch(d -> d instanceof UpdataDialog));
        ShadowDialog.getShownDialogs().stream().skip(shown).filter(d -> d instanceof UpdataDialog).findFirst().get()
                .findViewById(R.id.btn_update).performClick();
        Intent reinstall = shadowOf(again).getNextStartedActivity();
        // The same URI as the first install shows that the saved APK was installed again, with no
        // progress dialog waited for.
        assertEquals(install.getData(), reinstall.getData());
    }

    @Test
    public void higherPatchReachesTinker() throws Exception {
        ShadowLog.clear();
        MainActivity main = startMain("1", "2");
        // The patch is saved under pink/ in the external files directory.
        File patch = new File(main.getExternalFilesDir(null), "pink/patch_signed_7zip.apk");
        // Polls the services the app has started until the Tinker patch service appears; the
        // downloaded bytes are compared only after that.
        TestServer.await(() -> findPatchService() != null);
        assertArrayEquals(standIn("patch_signed_7zip.apk"), Files.readAllBytes(patch.toPath()));
        assertEquals(patch.getAbsolutePath(), TinkerPatchService.getPatchPathExtra(findPatchService()));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("Tinker.") && l.msg.contains("run patch service")));
        // The hot version is stored as the string 2 under the lower-case key hotversion.
        assertEquals("2", SPUtils.getSharedStringData(main, "hotversion"));
        assertNull(updataDialog());

        // the next start finds that hot version stored and downloads nothing
        assertTrue(patch.delete());
        int shown = ShadowDialog.getShownDialogs().size();
        startMain("1", "2");
        Dialog check = ShadowDialog.getShownDialogs().stream().skip(shown).filter(d -> d instanceof LoadingDialog).findFirst().get();
        // Waiting for the loading dialog to close and for OkGo to have no running calls ensures
        // that a patch download, had one started, would have finished before the check.
        TestServer.await(() -> !check.isShowing() && OkGo.getClient().dispatcher().runningCallsCount() == 0);
        assertFalse(patch.exists());
    }

    @Test
    public void failedDownloadClosesTheProgressDialog() {
        // Points the update at a file the server does not have, so the download fails.
        update.put("url", server.baseUrl() + "/files/missing.apk");
        startMain("3", "1");
        TestServer.await(() -> updataDialog() != null);
        updataDialog().findViewById(R.id.btn_update).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestServer.await(() -> !progress.isShowing());
    }

    private static Dialog updataDialog() {
        // Returns the first UpdataDialog shown during this test, or null; the shown list keeps
        // dialogs even after they close.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdataDialog).findFirst().orElse(null);
    }

    private Intent findPatchService() {
        // Searches every service the application has started for the Tinker patch service and
        // returns null if there is none.
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(TinkerPatchService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void noNewerVersionDoesNothing() throws Exception {
        MainActivity main = startMain("1", "1");
        // the check's loading dialog is the first one shown; it closes when the answer has arrived
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof LoadingDialog);
        TestServer.await(() -> !loading.isShowing());
        assertNull(updataDialog());
        assertNull(findPatchService());
        assertFalse(new File(main.getExternalFilesDir(null), "pink/patch_signed_7zip.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}

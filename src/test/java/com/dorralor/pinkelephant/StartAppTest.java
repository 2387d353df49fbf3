/*
 * Drives the launch path under Robolectric with native graphics. It resolves the launcher activity
 * through the package manager, accepts the first-run consent dialog, and checks that the main
 * activity starts between 1.9 and 2.1 s later. It then taps each bottom tab. After each step, save
 * renders the activity's decor view, plus the dialog's if one is given, into a bitmap and writes a
 * PNG. TestServer is started before launch, and the main looper is advanced by hand, so delayed
 * posts run only when idleFor reaches them.
 */
package com.dorralor.pinkelephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorralor.pinkelephant.main.MainActivity;
import com.dorralor.pinkelephant.utils.SPUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: launches the app as Android's launcher would, against the backend stand-in on 127.0.0.1,
 * and saves a PNG of each screen it shows into target/screens/ (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    /**
     * The screens.dir system property overrides the output folder.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void launcherStartsFlashThenMainWithFourTabs() throws Exception {
        TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first activity the manifest registers for MAIN with the LAUNCHER category, so
        // the test follows the manifest rather than a hard-coded class.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(context, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its first-run
        // dialog is already shown.
        Activity flash = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent shows on first run", consent);
        save("1-consent", flash, consent);
        consent.findViewById(R.id.tvAgree).performClick();
        assertTrue(SPUtils.getSharedBooleanData(flash, "isFirst"));
        // Idling 1.9 s and then 0.2 s brackets the delay: nothing may start before 1.9 s, and the
        // main activity must have started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull("the main screen opens after 2 s", shadowOf(flash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(flash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(flash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestServer.await(() -> true);
        // Home must be both the first pager page and the selected bottom tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vpContent)).getCurrentItem());
        assertEquals(R.id.navigation_home, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        save("2-home", main, null);
        int[] tabs = {R.id.navigation_classify, R.id.navigation_cart, R.id.navigation_my};
        String[] names = {"3-dynamic", "4-assistant", "5-my"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A tab either changes the page inside main, which is then saved from main, or starts
            // an activity. A started activity is built, idled, and saved under the tab name plus
            // its class name.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started == null) {
                save(names[i], main, null);
            } else {
                Activity shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                save(names[i] + "-" + shown.getClass().getSimpleName(), shown, null);
            }
        }
    }

    private void save(String name, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to at least 320×480 when the decor has not been laid out, so createBitmap
        // gets a non-zero size.
        int w = Math.max(root.getWidth(), 320), h = Math.max(root.getHeight(), 480);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog over the activity: a 300 px wide dialog on a 320 px canvas is
            // shifted 10 px.
            canvas.translate((w - d.getWidth()) / 2f, (h - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

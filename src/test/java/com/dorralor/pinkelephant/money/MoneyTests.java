/*
 * Static helpers for the money tests: fetching the user info through the app's own HTTP client,
 * starting activities through Robolectric, reading and typing into views by id, and waiting for a
 * started activity or a toast. Each wait is a condition handed to TestServer.await, so a helper
 * returns only once that condition has held.
 */
package com.dorralor.pinkelephant.money;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorralor.pinkelephant.TestServer;
import com.dorralor.pinkelephant.http.HttpRequest;
import com.dorralor.pinkelephant.http.HttpStringCallBack;
import com.dorralor.pinkelephant.my.model.UserInfoModel;
import com.dorralor.pinkelephant.utils.JsonUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the money tests. */
final class MoneyTests {
    private MoneyTests() {
    }

    /** The user info the "my" tab gets from refreshUserMessage and hands to these screens. */
    static UserInfoModel userInfo(Context context) {
        // A one-element array lets the anonymous callback store the answer that this method reads
        // after the wait.
        String[] body = new String[1];
        new HttpRequest(context).doGet("/jeecg-boot/api/user/refreshUserMessage", null, new HttpStringCallBack() {
            @Override
            public void onSuccess(Object obj) {
                body[0] = obj.toString();
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure also leaves non-null text, so the wait below ends, and that text is
                // passed to JsonUtils in place of a body.
                body[0] = "failure " + code + " " + msg;
            }
        });
        TestServer.await(() -> body[0] != null);
        return JsonUtils.fromJson(body[0], UserInfoModel.class);
    }

    static <T extends Activity> T start(Intent intent, Class<T> cls) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the caller reads them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next activity the screen starts and checks its class. */
    static Intent started(Activity a, Class<?> cls) {
        Intent[] i = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so a second call waits
        // for a further start.
        TestServer.await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static void awaitToast(String expected) {
        // Only the latest toast is compared, so if an earlier toast with the same text is still
        // the latest, the wait ends at once.
        TestServer.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}

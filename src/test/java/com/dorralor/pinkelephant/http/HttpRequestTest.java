/*
 * Drives HttpRequest against the local test server under Robolectric. It checks two things: an
 * unknown path reaches the callback's failure side with the HTTP code at the end of the message,
 * and a GET with JSON parameters comes back as a body whose code field is 200. Each test polls
 * TestServer.await until one of the two callback fields is set.
 */
package com.dorralor.pinkelephant.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import com.dorralor.pinkelephant.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What only the HTTP layer shows; the request forms are taken by the job tests. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before each test, because both requests depend on the test server answering.
        TestServer.start();
    }

    /** Collects one string answer; checks it arrives on the main thread. */
    private static class Answer implements HttpStringCallBack {
        /**
         * Set only by onSuccess, from the answer's toString, and null until then; the wait
         * conditions rely on that null.
         */
        String body;
        String failure;

        @Override
        public void onSuccess(Object obj) {
            // Both callbacks assert that they run on the main looper, so the answer must be
            // delivered there.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            body = obj.toString();
        }

        @Override
        public void onFailure(int code, String msg) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            failure = msg;
        }
    }

    @Test
    public void unknownPathIsAFailureWithTheHttpCode() {
        Answer none = new Answer();
        new HttpRequest(app).doPost("/jeecg-boot/api/nothing", "", none);
        TestServer.await(() -> none.body != null || none.failure != null);
        assertEquals("网络异常404", none.failure);
    }

    @Test
    public void getWithJsonParametersIsSent() throws Exception {
        Answer answer = new Answer();
        new HttpRequest(app).doGet("/jeecg-boot/api/text/getShowPage", null, new JSONObject().put("type", 1), answer);
        TestServer.await(() -> answer.body != null || answer.failure != null);
        assertNull(answer.failure);
        assertEquals(200, new JSONObject(answer.body).getInt("code"));
    }
}

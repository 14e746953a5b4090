/*
 * Starts the broker server, fixes ANDROID_ID, and drives FraudAlertSDK through its call order.
 * sendData before initializeWith must fail, initialization reads FraudAlertSDK_Setting.json, and
 * then two overlapping sendData runs and a loginFailed event must each post once. Each call gets a
 * Result listener whose latch lets the test block until a callback arrives. The posts are checked
 * by parsing the JSON bodies recorded in BrokerState.fraudAlerts.
 */
package jp.lorsabex.fraud.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import broker.BrokerServer;
import broker.BrokerState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FraudAlertSDKTest {

    /** Counts the calls a listener gets and keeps the error, if any. */
    private static class Result implements SDKListener {
        /**
         * A latch of one releases await on the first callback of either kind.
         */
        final CountDownLatch called = new CountDownLatch(1);
        /**
         * Counts every callback, so a listener that is called twice is caught at the end.
         */
        final AtomicInteger calls = new AtomicInteger();
        /**
         * volatile because the callback may run on a different thread from the one that reads it
         * after await.
         */
        volatile FraudAlertSDKError error;

        @Override
        public void onSuccess() {
            calls.incrementAndGet();
            called.countDown();
        }

        @Override
        public void onError(FraudAlertSDKError error) {
            this.error = error;
            calls.incrementAndGet();
            called.countDown();
        }

        Result await() throws InterruptedException {
            // Fails after 15 seconds instead of hanging when no callback comes.
            assertTrue(called.await(15, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void sendDataCollectsFromTheEnabledFunctionsAndPostsToTheStandIn() throws Exception {
        BrokerState broker = BrokerServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID lets the posted AndroidId be compared exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");

        // Before initializeWith, sendData must report an error to the listener.
        assertNotNull("refused before initialization", sendData().await().error);
        Result init = new Result();
        FraudAlertSDK.initializeWith(app, "FraudAlertSDK_Setting.json", init);
        assertNull(init.await().error);

        // Two runs at once: the second waits for the first, and its data is complete too.
        int before = broker.fraudAlerts.size();
        Result first = sendData(), second = sendData();
        assertNull(first.await().error);
        assertNull(second.await().error);
        List<BrokerState.FraudAlert> posts = broker.fraudAlerts.subList(before, broker.fraudAlerts.size());
        // Exactly two posts: neither run is dropped or repeated.
        assertEquals(2, posts.size());
        for (BrokerState.FraudAlert post : posts) {
            assertEquals("/fraud-alert/data", post.path());
            JSONObject env = new JSONObject(post.body()).getJSONObject("userEnv");
            assertEquals("android-id-1", env.getString("AndroidId")); // Identifiers
            assertEquals(0, env.getJSONArray("Camera").length());      // Camera: none on this device
            assertTrue(env.isNull("IMEI"));                            // Phone is off in the settings
        }

        Result login = new Result();
        FraudAlertSDK.loginFailed("U0001", true, true, "accountlock", login);
        assertNull(login.await().error);
        // The login event is the latest post, so it is read from the end of the list.
        JSONObject event = new JSONObject(broker.fraudAlerts.get(broker.fraudAlerts.size() - 1).body());
        assertEquals("U0001", event.getString("loginId"));
        assertEquals("failed", event.getString("result"));
        assertEquals("accountlock", event.getString("reason"));
        // Checked last, so a late second callback from either data run has had time to show.
        assertEquals(1, first.calls.get());
        assertEquals(1, second.calls.get());
    }

    private static Result sendData() {
        Result result = new Result();
        FraudAlertSDK.sendData(true, result);
        return result;
    }
}

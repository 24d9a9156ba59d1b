/*
 * Robolectric tests of SDK start-up and activity lifecycle against the local test server over a
 * simulated wifi link. The first test checks that a banner loaded before Ads.init sends nothing,
 * then makes exactly one request once init has read the advertising id. The second checks that
 * stopping the only activity broadcasts an interrupt for a loaded, unshown interstitial, and that
 * the banner can then load again.
 */
package com.cyratro.sdk.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyratro.sdk.TestSupport;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.core.broadcast.BroadcastIds;
import com.cyratro.sdk.core.broadcast.LocalBroadcaster;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

// The start test runs first: the advertising id is still unread then.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records the banner listener callbacks by name, in the order they arrive.
     */
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        // The server and wifi are set up before every test, since both tests issue ad requests.
        TestSupport.startServer();
        TestSupport.connectWifi(app);
    }

    @Test
    public void initReadsTheAdIdThenLoadsTheBannersRegisteredBeforeIt() throws Exception {
        InterstitialBanner banner = new InterstitialBanner(app);
        banner.setListener(events);
        banner.load();
        // Before Ads.init no request reaches the server; the load stays queued.
        assertTrue(TestSupport.requests().isEmpty());

        Ads.init(app, "app-42");
        TestSupport.await(() -> events.list.contains("onLoaded"));

        List<String> requests = TestSupport.requests();
        // Exactly one request goes out: the queued load, sent once init completes.
        assertEquals(1, requests.size());
        // The request body is JSON, and its "info" value is itself a JSON string, parsed again
        // below.
        JSONObject request = new JSONObject(requests.get(0));
        assertEquals("APPOPEN", request.getString("spot"));
        assertEquals("app-42", request.getString("s"));
        JSONObject info = new JSONObject(request.getString("info"));
        JSONObject device = info.getJSONObject("device");
        assertEquals("android", device.getString("platform"));
        // The advertising id must be filled in, and no separate device id may be sent.
        assertFalse(device.getString("adId").isEmpty());
        assertFalse(device.has("deviceId"));
        assertTrue(info.getJSONObject("install").has("installMillis"));
        assertTrue(info.getJSONObject("regional").has("locale"));
    }

    @Test
    public void stoppingTheLastActivityInterruptsAnInterstitialNotShown() {
        // This test uses the helper init rather than Ads.init, so the ordering note above matters
        // only for the first test.
        TestSupport.initAds(app);
        List<String> heard = new ArrayList<>();
        // Collects the "event" extra of each local broadcast on the SDK's event action.
        LocalBroadcaster.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("event"));
            }
        }, new IntentFilter(BroadcastIds.getEventAction()));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        InterstitialBanner banner = new InterstitialBanner(app);
        banner.setListener(events);
        banner.load();
        TestSupport.await(() -> events.list.contains("onLoaded"));

        // Pausing and stopping the only activity must produce exactly one event,
        // OnPresenterInterrupt.
        controller.pause().stop();
        TestSupport.await(() -> !heard.isEmpty());
        assertEquals(List.of("OnPresenterInterrupt"), heard);

        // Destroyed, the banner may load again; a LOADED one would ignore this call.
        banner.load();
        // The second load must succeed, which gives a second onLoaded.
        TestSupport.await(() -> events.list.size() == 2);
        assertEquals(List.of("onLoaded", "onLoaded"), events.list);
    }
}

/*
 * Tests InterstitialBanner against the local ad server: load, show, the web pages inside its
 * layout, and the AdActivity that the banner starts. shownInActivity reaches the banner's private
 * presenter layout by reflection. It then finishes the pages and builds AdActivity from the
 * recorded intent, so tests can tap the overlay or close view, or press back. Other tests cover an
 * empty banner list, no network, and the configVersion carried from one response into the next
 * request.
 */
package com.cyratro.sdk.banner;

import static com.cyratro.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.cyratro.sdk.AdActivity;
import com.cyratro.sdk.core.config.PreferenceStore;
import com.cyratro.sdk.network.ImpressionCounter;
import com.cyratro.sdk.web.BorderView;
import com.cyratro.sdk.web.CloseWebView;
import com.cyratro.sdk.web.OverlayWebView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBannerTest {
    /**
     * The application context is used throughout, so intents the banner starts are read from the
     * application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private InterstitialBanner banner;
    private ViewGroup layout;
    /**
     * The server base URL is kept so the click test can build the expected tracking URL.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = startServer();
        connectWifi(app);
        initAds(app);
        addHandler(app, "com.example.browser", "http");
        banner = new InterstitialBanner(app);
        banner.setListener(events);
    }

    private void load() {
        banner.load();
        // Waits for whichever event comes first, so the same helper serves the onLoaded and onNoAd
        // cases.
        await(() -> !events.list.isEmpty());
    }

    /** load, show, the pages' loads, then AdActivity run from the intent the banner started. */
    private ActivityController<AdActivity> shownInActivity() throws Exception {
        load();
        banner.show();
        // The presenter and its layout are private fields, so they are reached by reflection
        // before any activity exists.
        layout = (ViewGroup) field(field(banner, "presenter"), "layout");
        loadPages(layout);
        await(() -> events.list.contains("onShown"));
        // The banner starts AdActivity through an intent; that intent is replayed into a
        // Robolectric controller to run the activity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, started).setup();
        // The activity's content must hold the very layout the presenter built, not a copy.
        assertSame(layout, ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        return controller;
    }

    @Test
    public void showsWithTheDecoratorPagesTracksAndOpensTheClickUrlOnATap() throws Exception {
        int hits = hits().size();
        int count = ImpressionCounter.getCount(app);
        AdActivity activity = shownInActivity().get();

        assertTrue(page(layout, BorderView.class).contains("border:2px solid #888"));
        assertTrue(page(layout, CloseWebView.class).contains("<button>X</button>"));
        assertTrue(page(layout, OverlayWebView.class).contains("Interstitial ad"));
        awaitHit(hits, "/track?ad=inter&ev=pixel");
        assertEquals(count + 1, ImpressionCounter.getCount(app));

        tap(child(layout, OverlayWebView.class));
        await(() -> events.list.contains("onClick"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "track?ad=inter&ev=click", view.getDataString());
        // A click both opens the click URL and finishes AdActivity, and onClose is not expected,
        // so the events stop at onClick.
        assertTrue(activity.isFinishing());
        assertEquals(List.of("onLoaded", "onShown", "onClick"), events.list);
    }

    @Test
    public void tapOnTheCloseViewReportsTheCloseUrlsAndCloses() throws Exception {
        AdActivity activity = shownInActivity().get();
        int hits = hits().size();
        tap(child(layout, CloseWebView.class));
        await(() -> events.list.contains("onClose"));
        assertTrue(activity.isFinishing());
        awaitHit(hits, "/track?ad=inter&ev=close");
    }

    @Test
    public void backReportsTheCloseUrlsAndCloses() throws Exception {
        ActivityController<AdActivity> controller = shownInActivity();
        int hits = hits().size();
        // After back the activity is finishing. onClose is awaited only after pause, stop and
        // destroy have been run, so the test does not count on the close event arriving before the
        // lifecycle ends.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        await(() -> events.list.contains("onClose"));
        awaitHit(hits, "/track?ad=inter&ev=close");
    }

    @Test
    public void responseWithoutBannersGivesOnNoAd() throws Exception {
        // The empty server answers every request with an empty banners array; the shared server
        // URL is restored after the load.
        withAdServerWithoutBanners(this::load);
        assertEquals(List.of("onNoAd"), events.list);
    }

    @Test
    public void noNetworkGivesAnError() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        banner.load();
        // No await is needed, because the missing network is reported at once during load with
        // this exact message.
        assertEquals(List.of("onError:Network is not available"), events.list);
    }

    @Test
    public void configVersionOfAResponseIsSentByTheNextRequest() throws Exception {
        load();
        // The server's response is expected to carry configVersion 3, and load stores it in
        // preferences as a long.
        assertEquals(3L, (long) PreferenceStore.getPreference(app, "configVersion", 0L));
        InterstitialBanner next = new InterstitialBanner(app);
        next.setListener(events);
        next.load();
        // The second banner shares the Events list, so a size of two means its load also produced
        // an event.
        await(() -> events.list.size() == 2);
        List<String> requests = requests();
        JSONObject request = new JSONObject(requests.get(requests.size() - 1));
        // The client field of the request is itself JSON text, and inside it the stored version
        // travels as the string "3".
        assertEquals("3", new JSONObject(request.getString("client")).getString("configVersion"));
    }
}

/*
 * Robolectric tests of ActivityBannerPresenter and MraidController. The presenter builds a
 * controller that loads the MRAID bridge script followed by the ad HTML into a WebView. JavaScript
 * calls on the bridge run their work later on the main looper, so each bridge call is followed by
 * idle() before its effect is checked. A private controller field is read by reflection, and the
 * bridge object is fetched from the shadow WebView.
 */
package com.cyratro.sdk.core.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.cyratro.sdk.TestSupport;
import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.banner.ActivityBannerPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MraidPresenterTest {
    private static final String AD = "<p>ad</p>";
    /**
     * Listener callbacks from bridgeRules, kept in arrival order.
     */
    private final List<String> calls = new ArrayList<>();

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.connectWifi(activity);
        return activity;
    }

    /**
     * html, url, a click tracker and appPackage are all filled in. Clearing appPackage is enough
     * to make the presenter finish without a controller. Opening a URL must hit both the "icon"
     * URL and the click tracker.
     */
    private static BannerData banner(String base) {
        BannerData data = new BannerData();
        data.html = AD;
        data.url = base + "track?ad=mraid&ev=icon";
        data.clickTrackers.add(base + "track?ad=mraid&ev=click");
        data.appPackage = "com.example.game";
        return data;
    }

    /**
     * Reads the private field by reflection; it stays null when the presenter gives up in its
     * constructor.
     */
    private static MraidController controllerOf(ActivityBannerPresenter presenter) throws Exception {
        Field field = ActivityBannerPresenter.class.getDeclaredField("mraidController");
        field.setAccessible(true);
        return (MraidController) field.get(presenter);
    }

    /**
     * The Bridge is the object registered as the WebView's JavaScript interface under BRIDGE_NAME.
     */
    private static MraidController.Bridge bridge(MraidController controller) {
        return (MraidController.Bridge) shadowOf(controller.webView).getJavascriptInterface(MraidController.BRIDGE_NAME);
    }

    /**
     * Runs every task queued on the main looper, which is where bridge calls deliver their work.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presenterShowsAdOpensUrlAndCloses() throws Exception {
        String base = TestSupport.startServer();
        Activity activity = activity();
        ActivityBannerPresenter presenter = new ActivityBannerPresenter(activity, banner(base));
        // The presenter sets a white window background.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());

        MraidController controller = controllerOf(presenter);
        String loaded = shadowOf(controller.webView).getLastLoadDataWithBaseURL().data;
        // The loaded data carries the mraid script and must end with the ad HTML.
        assertTrue(loaded.contains("window.mraid=") && loaded.endsWith(AD));
        // Robolectric's page-load callbacks only arm later loads; the page loaded in the constructor.
        controller.webView.getWebViewClient().onPageFinished(controller.webView, "about:blank");
        // Once the page has finished, the WebView sits directly in the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), controller.webView.getParent());

        // open must start an ACTION_VIEW intent for the URL. The tracker requests arrive
        // asynchronously, so the test waits for them.
        bridge(controller).open("https://example.com/offer");
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/offer", started.getDataString());
        TestSupport.await(() -> {
            try {
                return TestSupport.hits().containsAll(List.of("/track?ad=mraid&ev=icon", "/track?ad=mraid&ev=click"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // close finishes the activity. dispose then destroys the WebView and detaches it from its
        // parent.
        bridge(controller).close();
        idle();
        assertTrue(activity.isFinishing());
        presenter.dispose();
        assertTrue(shadowOf(controller.webView).wasDestroyCalled());
        assertNull(controller.webView.getParent());
    }

    @Test
    public void bannerMissingAFieldFinishesWithoutController() throws Exception {
        Activity activity = activity();
        BannerData data = banner("http://127.0.0.1/");
        // With appPackage missing the activity finishes at once and no controller is made. dispose
        // must still be callable in that state.
        data.appPackage = null;
        ActivityBannerPresenter presenter = new ActivityBannerPresenter(activity, data);
        assertTrue(activity.isFinishing());
        assertNull(controllerOf(presenter));
        presenter.dispose();
    }

    @Test
    public void bridgeRules() {
        // Built directly with sms and inlineVideo as its only supported features, and with
        // listeners that log every callback.
        MraidController controller = new MraidController(activity(), null, AD, new String[] {"sms", "inlineVideo"},
                new MraidListener() {
                    public void onLoaded(MraidController c) { calls.add("loaded"); }
                    public void onFailed() { calls.add("failed"); }
                    public void onClose() { calls.add("close"); }
                },
                new MraidEventListener() {
                    public void onOpenUrl(String url) { calls.add("open"); }
                    public void onCollapse() { calls.add("collapse"); }
                    public void onExpand() { calls.add("expand"); }
                    public void onResize() { calls.add("resize"); }
                    public void onPlayVideo() { calls.add("playVideo"); }
                    public void onUnload() { calls.add("unload"); }
                });

        // The bridge script comes first and talks to the interface the WebView carries.
        String loaded = shadowOf(controller.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(loaded.startsWith("<script>") && loaded.contains("window." + MraidController.BRIDGE_NAME));
        // The mraid object has to be defined before the ad markup runs.
        assertTrue(loaded.indexOf("window.mraid=") < loaded.indexOf(AD));

        MraidController.Bridge bridge = bridge(controller);
        bridge.expand();
        // expand has no effect until the main looper runs.
        assertTrue(calls.isEmpty());
        idle();
        // While expanded, close only collapses; a second close then closes the ad.
        bridge.close();
        idle();
        assertEquals(List.of("expand", "collapse"), calls);
        bridge.close();
        idle();
        assertEquals(List.of("expand", "collapse", "close"), calls);

        // supports is true only for the features passed at construction.
        assertTrue(bridge.supports("sms"));
        assertTrue(bridge.supports("inlineVideo"));
        assertFalse(bridge.supports("calendar"));
    }
}

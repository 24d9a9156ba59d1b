/*
 * Robolectric tests of OmeletProxy's entry points for interstitial, line banner and video ads,
 * each running against the local server with wifi connected and the SDK initialised. The
 * interstitial test locates the banner the proxy created through LocalBroadcaster's receiver map,
 * finishes its page loads, and expects it to show itself. The line banner test checks where the
 * banners sit in the content view. The video test checks that loading launches AdActivity with
 * VAST content.
 */
package com.cyratro.sdk.unityproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratro.sdk.AdActivity;
import com.cyratro.sdk.TestSupport;
import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.core.broadcast.LocalBroadcaster;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OmeletProxyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestSupport.Events events = new TestSupport.Events();
    /**
     * JUnit makes a new test instance per test method, so each test gets its own proxy and event
     * list.
     */
    private final OmeletProxy proxy = new OmeletProxy();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.connectWifi(app);
        TestSupport.initAds(app);
    }

    @Test
    public void interstitialShowsItselfOnLoadAndNoAdIsAnError() throws Exception {
        // The proxy keeps no reference to the banner, so the only way back to it is through the
        // registered receivers.
        proxy.requestOmeletAd(app, events);
        TestSupport.await(() -> events.list.contains("onLoaded"));
        assertEquals(Arrays.asList("onLoaded"), events.list);

        Object banner = null;
        for (Object r : ((Map<?, ?>) TestSupport.field(LocalBroadcaster.getInstance(app), "receivers")).keySet()) {
            // The receiver is a nested class of InterstitialBanner, and this$0 is the
            // compiler-generated field that points to its enclosing banner.
            if (r.getClass().getName().startsWith(InterstitialBanner.class.getName())) {
                banner = TestSupport.field(r, "this$0");
            }
        }
        // Finishing the page loads in the presenter's layout is what lets the interstitial report
        // onShown and start AdActivity.
        TestSupport.loadPages((ViewGroup) TestSupport.field(TestSupport.field(banner, "presenter"), "layout"));
        TestSupport.await(() -> events.list.size() == 2);
        assertEquals(Arrays.asList("onLoaded", "onShown"), events.list);
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        TestSupport.Events noAd = new TestSupport.Events();
        // With the server returning no banners, the request must end in exactly one
        // "onError:noAd".
        TestSupport.withAdServerWithoutBanners(() -> {
            proxy.requestOmeletAd(app, noAd);
            TestSupport.await(() -> !noAd.list.isEmpty());
        });
        assertEquals(Arrays.asList("onError:noAd"), noAd.list);
    }

    @Test
    public void lineBannerIsPlacedOnTheContentViewAndShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bottom banner is added first, so it is child 0 and the top one is child 1. Both are
        // centred horizontally.
        proxy.createLineBanner(activity, events, "bottom");
        proxy.createLineBanner(activity, new TestSupport.Events(), "top");
        TestSupport.await(() -> events.list.contains("onLoaded"));
        InlineBanner bottom = (InlineBanner) content.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bottom.getLayoutParams()).gravity);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) content.getChildAt(1).getLayoutParams()).gravity);

        // The InlineBanner's first child holds the pages that have to finish loading before
        // onShown.
        ViewGroup frame = (ViewGroup) bottom.getChildAt(0);
        TestSupport.loadPages(frame);
        TestSupport.await(() -> events.list.size() == 2);
        assertEquals(Arrays.asList("onLoaded", "onShown"), events.list);
    }

    @Test
    public void videoLoadsAndStartsAdActivityOnWifi() {
        // Over wifi, loading the video starts AdActivity at once, with the parsed VAST under the
        // "vast_content" extra.
        proxy.requestOmeletVideoAd(app, events);
        TestSupport.await(() -> events.list.contains("onLoaded"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("vast_content"));
    }
}

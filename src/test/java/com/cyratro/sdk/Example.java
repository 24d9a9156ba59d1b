/*
 * Runs an interstitial, an inline banner and a video banner through load, show and close, then the
 * Unity proxy and two mediation adapters, and finally prints the tracking hits. Each step blocks
 * on the events its Printer has recorded before going on, so the order of the awaits is the order
 * in which the SDK is expected to raise its events. Ads.init runs before any banner is made.
 */
package com.cyratro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.banner.VideoBanner;
import com.cyratro.sdk.core.config.Ads;
import com.cyratro.sdk.unityproxy.OmeletProxy;
import com.cyratro.sdk.unityproxy.adapters.InmobiAdapter;
import com.cyratro.sdk.unityproxy.adapters.StartAppAdapter;
import com.cyratro.sdk.web.CloseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * One short run of the SDK as an app uses it: `mvn -q test -Dtest=Example`. Robolectric is the
 * device; this class does the app's part, Unity's, and the renderer's and user's where Robolectric
 * has none (pages loaded, the player prepared, a tap on close).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** A listener that prints what it hears. */
    static final class Printer extends TestSupport.Events {
        /**
         * Prefixes each printed event, so output from several listeners can be told apart.
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        protected void add(String event) {
            // super.add records the event where the await conditions look for it; printing alone
            // would not end any wait.
            super.add(event);
            System.out.println(name + ": " + event);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("ad server stand-in: " + TestSupport.startServer());
        // A connected network is needed when a request is built, so that getNetworkType reports a
        // real type instead of -1.
        TestSupport.connectWifi(app);
        // setup() takes the activity through create, start and resume, so the banners get a live
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Ads.init(activity, "example-app");

        Printer interstitialEvents = new Printer("interstitial");
        InterstitialBanner interstitial = new InterstitialBanner(activity);
        interstitial.setListener(interstitialEvents);
        interstitial.load();
        // load() returns before the ad arrives; this blocks until onLoaded has been recorded.
        TestSupport.await(() -> interstitialEvents.list.contains("onLoaded"));
        interstitial.show();
        // The presenter's private layout is read by reflection, because its pages must be finished
        // by hand: Robolectric renders no page.
        ViewGroup page = (ViewGroup) TestSupport.field(TestSupport.field(interstitial, "presenter"), "layout");
        TestSupport.loadPages(page);
        TestSupport.await(() -> interstitialEvents.list.contains("onShown"));
        // show() started AdActivity by intent; getNextStartedActivity takes that intent so the
        // activity can be built, which Robolectric does not do by itself.
        Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Tapping the CloseWebView inside the page plays the user's close.
        TestSupport.tap(TestSupport.child(page, CloseWebView.class));
        TestSupport.await(() -> interstitialEvents.list.contains("onClose"));

        Printer inlineEvents = new Printer("inline");
        InlineBanner inline = new InlineBanner(activity);
        inline.setListener(inlineEvents);
        // The banner is attached to the activity's content view before load; after show() its
        // frame is read as the banner's first child.
        inline.attachTo(activity.findViewById(android.R.id.content));
        inline.load();
        TestSupport.await(() -> inlineEvents.list.contains("onLoaded"));
        inline.show();
        ViewGroup frame = (ViewGroup) inline.getChildAt(0);
        TestSupport.loadPages(frame);
        TestSupport.await(() -> inlineEvents.list.contains("onShown"));
        TestSupport.tap(TestSupport.child(frame, CloseWebView.class));
        TestSupport.await(() -> inlineEvents.list.contains("onClose"));

        Printer videoEvents = new Printer("video");
        VideoBanner video = new VideoBanner(activity);
        video.setListener(videoEvents);
        video.load();
        TestSupport.await(() -> videoEvents.list.contains("onLoaded"));
        video.show();
        Activity player = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The player's layout is the content view's first child, and the VideoView is the layout's
        // first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView videoView = (VideoView) layout.getChildAt(0);
        // The player never plays under Robolectric, so prepared and then completed are fired by
        // hand, with null for the MediaPlayer.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        ((ViewGroup) layout.getChildAt(4)).getChildAt(1).performClick();
        // The click just above is expected to raise onClose.
        TestSupport.await(() -> videoEvents.list.contains("onClose"));

        Printer unity = new Printer("unity interstitial");
        // The Printer is handed in as Unity's callback; only onLoaded is awaited.
        new OmeletProxy().requestOmeletAd(activity, unity);
        TestSupport.await(() -> unity.list.contains("onLoaded"));
        Printer inmobi = new Printer("inmobi");
        InmobiAdapter.init(activity, "example-account", true, "1");
        InmobiAdapter.requestInterstitial(activity, 1L, inmobi);
        Printer startApp = new Printer("startapp");
        StartAppAdapter.init(activity, "example-dev", true, 0L);
        StartAppAdapter.requestInterstitial(activity, startApp);
        // One await covers both adapters, so the order in which they close does not matter.
        TestSupport.await(() -> inmobi.list.contains("onClose") && startApp.list.contains("onClose"));

        // Tracking calls go out on RequestSender's worker thread after the events, so the count is
        // polled until at least 8 hits are in before printing.
        TestSupport.await(() -> hitCount() >= 8);
        System.out.println("tracking hits the ad server recorded:");
        for (String hit : TestSupport.hits()) {
            System.out.println("  " + hit);
        }
    }

    /**
     * Lets the await condition call hits() without handling exceptions; any failure ends the test
     * as an AssertionError carrying the cause.
     */
    private static int hitCount() {
        try {
            return TestSupport.hits().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

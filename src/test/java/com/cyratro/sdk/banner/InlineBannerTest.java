/*
 * Drives InlineBanner under Robolectric against the local ad server that TestSupport starts. Each
 * test builds an activity, attaches a banner to its content view, then loads it, shows it, and
 * finishes its web pages through loadPages. It then checks the listener events, the HTML given to
 * the border, close and overlay views, the server's recorded requests and hits, and the privacy
 * popup. setUp must connect Wi-Fi and wait in initAds before any test calls load.
 */
package com.cyratro.sdk.banner;

import static com.cyratro.sdk.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyratro.sdk.core.BannerSettings;
import com.cyratro.sdk.core.privacy.PrivacyInfoView;
import com.cyratro.sdk.network.ImpressionCounter;
import com.cyratro.sdk.web.BorderView;
import com.cyratro.sdk.web.CloseWebView;
import com.cyratro.sdk.web.OverlayWebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InlineBannerTest {
    /**
     * Each test instance gets its own list, so assertions on the full event sequence see only that
     * test's events.
     */
    private final Events events = new Events();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        connectWifi(activity);
        initAds(activity);
        // A browser that accepts http, https and market VIEW links lets the click test's
        // ACTION_VIEW intent resolve and be recorded as started.
        addHandler(activity, "com.example.browser", "http", "https", "market");
    }

    /**
     * Order matters here: show is called only after onLoaded, and the frame that show puts in the
     * banner exists only then, so loadPages must come after show for onShown to arrive.
     */
    private ViewGroup shown() {
        InlineBanner banner = new InlineBanner(activity);
        banner.setListener(events);
        banner.attachTo(content);
        banner.load();
        await(() -> events.list.contains("onLoaded"));
        banner.show();
        loadPages((ViewGroup) banner.getChildAt(0));
        await(() -> events.list.contains("onShown"));
        return (ViewGroup) banner.getChildAt(0);
    }

    @Test
    public void showsInItsFrameAndTracks() throws Exception {
        // The server lives for the whole JVM and keeps hits from earlier tests, so later checks
        // look only at hits after this baseline.
        int hits = hits().size();
        int count = ImpressionCounter.getCount(activity);
        ViewGroup frame = shown();

        assertEquals(List.of("onLoaded", "onShown"), events.list);
        assertTrue(page(frame, BorderView.class).contains("border:2px solid #888"));
        assertTrue(page(frame, OverlayWebView.class).contains("Inline ad"));
        List<String> requests = requests();
        // The last request the server received must be the one this banner just made, and its spot
        // is expected to be REFRESH.
        assertEquals("REFRESH", new JSONObject(requests.get(requests.size() - 1)).getString("spot"));
        awaitHit(hits, "/track?ad=inline&ev=pixel");
        // A single show must raise the stored impression count by exactly one.
        assertEquals(count + 1, ImpressionCounter.getCount(activity));
    }

    @Test
    public void tapOpensTheClickUrl() throws Exception {
        tap(child(shown(), OverlayWebView.class));
        await(() -> events.list.contains("onClick"));
        // The click must start an ACTION_VIEW for the server's click tracking URL, which the
        // browser handler added in setUp can take.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(startServer() + "track?ad=inline&ev=click", view.getDataString());
    }

    @Test
    public void closeViewReportsTheCloseUrlsAndEmptiesTheBanner() throws Exception {
        ViewGroup frame = shown();
        InlineBanner banner = (InlineBanner) frame.getParent();
        int hits = hits().size();
        tap(child(frame, CloseWebView.class));
        await(() -> events.list.contains("onClose"));
        // Closing removes the frame, so the banner is left with no children.
        assertEquals(0, banner.getChildCount());
        awaitHit(hits, "/track?ad=inline&ev=close");
    }

    @Test
    public void loadWithoutNetworkReportsNoAdAndLetsALaterLoadRun() {
        InlineBanner banner = new InlineBanner(activity);
        banner.setListener(events);
        // With no active network the first load reports onNoAd. The test then expects that failure
        // to leave the banner free to load again once Wi-Fi is back.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        banner.load();
        connectWifi(activity);
        banner.load();
        await(() -> events.list.contains("onLoaded"));
        assertEquals(List.of("onNoAd", "onLoaded"), events.list);
    }

    @Test
    public void bannerWithAttributesLoadsAndShowsByItself() {
        // A banner built from an attribute set is expected to load and show on its own once
        // attached, so no load or show call appears and onShown is the only event.
        InlineBanner banner = new InlineBanner(activity, Robolectric.buildAttributeSet().build());
        banner.setListener(events);
        banner.attachTo(content);
        await(() -> banner.getChildCount() > 0);
        loadPages((ViewGroup) banner.getChildAt(0));
        await(() -> !events.list.isEmpty());
        assertEquals(List.of("onShown"), events.list);
    }

    @Test
    public void infoIconLeadsToThePrivacyPopup() {
        PrivacyInfoView info = child(shown(), PrivacyInfoView.class);
        View icon = info.getChildAt(0);
        TextView text = find(info, TextView.class, "Manage your privacy settings");
        // The icon toggles the privacy text: the first tap shows it, the second hides it, and the
        // third shows it again so the text can be tapped.
        icon.performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        icon.performClick();
        assertEquals(View.GONE, text.getVisibility());
        icon.performClick();
        text.performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup overlay = (ViewGroup) popup.getContentView();
        String fullText = "Full text you can find here";
        String policy = Html.fromHtml(BannerSettings.getPrivacyPolicyHtml()).toString();
        // The popup opens with the short link text and without the full policy; tapping the link
        // swaps the link for the policy.
        assertNull(find(overlay, TextView.class, policy));
        find(overlay, TextView.class, fullText).performClick();
        assertNull(find(overlay, TextView.class, fullText));
        assertNotNull(find(overlay, TextView.class, policy));
        ((ViewGroup) overlay.getChildAt(0)).getChildAt(1).performClick();
        // Tapping the second child of the overlay's first group brings the link text back while
        // the popup stays open. Only a tap on the overlay itself dismisses it.
        assertTrue(find(overlay, TextView.class, fullText) != null && popup.isShowing());
        overlay.performClick();
        assertFalse(popup.isShowing());
    }
}

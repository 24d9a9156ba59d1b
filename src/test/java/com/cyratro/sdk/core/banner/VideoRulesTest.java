/*
 * Robolectric tests for the video ad path: VAST parsing through VastCache, the skip countdown,
 * quartile tracking, stall detection and completion. Each test builds a VAST document whose
 * tracking URLs point at the local test server. The tests then check fields on the parsed content
 * or the VideoPresenter, and wait for the matching requests in TestSupport.hits.
 */
package com.cyratro.sdk.core.banner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyratro.sdk.TestSupport;
import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.images.VastContentLoader;
import com.cyratro.sdk.core.vast.model.VastContent;
import com.cyratro.sdk.core.vast.model.tracking.VastTracking;
import com.cyratro.sdk.core.vast.processing.cache.VastCache;
import com.cyratro.sdk.network.ImpressionCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    /**
     * A single media file entry; passing "" in its place yields a VAST with no MediaFiles, which
     * fetch has to reject.
     */
    private static final String MEDIA = "<MediaFiles><MediaFile><![CDATA[http://127.0.0.1/v.mp4]]></MediaFile></MediaFiles>";
    private final Context context = RuntimeEnvironment.getApplication();
    private ViewGroup layout;

    /**
     * skipOffset is pasted verbatim into the Linear tag, so a non-empty value needs its leading
     * space. Every one of the eight events gets a Tracking URL ending in "ev=<name>". The &amp; is
     * XML escaping, and the parsed URL carries a plain "&", which is what hit() looks for.
     */
    private static String vast(String skipOffset, String media) throws Exception {
        StringBuilder tracking = new StringBuilder();
        for (String name : new String[] {"start", "pause", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "close"}) {
            // startServer returns the server base URL, and "track?..." is appended directly to it.
            tracking.append("<Tracking event=\"").append(name).append("\">").append(TestSupport.startServer())
                    .append("track?ad=video&amp;ev=").append(name).append("</Tracking>");
        }
        // A Duration of 00:01:02.500 parses to 62,500 ms, the value asserted in vastParsing and
        // used as the video length by the tracking test.
        return "<VAST version=\"3.0\"><Ad><InLine><Impression>http://127.0.0.1/i</Impression><Creatives><Creative><Linear"
                + skipOffset + "><Duration>00:01:02.500</Duration><TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough> https://example.com/landing </ClickThrough></VideoClicks>"
                + media + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private VastCache cache() {
        return new VastCache(new VastContentLoader(context));
    }

    @Test
    public void vastParsing() throws Exception {
        VastCache cache = cache();
        // skipoffset 00:00:05 must come out as 5,000 ms.
        assertEquals(VastCache.VastCacheResult.SUCCESS, cache.fetch(vast(" skipoffset=\"00:00:05\"", MEDIA)));
        VastContent content = cache.content;
        assertEquals("http://127.0.0.1/v.mp4", content.mediaFileUrl);
        assertEquals(62500, content.duration);
        assertEquals(5000, content.skipOffset);
        assertEquals(Arrays.asList("http://127.0.0.1/i"), content.impressionUrls);
        assertEquals("https://example.com/landing", content.clickThroughUrl);
        List<VastTracking.Event> events = new ArrayList<>();
        // Each parsed URL must end with its own event's VAST name, so no tracking entry is matched
        // to the wrong event.
        for (VastTracking tracking : content.trackings) {
            assertTrue(tracking.url.endsWith("ev=" + tracking.event.vastName));
            events.add(tracking.event);
        }
        // Parsed trackings must come back in the enum's declared order, which must match the eight
        // names written by vast().
        assertEquals(Arrays.asList(VastTracking.Event.values()), events);

        assertEquals(VastCache.VastCacheResult.SUCCESS, cache.fetch(vast("", MEDIA)));
        // With no skipoffset attribute the offset is -1, meaning the ad is not skippable.
        assertEquals(-1, cache.content.skipOffset);
        // null, blank, XML cut off after 60 characters, and a VAST without media files must each
        // give ERROR. Each uses a new cache, so no earlier success leaks into the result.
        for (String bad : new String[] {null, " ", vast("", MEDIA).substring(0, 60), vast("", "")}) {
            assertEquals(VastCache.VastCacheResult.ERROR, cache().fetch(bad));
        }
    }

    @Test
    public void countdownRoundsUpThenShowsSkip() {
        VideoPresenter presenter = new VideoPresenter(new VastContent(), null, 0);
        TextView text = new TextView(context);
        View skip = new View(context);
        skip.setVisibility(View.GONE);
        // The expected texts are 4,999 ms showing "5", 4,000 ms still showing "5", and 999 ms
        // showing "1". A whole second left therefore still counts as the next number up.
        CountdownTimer timer = new CountdownTimer(presenter, 5000, 250, text, skip);
        timer.onTick(4999);
        assertEquals("5", text.getText().toString());
        timer.onTick(4000);
        assertEquals("5", text.getText().toString());
        timer.onTick(999);
        assertEquals("1", text.getText().toString());
        // Finishing hides the countdown, reveals the skip view and marks the presenter skippable.
        timer.onFinish();
        assertEquals(View.GONE, text.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(presenter.skippable);
    }

    /**
     * Parses a VAST without a skip offset and attaches the presenter's view to a started activity.
     * The layout is kept in a field so that endCardShown can inspect it.
     */
    private VideoPresenter presenter() throws Exception {
        VastCache cache = cache();
        cache.fetch(vast("", MEDIA));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPresenter presenter = new VideoPresenter(cache.content, new BannerData(), 1);
        layout = presenter.attach(activity);
        activity.setContentView(layout);
        return presenter;
    }

    /**
     * The end card is the layout's last child; isShown is true only if it and all its ancestors
     * are visible in an attached window.
     */
    private boolean endCardShown() {
        return layout.getChildAt(layout.getChildCount() - 1).isShown();
    }

    private static boolean hit(String event) {
        try {
            return TestSupport.hits().contains("/track?ad=video&ev=" + event);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void progressTrackingFiresOneEventPerRunAfterThePositionMoves() throws Exception {
        VideoPresenter presenter = presenter();
        // A run at position 0 leaves quartile at 0; "start" is among the hits awaited later.
        ProgressTrackingTask task = new ProgressTrackingTask(presenter, 62500);
        task.run();
        assertEquals(0, presenter.quartile);
        // Seeking to 60% lands at 37,500 ms, past the midpoint but short of the third quartile.
        // Runs 1 to 4 then give quartiles 1, 2, 3, 3, so each run advances one step at most and
        // stops at the position's limit.
        presenter.videoView.seekTo(62500 * 60 / 100);
        for (int run = 1; run <= 4; run++) {
            task.run();
            assertEquals(Math.min(run, 3), presenter.quartile);
        }
        TestSupport.await(() -> hit("start") && hit("firstQuartile") && hit("midpoint"));
        // The impression count is read before reaching the end, so that the single increment from
        // the final run can be checked.
        int count = ImpressionCounter.getCount(context);
        // At the full 62,500 ms one run reaches quartile 4 and bumps ImpressionCounter by exactly
        // one.
        presenter.videoView.seekTo(62500);
        task.run();
        assertEquals(4, presenter.quartile);
        assertEquals(count + 1, ImpressionCounter.getCount(context));
        TestSupport.await(() -> hit("thirdQuartile"));
    }

    @Test
    public void stalledWindowStopsTheVideoAndShowsTheEndCard() throws Exception {
        VideoPresenter presenter = presenter();
        PlaybackMonitorTask task = new PlaybackMonitorTask(presenter);
        // Twenty runs with the position moving 100 ms each time, from 0 to 1,900.
        for (int i = 0; i < 20; i++) {
            presenter.videoView.seekTo(i * 100);
            task.run();
        }
        // Frozen at 1,900: the window holds only that position after 18 more runs.
        for (int i = 0; i < 18; i++) {
            task.run();
        }
        assertFalse(presenter.stalled);
        // The run after the 18 frozen ones flips stalled, stops the VideoView and brings up the
        // end card.
        task.run();
        assertTrue(presenter.stalled);
        assertEquals(ShadowVideoView.STOP, shadowOf(presenter.videoView).getCurrentVideoState());
        assertTrue(endCardShown());
    }

    @Test
    public void completionTracksCompleteAndShowsTheEndCard() throws Exception {
        VideoPresenter presenter = presenter();
        // After onShow the end card must still be hidden; only completion reveals it.
        presenter.onShow();
        assertFalse(endCardShown());
        // The shadow hands back the registered completion listener, called here with a null
        // MediaPlayer the way the framework would fire it.
        shadowOf(presenter.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(endCardShown());
        TestSupport.await(() -> hit("complete"));
    }
}

/*
 * Runs one VideoBanner through its whole life in a single test, since every step depends on the
 * step before it. It loads an ad and makes three failing shows by changing network state and the
 * loaded BannerData in place. A real show then runs in AdActivity, where the VideoView is
 * prepared, the skip countdown runs on the main looper's clock, and the test goes through skip,
 * replay, click, the privacy popup and close. Each tracking event is confirmed by a hit that the
 * local server recorded. Last, destroy must close a second AdActivity through a NEW_TASK intent.
 */
package com.cyratro.sdk.banner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyratro.sdk.AdActivity;
import com.cyratro.sdk.TestSupport;
import com.cyratro.sdk.core.AdTypes.AdFormat;
import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.privacy.PrivacyInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoBannerTest {
    /**
     * The click test expects this exact landing URL, so it must match the ad that the server
     * returns.
     */
    private static final String LANDING = "https://example.com/video-landing";

    @Test
    public void loadsPlaysSkipsReplaysAndClosesTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startServer();
        TestSupport.connectWifi(app);
        TestSupport.initAds(app);
        TestSupport.Events events = new TestSupport.Events();
        VideoBanner banner = new VideoBanner(app);
        banner.setListener(events);
        banner.load();
        TestSupport.await(() -> events.list.contains("onLoaded"));

        // Off Wi-Fi, then with a VAST document without a media file: errors, no activity.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        banner.show();
        TestSupport.connectWifi(app);
        // The loaded banners live in a private array, and its first element is changed in place so
        // the next show uses the altered data.
        Field field = VideoBanner.class.getDeclaredField("banners");
        field.setAccessible(true);
        BannerData data = ((BannerData[]) field.get(banner))[0];
        String vast = data.vast;
        // With .* greedy and unable to cross line ends, this removes the MediaFiles element only
        // when it sits on one line; the show that follows is expected to fail.
        data.vast = vast.replaceAll("<MediaFiles>.*</MediaFiles>", "");
        banner.show();
        data.vast = vast;
        // The vast text is restored and the format switched to ANDROID_VIDEO, which show rejects.
        // The format is then set to ANDROID_FULLSCREEN for the real show.
        data.adFormat = AdFormat.ANDROID_VIDEO;
        banner.show();
        data.adFormat = AdFormat.ANDROID_FULLSCREEN;
        assertEquals(Arrays.asList("onLoaded", "onError:Error", "onError:Error",
                "onError:MRAID and VIDEO currently are not supported"), events.list);
        // None of the three failed shows started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        banner.show();
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        VideoView video = TestSupport.find(root, VideoView.class, null);
        assertTrue(shadowOf(video).getVideoPath().endsWith("/media/ad.mp4"));
        // Preparing the video triggers the impression hit. The list must then reach six events,
        // the last being onShown, on top of the four asserted above.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        TestSupport.await(() -> hit("impression") && events.list.size() == 6);
        assertEquals("onShown", events.list.get(5));

        // Skip offset 5 s: whole seconds count down, then the skip button replaces them.
        Button skip = TestSupport.find(root, Button.class, "Skip");
        // At 1.5 s, 3.5 s of the 5 s offset remain and the visible label is expected to read 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(TestSupport.find(root, TextView.class, "4").isShown());
        assertFalse(skip.isShown());
        // Four more seconds bring the total to 5.5 s, past the offset, so the skip button is
        // visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(skip.isShown());

        // Skip stops the video and offers Replay; Replay hides itself and puts the video back in
        // the START state.
        skip.performClick();
        Button replay = TestSupport.find(root, Button.class, "Replay");
        assertTrue(replay.isShown());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        TestSupport.await(() -> hit("skip"));
        replay.performClick();
        assertFalse(replay.isShown());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The https handler is added only now, so the click's VIEW intent for the landing page can
        // resolve.
        TestSupport.addHandler(app, "com.example.browser", "https");
        video.performClick();
        assertEquals(LANDING, shadowOf(app).getNextStartedActivity().getDataString());
        TestSupport.await(() -> hit("click") && events.list.contains("onClick"));

        PrivacyInfoView info = TestSupport.find(root, PrivacyInfoView.class, null);
        // The info icon reveals the text view, and tapping that opens the privacy popup.
        info.getChildAt(0).performClick();
        info.getChildAt(1).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // After the replay a second skip is needed before the Close button is found; Close
        // finishes the activity and sends the close hit and onClose.
        skip.performClick();
        TestSupport.find(root, Button.class, "Close").performClick();
        assertTrue(activity.isFinishing());
        TestSupport.await(() -> hit("close") && events.list.contains("onClose"));

        // destroy() closes the AdActivity that shows the video.
        banner.show();
        ActivityController<AdActivity> second = Robolectric.buildActivity(AdActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        banner.destroy();
        // destroy starts an intent carrying FLAG_ACTIVITY_NEW_TASK, which it needs when starting
        // from the application context. Delivering it as a new intent to the running activity must
        // finish that activity.
        Intent close = shadowOf(app).getNextStartedActivity();
        assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        second.newIntent(close);
        assertTrue(second.get().isFinishing());
    }

    /**
     * Each call fetches the server's full hit list, so a hit from any earlier point in the test
     * also counts.
     */
    private static boolean hit(String event) {
        try {
            return TestSupport.hits().contains("/track?ad=video&ev=" + event);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

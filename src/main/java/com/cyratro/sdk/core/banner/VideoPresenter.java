/*
 * Builds a full-screen video ad for an activity and plays a VAST content object in it. attach must
 * run before onShow, because onShow sets the player listeners on the VideoView that attach creates
 * and then starts playback. The first preparation starts a countdown, and each preparation starts
 * a java.util.Timer that runs a progress task and a monitor task. Each helper is handed this
 * presenter, so it can reach the package-private state and actions such as skip, stopVideo and
 * showEndCard. Events go by name to the one broadcast id from BroadcastIds, not to an id per
 * banner.
 */
package com.cyratro.sdk.core.banner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.broadcast.BannerEvent;
import com.cyratro.sdk.core.broadcast.BroadcastIds;
import com.cyratro.sdk.core.broadcast.LocalBroadcaster;
import com.cyratro.sdk.core.privacy.PrivacyInfoView;
import com.cyratro.sdk.core.privacy.PrivacyPopup;
import com.cyratro.sdk.core.vast.model.VastContent;
import com.cyratro.sdk.core.vast.model.tracking.VastTracking;
import com.cyratro.sdk.intent.IntentLauncher;
import com.cyratro.sdk.intent.ScreenUtils;
import com.cyratro.sdk.network.ImpressionCounter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Plays a VAST video full screen in AdActivity: countdown, then a skip button; an end card with
 * replay and close once the video ends, is skipped or stalls. Events go to the fixed broadcast id.
 */
public final class VideoPresenter implements ActivityPresenter {

    /**
     * Both the first delay and the repeat period of the progress task scheduled in onPrepared.
     */
    private static final long PROGRESS_PERIOD_MS = 250L;
    /**
     * Both the first delay and the repeat period of the monitor task scheduled in onPrepared.
     */
    private static final long MONITOR_PERIOD_MS = 1000L;

    private final VastContent content;
    private final BannerData bannerData;
    /**
     * Compared only with Configuration.ORIENTATION_LANDSCAPE, so any other value, including
     * undefined, locks the activity to portrait.
     */
    private final int appOrientation;

    Activity activity;
    VideoView videoView;
    PrivacyPopup infoPopup;
    /**
     * Cleared together with stalled and quartile on replay, so a new play starts with no samples
     * from the last one.
     */
    final LinkedList<Integer> positionSamples = new LinkedList<Integer>();
    boolean stalled;
    boolean skippable;
    int quartile;

    private TextView countdownText;
    private Button skipButton;
    private LinearLayout endCard;
    private CountdownTimer countdownTimer;
    private Timer timer;
    private boolean started;
    /**
     * Makes close run once; a second call returns at once, so CLOSE is not tracked twice and
     * finish is not called twice.
     */
    private boolean closed;

    public VideoPresenter(VastContent content, BannerData bannerData, int appOrientation) {
        this.content = content;
        this.bannerData = bannerData;
        this.appOrientation = appOrientation;
    }

    @Override
    public ViewGroup attach(Activity activity) {
        this.activity = activity;
        activity.setRequestedOrientation(appOrientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        // Tapping the video opens the click-through url and reports the click trackers.
        videoView.setOnClickListener(v -> click());
        layout.addView(videoView, params(activity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT));

        countdownText = new TextView(activity);
        countdownText.setTextColor(Color.WHITE);
        layout.addView(countdownText, params(activity, Gravity.TOP | Gravity.END, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until the countdown ends (CountdownTimer.onFinish).
        skipButton = new Button(activity);
        skipButton.setText("Skip");
        skipButton.setVisibility(View.GONE);
        skipButton.setOnClickListener(new SkipClickListener(this));
        layout.addView(skipButton, params(activity, Gravity.TOP | Gravity.END, ViewGroup.LayoutParams.WRAP_CONTENT));

        PrivacyInfoView infoView = new PrivacyInfoView(activity);
        infoView.setInfoListener(new InfoReadyListener(this));
        infoPopup = new PrivacyPopup(activity);
        layout.addView(infoView, params(activity, Gravity.TOP | Gravity.START, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Covers the whole screen once shown.
        endCard = new LinearLayout(activity);
        endCard.setOrientation(LinearLayout.VERTICAL);
        endCard.setGravity(Gravity.CENTER);
        endCard.setBackgroundColor(Color.BLACK);
        endCard.setClickable(true);
        endCard.setVisibility(View.GONE);
        Button replayButton = new Button(activity);
        replayButton.setText("Replay");
        replayButton.setOnClickListener(new ReplayClickListener(this));
        endCard.addView(replayButton);
        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new CloseClickListener(this));
        endCard.addView(closeButton);
        layout.addView(endCard, params(activity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    private static FrameLayout.LayoutParams params(Activity activity, int gravity, int size) {
        // The one size is used for both width and height, so each view either fills the parent or
        // wraps its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, gravity);
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Only wrapped views get a 10 dp margin on every side; views that fill the parent get
            // none.
            int margin = ScreenUtils.dpToPx(activity, 10);
            params.setMargins(margin, margin, margin, margin);
        }
        return params;
    }

    @Override
    public void onShow() {
        videoView.setOnPreparedListener(mp -> onPrepared());
        videoView.setOnCompletionListener(mp -> {
            trackEvent(VastTracking.Event.COMPLETE);
            // Timers are cancelled before the end card appears, so no progress or monitor tick
            // runs after the video ends.
            cancelTimers();
            showEndCard();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            // Unlike completion, an error cancels no timers here.
            sendEvent(BannerEvent.OnPresenterError);
            showEndCard();
            // Returning true tells the player that the error is handled, so the completion
            // listener does not run as well.
            return true;
        });
        play();
    }

    private void play() {
        // The path is set on every play, so a replay loads the file again and triggers a new
        // preparation.
        videoView.setVideoPath(content.mediaFileUrl);
        videoView.start();
    }

    /**
     * The first preparation reports the impressions, tells the banner and starts the countdown;
     * every preparation (a replay prepares again) starts the tracking and the stall monitor.
     */
    private void onPrepared() {
        if (!started) {
            started = true;
            IntentLauncher.reportAndClear(content.impressionUrls, "impressionUrls");
            sendEvent(BannerEvent.OnPresenterReady);
            // A negative skipOffset falls back to the full duration; for example, skipOffset -1
            // with duration 30 gives a countdown of 30.
            long countdown = content.skipOffset >= 0 ? content.skipOffset : content.duration;
            countdownTimer = new CountdownTimer(this, countdown, 250L, countdownText, skipButton);
            countdownTimer.start();
        }
        // Each preparation builds a new Timer; replay cancels the one before it, so only one
        // tracking timer runs at a time.
        timer = new Timer();
        timer.schedule(new ProgressTrackingTask(this, content.duration), PROGRESS_PERIOD_MS, PROGRESS_PERIOD_MS);
        timer.schedule(new PlaybackMonitorTask(this), MONITOR_PERIOD_MS, MONITOR_PERIOD_MS);
    }

    private void click() {
        // A null click-through url skips only the opening; the trackers are still reported and the
        // click event is still sent.
        if (content.clickThroughUrl != null) {
            IntentLauncher.openUrl(activity, content.clickThroughUrl);
        }
        IntentLauncher.reportAndClear(content.clickTrackers, "clickTrackers");
        sendEvent(BannerEvent.OnPresenterClick);
    }

    void trackEvent(VastTracking.Event event) {
        List<String> urls = new ArrayList<String>();
        // Collects the url of every tracking whose event matches; when none match, an empty list
        // is still passed under the event's VAST name.
        for (VastTracking tracking : content.trackings) {
            if (tracking.event == event) {
                urls.add(tracking.url);
            }
        }
        IntentLauncher.reportAndClear(urls, event.vastName);
    }

    void onThirdQuartile() {
        // Raises the stored impression count by one on each call.
        ImpressionCounter.setCount(activity, ImpressionCounter.getCount(activity) + 1);
    }

    void skip() {
        // Taps are ignored until skippable is set; a skip then tracks SKIP, stops playback and
        // shows the end card.
        if (skippable) {
            trackEvent(VastTracking.Event.SKIP);
            stopVideo();
            showEndCard();
        }
    }

    void replay() {
        endCard.setVisibility(View.GONE);
        // A skip leaves the tracking timer running; preparing again starts a new one.
        if (timer != null) {
            timer.cancel();
        }
        quartile = 0;
        stalled = false;
        positionSamples.clear();
        play();
    }

    void stopVideo() {
        // Posted to the UI thread so that callers on the Timer's background thread can use it.
        activity.runOnUiThread(() -> videoView.stopPlayback());
    }

    void showEndCard() {
        activity.runOnUiThread(() -> endCard.setVisibility(View.VISIBLE));
    }

    void cancelTimers() {
        // Both timers are null until a preparation happens, so close before playback starts still
        // works.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        // Timers are cancelled first so that no task acts on the stopped video; finish comes last,
        // after the close broadcast is sent.
        cancelTimers();
        stopVideo();
        trackEvent(VastTracking.Event.CLOSE);
        sendEvent(BannerEvent.OnPresenterClose);
        activity.finish();
    }

    private void sendEvent(BannerEvent event) {
        Intent intent = new Intent(BroadcastIds.getBroadcastId());
        // Sends the enum constant's name as the event extra.
        intent.putExtra("event", event.name());
        LocalBroadcaster.getInstance(activity).sendBroadcast(intent);
    }
}

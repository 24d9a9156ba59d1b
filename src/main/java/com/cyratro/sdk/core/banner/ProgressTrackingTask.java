/*
 * Timer task that turns the video position into a percent of the duration. It fires the VAST
 * start, first quartile, midpoint and third quartile events in order, advancing the presenter's
 * shared quartile counter after each.
 */
package com.cyratro.sdk.core.banner;

import com.cyratro.sdk.core.vast.model.tracking.VastTracking;

import java.util.TimerTask;

final class ProgressTrackingTask extends TimerTask {
    final int duration;
    final VideoPresenter outer;

    ProgressTrackingTask(VideoPresenter presenter, int videoDuration) {
        outer = presenter;
        duration = videoDuration;
    }

    @Override
    public final void run() {
        int currentPercent;
        try {
            int currentPosition = outer.videoView.getCurrentPosition();
            // Position zero is skipped, so start fires only after playback has moved.
            if (currentPosition == 0) {
                return;
            }
            // For example, 7500 of 30000 ms gives 25, which reaches quartile 1 and fires the first
            // quartile event.
            currentPercent = currentPosition * 100 / duration;
        } catch (Exception e) {
            // A failing read, such as a missing view or a zero duration, cancels this task for
            // good.
            cancel();
            return;
        }

        // At most one event fires per run, so a jump from 0 to 60 percent fires start, first
        // quartile and midpoint over three runs.
        if (currentPercent >= outer.quartile * 25) {
            if (outer.quartile == 0) {
                outer.trackEvent(VastTracking.Event.START);
            } else if (outer.quartile == 1) {
                outer.trackEvent(VastTracking.Event.FIRST_QUARTILE);
            } else if (outer.quartile == 2) {
                outer.trackEvent(VastTracking.Event.MID_POINT);
            } else if (outer.quartile == 3) {
                outer.trackEvent(VastTracking.Event.THIRD_QUARTILE);
                outer.onThirdQuartile();
            }
            outer.quartile += 1;
        }
    }
}

/*
 * Timer task that samples the video position on each run. Playback counts as stalled when the
 * newest of 19 samples is no later than the oldest; then it cancels timers, stops the video and
 * shows the end card.
 */
package com.cyratro.sdk.core.banner;

import java.util.TimerTask;

// detects stalled playback from the sampled playback positions
final class PlaybackMonitorTask extends TimerTask {
    final VideoPresenter outer;
    int sampleCount = 19;

    PlaybackMonitorTask(VideoPresenter presenter)
    {
        outer = presenter;
    }

    @Override
    public final void run()
    {
        if (outer.videoView != null) {
            // With a full window, a later last sample drops the oldest so the window slides; a
            // first of 1000 and a last of 1000 means stalled.
            if (outer.positionSamples.size() == sampleCount) {
                int firstPosition = outer.positionSamples.getFirst();
                int lastPosition = outer.positionSamples.getLast();
                if (lastPosition > firstPosition) {
                    outer.positionSamples.removeFirst();
                } else {
                    outer.stalled = true;
                    outer.cancelTimers();
                    outer.stopVideo();
                    outer.showEndCard();
                }
            }
            // A failing position read adds no sample, so the window waits a run longer to fill.
            try
            {
                int currentPosition = outer.videoView.getCurrentPosition();
                outer.positionSamples.addLast(currentPosition);
            }
            catch (Exception e)
            {
            }
        }
    }
}

/*
 * Counts down the video's unskippable period, showing the whole seconds left on a text view every
 * 250 ms. When it finishes, it hides the text, shows the skip button and marks the presenter
 * skippable.
 */
package com.cyratro.sdk.core.banner;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

final class CountdownTimer extends CountDownTimer {
    final TextView countdownText;
    final View skipButton;
    final VideoPresenter outer;

    CountdownTimer(VideoPresenter presenter, long millisInFuture,
            long countDownInterval, TextView countdownView,
            View skipView)
    {
        super(millisInFuture, 250L);
        outer = presenter;
        countdownText = countdownView;
        skipButton = skipView;
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        // Rounds up: 2400 ms left shows 3 and 999 ms shows 1, so the label never reads 0.
        String secondsLeft = String.valueOf((millisUntilFinished / 1000L + 1L));
        if (countdownText != null) {
            countdownText.setText(secondsLeft);
        }
    }

    @Override
    public final void onFinish() {
        if ((countdownText != null) && (skipButton != null)) {
            countdownText.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
        }
        // Set even when either view is null, so skipping is still allowed.
        outer.skippable = true;
    }
}

/*
 * Forwards a click on the replay view to the video presenter's replay method.
 */
package com.cyratro.sdk.core.banner;

import android.view.View;

// replay button click listener
final class ReplayClickListener implements View.OnClickListener {
    final VideoPresenter outer;

    ReplayClickListener(VideoPresenter presenter) {
        outer = presenter;
    }

    @Override
    public final void onClick(View view) { outer.replay(); }
}

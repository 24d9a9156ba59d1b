/*
 * Forwards a click on the skip view to the video presenter's skip method, using the presenter held
 * since construction.
 */
package com.cyratro.sdk.core.banner;

import android.view.View;

// skip video click listener
final class SkipClickListener implements View.OnClickListener {
    final VideoPresenter outer;

    SkipClickListener(VideoPresenter presenter) {
        outer = presenter;
    }

    @Override
    public final void onClick(View view) { outer.skip(); }
}

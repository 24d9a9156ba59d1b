/*
 * Forwards a click on the close view to the video presenter's close method, using the presenter
 * held since construction.
 */
package com.cyratro.sdk.core.banner;

import android.view.View;

// close button click listener
final class CloseClickListener implements View.OnClickListener {
    final VideoPresenter outer;

    CloseClickListener(VideoPresenter presenter)
    {
        outer = presenter;
    }

    @Override
    public final void onClick(View view)
    {
        outer.close();
    }
}

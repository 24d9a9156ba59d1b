/*
 * When the info button is clicked, shows the video presenter's privacy popup centered vertically
 * on the activity's root view. Nothing happens if the popup is missing or already showing.
 */
package com.cyratro.sdk.core.banner;

import android.view.Gravity;

import com.cyratro.sdk.core.privacy.PrivacyInfoView;

// information popup listener
final class InfoReadyListener implements PrivacyInfoView.InfoListener {
    final VideoPresenter outer;

    InfoReadyListener(VideoPresenter presenter)
    {
        outer = presenter;
    }

    @Override
    public final void onInfoClick()
    {
        if ((outer.infoPopup != null) && (!outer.infoPopup.popupWindow.isShowing())) {
            outer.infoPopup.showAt(outer.activity.findViewById(android.R.id.content).getRootView(),
                    Gravity.CENTER_VERTICAL, 0, 0);
        }
    }
}

/*
 * Shows an MRAID banner inside a host activity, with all the work done in the constructor. It
 * paints the window white, then goes on only while the screen is on and unlocked and a network
 * looks connected. If the activity has an intent and all five banner fields are non-null, it
 * builds an MraidController. That controller's listeners show the ad once it loads, finish the
 * activity on close, and on an opened url start a view intent and report the banner url and click
 * trackers. A null intent or a missing field finishes the activity; a screen that is off or
 * locked, or no connection, leaves the activity open with no controller.
 */
package com.cyratro.sdk.core.banner;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.mraid.MraidController;
import com.cyratro.sdk.core.mraid.MraidEventListener;
import com.cyratro.sdk.core.mraid.MraidListener;
import com.cyratro.sdk.intent.NetworkUtils;
import com.cyratro.sdk.intent.ScreenUtils;
import com.cyratro.sdk.network.RequestSender;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ActivityBannerPresenter implements ActivityPresenter {
    /**
     * Shared empty array passed as the controller's string-array argument.
     */
    private static final String[] noStrings = new String[0];
    /**
     * Set only when every check in the constructor passes and null otherwise, which dispose relies
     * on.
     */
    private MraidController mraidController;

    public ActivityBannerPresenter(final Activity activity, BannerData bannerData) {
        String html;
        String appPackage;
        String bannerUrl;
        List<String> clickTrackers;
        List<String> trackingPixelsUrls;

        // Done before any check, so the window turns white even when no ad is built.
        activity.getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        // When the screen is off or locked, the constructor returns with no controller and does
        // not finish the activity.
        if (ScreenUtils.isScreenOn(activity) && !ScreenUtils.isScreenLocked(activity)) {

            /* Assume a connection when the network state permission is missing */
            boolean isNetworkConnected;
            if (!NetworkUtils.hasPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
                isNetworkConnected = true;
            } else {
                ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing connectivity service is also treated as connected.
                if (conn == null) {
                    isNetworkConnected = true;

                } else {
                    final NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
                    // With a service, only an active network that reports connected counts; no
                    // active network means not connected.
                    isNetworkConnected = (activeNetworkInfo != null)
                            && activeNetworkInfo.isConnected();
                }
            }

            // Without a connection the activity stays open with nothing built.
            if (isNetworkConnected) {
                if (activity.getIntent() == null) {
                    activity.finish();
                } else {
                    html = bannerData.html;
                    bannerUrl = bannerData.url;
                    clickTrackers = bannerData.clickTrackers;
                    trackingPixelsUrls = bannerData.trackingPixelsUrls;
                    appPackage = bannerData.appPackage;
                    // Any null field finishes the activity instead of building a partial
                    // controller; trackingPixelsUrls and appPackage are only checked here and are
                    // used nowhere else.
                    if (html != null
                            && bannerUrl != null
                            && clickTrackers != null
                            && trackingPixelsUrls != null
                            && appPackage != null) {
                        final MraidListener mraidListener = new MraidListener() {
                            @Override
                            public final void onLoaded(MraidController controller) {
                                // The controller is shown only once it reports that the ad has
                                // loaded.
                                controller.show();
                            }

                            @Override
                            public final void onFailed() { }

                            @Override
                            public final void onClose() {
                                // Closing the ad ends the host activity.
                                activity.finish();
                            }
                        };
                        final MraidEventListener eventListener = new MraidEventListener() {
                            @Override
                            public final void onOpenUrl(String url) {
                                // A url opened by the ad starts a view intent, then sends the banner
                                // url and the click trackers through the request sender.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                RequestSender.getInstance().request(bannerUrl);
                                RequestSender.getInstance().requestAll(clickTrackers);
                            }

                            @Override
                            public final void onCollapse() { /* No Op */ }

                            @Override
                            public final void onExpand() { /* No Op */ }

                            @Override
                            public final void onResize() { /* No Op */}

                            @Override
                            public final void onPlayVideo() { /* No Op */ }

                            @Override
                            public final void onUnload() { /* No Op */ }
                        };

                        // Built last, after both listeners exist; the banner url and click
                        // trackers reach the request sender only through the event listener.
                        mraidController = new MraidController(
                            activity, null, html, noStrings,
                            mraidListener, eventListener);
                    } else {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * The controller exists only when the constructor passed every check; without one there is
     * nothing to destroy.
     */
    public final void dispose() {
        if (mraidController != null) {
            mraidController.destroy();
        }
    }

    /**
     * Every lifecycle callback is empty, so state lives only in the constructor's result and
     * dispose.
     */
    @Override
    public final void onCreate() {}

    @Override
    public final void onStart() {}

    @Override
    public final void onResume() {}

    @Override
    public final void onPause() {}

    @Override
    public final void onStop() {}

    @Override
    public final void onDestroy() {}

    @Override
    public final void onBackPressed() {}

    @Override
    public final void onUserLeaveHint() {}

    @Override
    @NotNull
    public final ViewGroup createContainer(@NotNull Activity activity) { return null; }
}

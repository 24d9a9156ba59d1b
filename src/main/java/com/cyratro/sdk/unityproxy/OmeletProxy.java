/*
 * Bridges a plugin caller to three kinds of SDK ad: an interstitial, a video, and an inline banner
 * pinned to the top or bottom of an activity. Each request builds a fresh ad object, connects its
 * listener to the caller's OmeletPluginCallback, then starts loading. When a load completes, the
 * ad is shown at once and only then is onLoaded reported, while a no-fill becomes onError("noAd").
 * Only the banner path moves to the main thread through the shared handler, since it adds a view
 * to the activity's content.
 */
package com.cyratro.sdk.unityproxy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratro.sdk.banner.InlineBanner;
import com.cyratro.sdk.banner.InterstitialBanner;
import com.cyratro.sdk.banner.VideoBanner;
import com.cyratro.sdk.banner.listener.InlineBannerListener;
import com.cyratro.sdk.banner.listener.InterstitialBannerListener;
import com.cyratro.sdk.banner.listener.VideoBannerListener;

import org.jetbrains.annotations.NotNull;

public class OmeletProxy {

    private static final String TAG = "OmeletProxy";
    /**
     * Bound to the main looper in the constructor, so createLineBanner can be called from any
     * thread and still touch views on the UI thread.
     */
    private Handler handler;

    public OmeletProxy() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the caller's thread with no handler hop, and each call creates its own ad, so
     * overlapping calls load and show independently.
     */
    public void requestOmeletAd(Context context, final OmeletPluginCallback callback) {
        final InterstitialBanner ad = new InterstitialBanner(context);
        ad.setListener(new InterstitialBannerListener() {
            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onClose() {
                callback.onClose();
            }

            @Override
            public void onError(@NotNull String msg) {
                callback.onError(msg);
            }

            @Override
            public void onShown() {
                callback.onShown();
            }

            @Override
            public void onLoaded() {
                // show() is called before the callback's onLoaded, so the caller hears of the load
                // only after display has been requested; onShown comes later from the ad's own
                // event.
                ad.show();
                callback.onLoaded();
            }

            @Override
            public void onNoAd() {
                // A no-fill has no callback method of its own, so it is folded into onError with
                // the fixed message "noAd".
                callback.onError("noAd");
            }
        });
        ad.load();
    }

    /**
     * Like requestOmeletAd, for a video: it is shown as soon as it loads.
     */
    public void requestOmeletVideoAd(Context context, final OmeletPluginCallback callback) {
        final VideoBanner ad = new VideoBanner(context);
        ad.setListener(new VideoBannerListener() {
            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onClose() {
                callback.onClose();
            }

            @Override
            public void onError(@NotNull String msg) {
                callback.onError(msg);
            }

            @Override
            public void onShown() {
                callback.onShown();
            }

            @Override
            public void onLoaded() {
                ad.show();
                callback.onLoaded();
            }

            @Override
            public void onNoAd() {
                callback.onError("noAd");
            }
        });
        ad.load();
    }

    public void createLineBanner(final Activity activity, final OmeletPluginCallback callback, final String verticalPosition) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = activity.findViewById(android.R.id.content);
                // Matching ignores case, so "Bottom" or "BOTTOM" give bottom-centre gravity and
                // any other value, including an empty string, gives top-centre; a null
                // verticalPosition throws a NullPointerException on the main thread inside this
                // runnable.
                int gravityVertical = (verticalPosition.toLowerCase().equals("bottom")) ?  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                final InlineBanner banner = new InlineBanner(activity);
                // The params are set before attachTo, so the banner takes this wrap-content size
                // and gravity when it joins the content FrameLayout.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravityVertical);
                banner.setLayoutParams(params);
                banner.attachTo(contentView);
                banner.setListener(new InlineBannerListener() {
                    @Override
                    public void onClick() {
                        callback.onClick();
                    }

                    @Override
                    public void onClose() {
                        callback.onClose();
                    }

                    @Override
                    public void onError(@NotNull String msg) {
                        callback.onError(msg);
                    }

                    @Override
                    public void onShown() {
                        callback.onShown();
                    }

                    @Override
                    public void onLoaded() {
                        banner.show();
                        callback.onLoaded();
                    }

                    @Override
                    public void onNoAd() {
                        callback.onError("noAd");
                    }
                });
                // Loading starts only after the banner is attached and its listener set, so
                // onLoaded shows a view that is already in the layout.
                banner.load();
            }
        });
    }

    public void killProcess()
    {
        // Kills the app's own process at once; no callbacks, lifecycle methods or pending handler
        // posts run afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

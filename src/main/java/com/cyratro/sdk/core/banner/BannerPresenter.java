package com.cyratro.sdk.core.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cyratro.sdk.core.BannerData;
import com.cyratro.sdk.core.BannerSettings;
import com.cyratro.sdk.core.broadcast.BannerEvent;
import com.cyratro.sdk.core.privacy.PrivacyInfoView;
import com.cyratro.sdk.core.privacy.PrivacyPopup;
import com.cyratro.sdk.intent.IntentLauncher;
import com.cyratro.sdk.web.BorderView;
import com.cyratro.sdk.web.CloseWebView;
import com.cyratro.sdk.web.OverlayWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Common behavior for a presenter of any type of banner being displayed.
 */
public abstract class BannerPresenter {

    /**
     * Client containing common behavior shared by web view instances.
     */
    class BannerWebViewClient extends WebViewClient {

        /**
         * Runs its body once per build. The ready flag is reset in build, so later page loads in a
         * view using this client neither re-lay out the info view nor re-send the ready and
         * tracking events.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!ready) {
                // The info view is placed from the border view's size and the close view's
                // horizontal offset from it. If any of these views is missing, the layout is
                // skipped but the presenter still becomes ready.
                if (infoView != null && borderView != null && closeWebView != null) {
                    infoView.applyLayout(view.getContext(), bannerData.adFormat,
                            borderView.getWidth(), borderView.getHeight(),
                            Math.round(closeWebView.getX() - borderView.getX()));
                }
                // Set before dispatching, so listeners of the ready event already see isReady()
                // return true. Tracking follows: the banner counts the impression and reports its
                // tracking pixels.
                ready = true;
                dispatchEvent(BannerEvent.OnPresenterReady);
                dispatchEvent(BannerEvent.OnPresenterTracking);
            }
        }

        /**
         * Every navigation inside the page goes through openUrl, which reports the banner url and
         * dispatches the open-url event. Returning true keeps the web view from loading the page
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            openUrl(view.getContext(), bannerData.url, url);
            return true;
        }

    } // class BannerWebViewClient

    /**
     * Common touch manager for handling touch events.
     */
    final class BannerTouchListener implements OnTouchListener {

        /**
         * A press counts as a click only if the pointer stays within 30 pixels of the down point
         * on both axes. A larger move sets moved, and the release is then ignored.
         */
        private float swipeStartX;
        private float swipeStartY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any throwable raised while handling is dropped, and the event is reported as not
            // consumed.
            try{
                // Down is consumed so the view goes on receiving the move and up events of the
                // same gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moved = false;
                    swipeStartX = event.getX();
                    swipeStartY = event.getY();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (Math.abs(swipeStartX - event.getX()) > SLOP) {
                        moved = true;
                    }
                    if (Math.abs(swipeStartY - event.getY()) > SLOP) {
                        moved = true;
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Even after a click the method returns false, so the view still gets the
                    // release.
                    if (bannerData != null && !moved) {
                        BannerPresenter.this.dispatchEvent(
                                BannerEvent.OnPresenterClick);
                        IntentLauncher.openUrl(view.getContext(), bannerData.url);
                    }
                }
            } catch(final Throwable t) { /* Swallow */ }
            return false;
        }

    } // class BannerTouchListener

    /**
     * Key manager handling key events received from device UI.
     */
    final class BannerKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int key, KeyEvent event) {
            boolean consumed = false;
            switch (key) {
            // Only the back key is handled. Its release closes the banner just as a release on the
            // close view does; the press is consumed too. All other keys are left to the view.
            case KeyEvent.KEYCODE_BACK: /* handle same as touch dismissal */
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    BannerPresenter.this.dispatchEvent(BannerEvent.OnPresenterClose);
                }
                consumed = true;
                break;
            }
            return consumed;
        }

    } // class BannerKeyListener

    /**
     * Touch slop threshold.
     */
    private final int SLOP = 30;

    /**
     * Collection of information about the banner.
     */
    BannerData bannerData;

    /**
     * Outer container for any banner class. Holds all other views.
     */
    private volatile FrameLayout rootLayout;

    /**
     * Content view displaying the banner's html.
     */
    OverlayWebView contentWebView;

    /**
     * Intermediate view displaying the border, built around the other web views.
     */
    BorderView borderView;

    /**
     * Outer view displaying the banner's close button, etc.
     */
    CloseWebView closeWebView;

    /**
     * View representing the information button and details.
     */
    PrivacyInfoView infoView;

    /**
     * Popup window displaying further information regarding ad.
     */
    PrivacyPopup infoPopup;

    /**
     * Calculation based on touch slop threshold indicating swipe detecting.
     */
    boolean moved;

    /**
     * Indicates if the banner has completed preparing and can be displayed.
     */
    volatile boolean ready = false;

    /**
     * Loading flag, reset on every build.
     */
    private boolean loading = false;

    /**
     * Key listener shared by all web views of the banner.
     */
    private OnKeyListener keyListener = new BannerKeyListener();

    /**
     * Touch listener used for banners that do not open urls from their html.
     */
    private OnTouchListener touchListener = new BannerTouchListener();

    /**
     * Content client used from Lollipop on.
     */
    private WebViewClient lollipopClient = new LollipopWebViewClient(this);

    /**
     * Content client used before Lollipop.
     */
    private WebViewClient legacyClient = new LegacyWebViewClient(this);

    /**
     * Force the banner to close.
     */
    private void closePresenter() {
        dispatchEvent(BannerEvent.OnPresenterClose);
    }

    /**
     * Handle opening url as necessary. Dispatches click event.
     */
    private void handleClick(Context context, String clickUrl) {
        dispatchEvent(BannerEvent.OnPresenterClick);
        IntentLauncher.openUrl(context, clickUrl);
    }

    /**
     * Open a the provided link and report click.
     *
     * @param context Display context.
     * @param clickUrl Tracking url for the event.
     * @param action Url to attempt to open.
     */
    public final void openUrl(Context context, String clickUrl, String action) {
        // The tracking url is reported only when it is non-empty, and the target is opened only
        // when it is non-null. The open-url event is dispatched in every case.
        if (!TextUtils.isEmpty(clickUrl)) {
            List<String> fire = new ArrayList<>();
            fire.add(clickUrl);
            IntentLauncher.reportAndClear(fire, "onOpenUrl");
        }

        if (action != null) {
            IntentLauncher.openUrl(context, action);
        }

        dispatchEvent(BannerEvent.OnPresenterOpenUrl);
    }

    /**
     * Build an instance of the presenter using the provided context.
     *
     * @param context Context used to create the views.
     * @param data Banner to display.
     * @return Fully configured banner layout.
     */
    public final FrameLayout build(Context context, BannerData data) {
        // Resets state and recreates every view, so the presenter can be built again for new data.
        this.bannerData = data;
        this.ready = false;
        this.loading = false;
        final int width;
        // Zero counts as unset and falls back to 320 and 480. Both results go to every web view
        // constructor and serve as the sizes of the content and border views.
        if (bannerData.contentWidth == 0) {
            width = 320;
        } else {
            width = bannerData.contentWidth;
        }
        final int height;
        if (bannerData.contentHeight == 0) {
            height = 480;
        } else {
            height = bannerData.contentHeight;
        }

        /* Create the close layer */
        closeWebView = new CloseWebView(context, width, height);
        // Second step of the load chain: once the close page has finished, the html is
        // loaded into the content view.
        closeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                /* Load the html into the content web view */
                contentWebView.loadDataWithBaseURL(null, bannerData.html, "text/html", "UTF-8", null);
            }
        });


        // A release on this view closes the banner. Returning true consumes every touch event on
        // it.
        closeWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    /* Dismiss the banner */
                    dispatchEvent(BannerEvent.OnPresenterClose);
                }
                return true;
            }
        });
        closeWebView.setOnKeyListener(keyListener);
        FrameLayout.LayoutParams closeLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeLayout.setMargins(0, 0, 0, 0);
        // Captured by the border's page-finished callback below and loaded into the close view at
        // that point.
        final String closeValue = BannerSettings.getCloseValue(context, bannerData.adFormat);

        /* Create the content view */
        contentWebView = new OverlayWebView(context, width, height);
        contentWebView.setOnKeyListener(keyListener);

        // From Lollipop on, intercepted requests arrive as WebResourceRequest, so a separate
        // client overrides that overload. Both clients share the ready and navigation behaviour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentWebView.setWebViewClient(lollipopClient);
        } else {
            contentWebView.setWebViewClient(legacyClient);
        }
        FrameLayout.LayoutParams contentLayout = new FrameLayout.LayoutParams(width,
                height);
        // Banners that open urls from their html swallow only move events and leave taps to the
        // page. Other banners use the shared listener, which turns a tap into a click on the
        // banner url.
        if (bannerData.openUrlsFromHtml) {
            contentWebView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume move events only
                    boolean consumed = event.getAction() == MotionEvent.ACTION_MOVE;

                    return consumed;
                }
            });
        } else {
            contentWebView.setOnTouchListener(touchListener);
        }

        /* Create the border layer */
        borderView = new BorderView(context, closeWebView, contentWebView,
                width, height, bannerData.adFormat);

        borderView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                /* Load the close page into the close web view */
                closeWebView.loadDataWithBaseURL(null, closeValue, "text/html", "UTF-8", null);
            }
        });

        borderView.setOnKeyListener(keyListener);
        FrameLayout.LayoutParams borderLayout = new FrameLayout.LayoutParams(
                width,
                height);

        String borderValue = BannerSettings.getBorderValue(context, bannerData.adFormat);

        /* Create and configure the information button and popup */
        infoView = new PrivacyInfoView(context);
        infoPopup = new PrivacyPopup(context);
        FrameLayout.LayoutParams infoLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The popup opens over the activity's root view only when an activity is attached and the
        // popup is not already showing, so repeated taps never stack popups.
        infoView.setInfoListener(new PrivacyInfoView.InfoListener() {
            @Override
            public void onInfoClick() {
            if (getActivity() != null) {
                if (infoPopup != null) {
                    if (!infoPopup.popupWindow.isShowing()) {
                        infoPopup.showAt(getActivity().findViewById(android.R.id.content).getRootView(), Gravity.CENTER_VERTICAL, 0, 0);
                    }
                }
            }

            }
        });

        // resumeTimers acts on every web view in the process, not only on the border view.
        closeWebView.onResume();
        contentWebView.onResume();
        borderView.onResume();
        borderView.resumeTimers();

        /* Layout the banner in a frame */
        FrameLayout frame = new FrameLayout(context);
        // The order of addView sets the stacking: border at the bottom, then content, then the
        // info button, and the close view on top filling the frame.
        frame.addView(borderView, borderLayout);
        frame.addView(contentWebView, contentLayout);
        frame.addView(infoView, infoLayout);
        frame.addView(closeWebView, closeLayout);
        // Starts the load chain. When the border finishes, the close page loads. When the close
        // page finishes, the html loads. The content client then marks the presenter ready.
        borderView.loadDataWithBaseURL(null, borderValue, "text/html", "UTF-8", null);
        rootLayout = frame;

        return frame;
    }

    /**
     * Request the focus on the close web view.
     */
    public final void requestContentFocus() {
        // Focus goes to the close view, which carries the shared key listener for back presses.
        if (contentWebView != null && closeWebView != null) {
            closeWebView.requestFocus();
        }
    }

    /**
     * Manually dispose of the banner, dismissing it.
     */
    public final void destroy() {
        // The popup is dismissed first, even when the views were never built.
        if (infoPopup != null) {
            infoPopup.popupWindow.dismiss();
        }

        // If any view is missing, the others are dropped without being destroyed.
        if (closeWebView == null || contentWebView == null || borderView == null) {
            closeWebView = null;
            contentWebView = null;
            borderView = null;

            return;
        }

        try {
            /* Try to cleanup the layout to remove leaks */
            if (rootLayout != null) {
                rootLayout.removeAllViews();
            }

            destroyWebView(contentWebView);
            destroyWebView(closeWebView);
            destroyWebView(borderView);
        } catch (Exception e) {
            /* No Op */
        }

        closeWebView = null;
        contentWebView = null;
        borderView = null;
    }

    public final OnKeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Pausing and removing the clients before destroy keeps callbacks from reaching the presenter
     * after teardown.
     */
    private static void destroyWebView(WebView webView) {
        webView.onPause();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
    }

    /**
     * Check if a specific URL contains a specific external URL. If one
     * does, this returns true. In other cases returns false.
     *
     * @param urlToCompare the URL string we want to compare the external urls to.
     * @return a boolean value indicating if the {@code urlToCompare} URL can
     * be found within the banner view object's external urls.
     */
    protected final boolean matchesUrl(String urlToCompare) {
        // An external url matches if it is a substring of the given url or a regular expression
        // matching the whole url. A null list never matches.
        if (bannerData.externalUrls != null) {
            for (String url : bannerData.externalUrls) {
                if (urlToCompare.contains(url) || urlToCompare.matches(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Indicates if the banner's progress has completed and is ready for display.
     *
     * @return True if ready, false if not.
     */
    public final boolean isReady() {
        return ready;
    }

    /**
     * Dispatch an event to any listeners.
     *
     * @param event Event to dispatch.
     */
    abstract void dispatchEvent(BannerEvent event);

    /**
     * Retrieve the activity to which the presenter is attached.
     *
     * @return Hopefully valid activity to which the presenter is attached.
     */
    protected abstract Activity getActivity();

} // class BannerPresenter

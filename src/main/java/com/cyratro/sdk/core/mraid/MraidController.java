package com.cyratro.sdk.core.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

/**
 * Shows an MRAID ad in a WebView on the activity. The ad's html loads behind a small inline
 * bridge script whose window.mraid calls the {@link Bridge} object.
 */
public final class MraidController {
    static final String BRIDGE_NAME = "mraidBridge";

    /**
     * window.mraid. close and expand send "stateChange" to the ad's listeners.
     */
    static final String BRIDGE_SCRIPT = "<script>(function(){var b=window." + BRIDGE_NAME + ",l={};"
            + "function s(c){return function(){b[c]();(l.stateChange||[]).slice().forEach(function(g){g(b.getState())})}}"
            + "window.mraid={open:function(u){b.open(u)},close:s('close'),expand:s('expand'),"
            + "resize:function(){b.resize()},playVideo:function(){b.playVideo()},unload:function(){b.unload()},"
            + "getState:function(){return b.getState()},getVersion:function(){return '2.0'},"
            + "isViewable:function(){return b.isViewable()},supports:function(f){return b.supports(f)},"
            + "addEventListener:function(e,g){(l[e]=l[e]||[]).push(g)},"
            + "removeEventListener:function(e,g){l[e]=(l[e]||[]).filter(function(h){return h!==g})}};"
            + "})();</script>";

    private final Activity activity;
    private final String[] supportedFeatures;
    private final MraidListener listener;
    private final MraidEventListener eventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final WebView webView;
    private boolean loaded;
    private volatile boolean shown;
    private volatile String state = "default";

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public MraidController(Activity activity, String baseUrl, String html, String[] supportedFeatures,
                           MraidListener listener, MraidEventListener eventListener) {
        this.activity = activity;
        this.supportedFeatures = supportedFeatures;
        this.listener = listener;
        this.eventListener = eventListener;

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page counts as the ad's load.
                if (!loaded) {
                    loaded = true;
                    listener.onLoaded(MraidController.this);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onFailed();
            }
        });
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.loadDataWithBaseURL(baseUrl, BRIDGE_SCRIPT + html, "text/html", "UTF-8", null);
    }

    /**
     * Puts the WebView on the activity, filling it.
     */
    public void show() {
        activity.addContentView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shown = true;
    }

    /**
     * Removes the WebView from the activity and destroys it.
     */
    public void destroy() {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        shown = false;
        webView.destroy();
    }

    /**
     * What the bridge script calls. Page calls arrive off the main thread: the state changes at
     * once, the listeners are called on the main thread.
     */
    final class Bridge {
        @JavascriptInterface
        public void open(String url) {
            handler.post(() -> eventListener.onOpenUrl(url));
        }

        /**
         * An expanded ad collapses to its default state; otherwise the ad is closed.
         */
        @JavascriptInterface
        public void close() {
            if ("expanded".equals(state)) {
                state = "default";
                handler.post(eventListener::onCollapse);
            } else {
                state = "hidden";
                handler.post(listener::onClose);
            }
        }

        @JavascriptInterface
        public void expand() {
            state = "expanded";
            handler.post(eventListener::onExpand);
        }

        @JavascriptInterface
        public void resize() {
            handler.post(eventListener::onResize);
        }

        @JavascriptInterface
        public void playVideo() {
            handler.post(eventListener::onPlayVideo);
        }

        @JavascriptInterface
        public void unload() {
            handler.post(eventListener::onUnload);
        }

        @JavascriptInterface
        public String getState() {
            return state;
        }

        @JavascriptInterface
        public boolean isViewable() {
            return shown;
        }

        @JavascriptInterface
        public boolean supports(String feature) {
            return Arrays.asList(supportedFeatures).contains(feature);
        }
    }
}

package com.cyratro.sdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Simple WebView whose size and position can be changed from JavaScript
 */
public class ResizableWebView extends WebView {
    /**
     * Converts dp from JavaScript to pixels, e.g. 320 dp at density 2.0 is 640 px.
     */
    protected final float density;
    private final Handler handler;
    private float targetHeight;
    private float targetWidth;
    private float posX;
    private float posY;

    /**
     * Applies the latest stored pixel size and position on the main thread. Size is truncated to
     * int, so 100.8 px becomes 100. If the view has no layout params yet, only the position is
     * applied.
     */
    protected Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {

            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = (int) targetWidth;
                params.height = (int) targetHeight;
                setLayoutParams(params);
            }

            setX(posX);
            setY(posY);

            invalidate();
        }
    };

    public ResizableWebView(final Context context, int initialWidth,
                            int initialHeight) {
        super(context);

        // The initial size is used as raw pixels and is not scaled by density, unlike setSize.
        this.targetWidth = initialWidth;
        this.targetHeight = initialHeight;

        density = context.getResources().getDisplayMetrics().density;

        // we must do cross thread layout updates (targetWidth/targetHeight)
        handler = new Handler(Looper.getMainLooper());

        // remove padding
        setPadding(0, 0, 0, 0);

        // remove scroll bars
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        // scroll bars inside the content, overlaid
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // enable JavaScript
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        // render on a hardware layer
        setLayerType(LAYER_TYPE_HARDWARE, null);

        setWebChromeClient(new WebChromeClient());
    }

    @JavascriptInterface
    public void repaint() {
        // JavaScript calls these methods off the UI thread, so the view changes are posted to the
        // main looper. Each run reads whatever the fields hold at that moment.
        handler.post(layoutUpdater);
    }

    @JavascriptInterface
    public void setSize(float width, float height) {
        // PLEASE NOTE: JavaScript needs device independent pixels,
        // so we must correct getting it into WebView

        this.targetHeight = density * height;
        this.targetWidth = density * width;

        // we must make sure to do the updates on the main thread
        repaint();
    }

    @JavascriptInterface
    public void setPosition(float x, float y) {
        // Scaled the same way as setSize. Example: x = 10 dp at density 3.0 gives setX(30).
        this.posY = density * y;
        this.posX = density * x;

        repaint();
    }
}

package com.cyratro.sdk.web;

import android.content.Context;

/**
 * The view showing a banner's content, reached by page scripts as "Banner".
 */
public class OverlayWebView extends ResizableWebView {

    public OverlayWebView(Context context, int initialWidth, int initialHeight) {
        super(context, initialWidth, initialHeight);
    }
}

package com.cyratro.sdk.web;

import android.content.Context;

/**
 * The close view drawn over a banner, reached by page scripts as "Close".
 */
public class CloseWebView extends ResizableWebView {

    public CloseWebView(Context context, int initialWidth, int initialHeight) {
        super(context, initialWidth, initialHeight);
    }
}

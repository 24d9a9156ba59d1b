package com.cyratro.sdk.core.mraid;

/**
 * The ad's mraid calls, forwarded by MraidController on the main thread.
 */
public interface MraidEventListener {
    void onOpenUrl(String url);

    /** mraid.close() of an expanded ad. */
    void onCollapse();

    void onExpand();

    void onResize();

    void onPlayVideo();

    void onUnload();
}

package com.cyratro.sdk.core.mraid;

/**
 * Load and close callbacks of an MraidController, called on the main thread.
 */
public interface MraidListener {
    /** The first page finished loading. */
    void onLoaded(MraidController controller);

    /** The page failed to load. */
    void onFailed();

    /** The ad called mraid.close() while not expanded. */
    void onClose();
}

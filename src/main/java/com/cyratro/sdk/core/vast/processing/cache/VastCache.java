package com.cyratro.sdk.core.vast.processing.cache;

import android.text.TextUtils;

import com.cyratro.sdk.core.images.VastContentLoader;
import com.cyratro.sdk.core.vast.model.VastContent;

/**
 * Parses a VAST tag with the loader and keeps the result when it can be played.
 */
public class VastCache {

    public enum VastCacheResult {
        SUCCESS, ERROR
    }

    private final VastContentLoader loader;
    /**
     * The content of the last successful fetch; null before it.
     */
    public VastContent content;

    public VastCache(VastContentLoader loader) {
        this.loader = loader;
    }

    /**
     * ERROR for a null or blank tag, a document that does not parse, or one without a media file.
     */
    public VastCacheResult fetch(String tag) {
        if (tag == null || tag.trim().isEmpty()) {
            return VastCacheResult.ERROR;
        }
        VastContent parsed;
        try {
            parsed = loader.load(tag);
        } catch (Exception e) {
            return VastCacheResult.ERROR;
        }
        if (TextUtils.isEmpty(parsed.mediaFileUrl)) {
            return VastCacheResult.ERROR;
        }
        content = parsed;
        return VastCacheResult.SUCCESS;
    }
}

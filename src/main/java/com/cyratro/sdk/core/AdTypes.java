/*
 * Lists the ad formats with the labels used on the wire and turns a label back into a format. Each
 * constant's toString returns its label, which can differ from its enum name, and parse compares
 * against those labels case-insensitively.
 */
package com.cyratro.sdk.core;

import android.text.TextUtils;

public final class AdTypes {

    /**
     * The label, not name(), is the wire form: SQUARE is sent as "ANDROID_SQUARE".
     */
    public static enum AdFormat {
        ANDROID_FULLSCREEN("ANDROID_FULLSCREEN"),
        SQUARE("ANDROID_SQUARE"),
        ANDROID_STANDARD("ANDROID_STANDARD"),
        BOTTOM_SCREEN("BOTTOM_SCREEN"),
        LINK("ANDROID_LINK"),
        NOTIFICATION("ANDROID_NOTIFICATION"),
        OFFER("ANDROID_OFFER"),
        ANDROID_VIDEO("ANDROID_VIDEO"),
        ANDROID_MRAID("ANDROID_MRAID"),
        ANY("ANDROID_ANY"),
        NONE("NONE");

        private final String label;

        private AdFormat(String val) {
            label = val;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Null or "" gives null; "android_square" gives SQUARE, while "SQUARE" gives NONE because only
     * labels are compared.
     */
    public static AdFormat parse(String name) {

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (name.equalsIgnoreCase(AdFormat.ANDROID_STANDARD.toString())) {
            return AdFormat.ANDROID_STANDARD;
        }
        if (name.equalsIgnoreCase(AdFormat.ANDROID_FULLSCREEN.toString())) {
            return AdFormat.ANDROID_FULLSCREEN;
        }
        if (name.equalsIgnoreCase(AdFormat.SQUARE.toString())) {
            return AdFormat.SQUARE;
        }
        if (name.equalsIgnoreCase(AdFormat.LINK.toString())) {
            return AdFormat.LINK;
        }
        if (name.equalsIgnoreCase(AdFormat.NOTIFICATION.toString())) {
            return AdFormat.NOTIFICATION;
        }
        if (name.equalsIgnoreCase(AdFormat.ANDROID_VIDEO.toString())) {
            return AdFormat.ANDROID_VIDEO;
        }
        if (name.equalsIgnoreCase(AdFormat.OFFER.toString())) {
            return AdFormat.OFFER;
        }
        if (name.equalsIgnoreCase(AdFormat.ANDROID_MRAID.toString())) {
            return AdFormat.ANDROID_MRAID;
        }
        // Only eight labels are recognised; "ANDROID_ANY", "BOTTOM_SCREEN" and any other text all
        // give NONE.
        return AdFormat.NONE;
    }


}

// Stand-in for the StartApp SDK (an ad service), not its real code: only what StartAppAdapter calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    /** Whether init ran; loads fail before it. */
    public static volatile boolean initialized;

    public static void init(Context context, String devId, boolean returnAds) {
        initialized = true;
    }

    public static void setUserConsent(Context context, String type, long timestamp, boolean enabled) {}
}

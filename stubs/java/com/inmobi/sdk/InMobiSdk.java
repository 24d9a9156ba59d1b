// Stand-in for the InMobi SDK (an ad service), not its real code: only what InmobiAdapter calls.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    /** Whether init ran; loads fail before it. */
    public static volatile boolean initialized;

    public static void init(Context context, String accountId, JSONObject consent) {
        initialized = true;
    }
}

// Stand-in for the StartApp SDK (an ad service), not its real code: only what StartAppAdapter calls.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private final Handler main = new Handler(Looper.getMainLooper());

    public StartAppAd(Context context) {}

    public static void disableSplash() {}

    /** Receives the ad on the main thread once the SDK is initialised, else reports a failure. */
    public void loadAd(AdEventListener listener) {
        main.post(() -> {
            if (StartAppSDK.initialized) {
                listener.onReceiveAd(this);
            } else {
                errorMessage = "SDK not initialized";
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    /** Displays, then hides, on the main thread. */
    public boolean showAd(AdDisplayListener listener) {
        main.post(() -> {
            listener.adDisplayed(this);
            listener.adHidden(this);
        });
        return true;
    }
}

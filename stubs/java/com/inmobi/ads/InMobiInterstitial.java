// Stand-in for the InMobi SDK (an ad service), not its real code: only what InmobiAdapter calls.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiInterstitial {
    private final InterstitialAdEventListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** Succeeds on the main thread once the SDK is initialised, else reports a failure. */
    public void load() {
        main.post(() -> {
            if (InMobiSdk.initialized) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus("SDK not initialized"));
            }
        });
    }

    /** Displays, then dismisses, on the main thread. */
    public void show() {
        main.post(() -> {
            listener.onAdDisplayed(this);
            listener.onAdDismissed(this);
        });
    }
}

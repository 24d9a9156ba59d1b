/*
 * Loads and shows interstitials through the InMobi SDK using only static state, so one request is
 * active per process. init must run first: it passes GDPR consent to the SDK and sets the flag
 * that requestInterstitial checks. A request stores the caller's callback and creates an ad with
 * the shared listener. That listener shows the ad as soon as it loads and forwards click, display,
 * failure and dismissal to whichever callback is stored at that moment.
 */
package com.cyratro.sdk.unityproxy.adapters;

import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiAdapter {

    private static boolean initialized = false;
    /**
     * Replaced by each request, so events from an earlier ad still in flight reach the newest
     * caller's callback; it is null after dismissal, which is why each forwarding method checks
     * it.
     */
    private static MediatorAdapterCallback callback;
    private static InMobiInterstitial interstitialAd;

    private static InterstitialAdEventListener listener = new InterstitialAdEventListener() {

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            super.onAdLoadSucceeded(inMobiInterstitial);
            // The ad is shown straight away and no load event is forwarded, so on success the
            // caller's first signal is onShown.
            inMobiInterstitial.show();
        }

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial,
                                   InMobiAdRequestStatus status) {
            if (callback != null) {
                callback.onError(status.getMessage());
            }
        }

        @Override
        public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            if (callback != null) {
                callback.onClick();
            }
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            if (callback != null) {
                callback.onShown();
            }
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            if (callback != null) {
                callback.onError("on ad display failed");
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            if (callback != null) {
                callback.onClose();
            }

            // Cleared after onClose, so any later event from this ad is dropped by the null
            // checks.
            callback = null;
            interstitialAd = null;
        }
    };

    public static void init(Context context, String accountId, boolean isGdpr, String consent) {
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", isGdpr);
            consentObject.put("gdpr", consent);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        InMobiSdk.init(context, accountId, consentObject);
        initialized = true;
    }


    public static void requestInterstitial(Context context, long placementId,
                                           final MediatorAdapterCallback callback) {
        // Without init the call fails at once through onError and creates no ad; a null callback
        // is tolerated here and in the listener.
        if (!initialized) {
            if (callback != null) {
                callback.onError("Mediator is not initialised");
            }

            return;
        }

        InmobiAdapter.callback = callback;

        interstitialAd = new InMobiInterstitial(context, placementId, listener);
        interstitialAd.load();
    }

    public static void requestRewarded(Context context, long placementId, final MediatorAdapterCallback callback) {
        // Rewarded requests take the same interstitial path with the same placement id, so they
        // report the same events and no reward event.
        requestInterstitial(context, placementId, callback);
    }
}

/*
 * Loads and shows interstitials after init has set user consent and started the SDK. Each request
 * creates a new ad, stores it in the static field and loads it. On receipt it shows the ad with a
 * display listener that maps shown, hidden, clicked and not-displayed to the caller's callback. A
 * failed load becomes onError with the SDK's message.
 */
package com.cyratro.sdk.unityproxy.adapters;

import android.content.Context;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * The ad object is static, so each request replaces it; each load shows the ad it loaded.
 */
public class StartAppAdapter {

    private static StartAppAd startAppAd;
    private static boolean initialized = false;

    public static void init(Context context, String devId,  boolean isEuUser, long hrsPasUntil) {
        StartAppSDK.setUserConsent(context, "pas", hrsPasUntil, isEuUser);
        StartAppSDK.init(context, devId, false);
        StartAppAd.disableSplash();
        // Set only after consent and SDK init, so requestInterstitial refuses to run until this
        // method has completed.
        initialized  = true;
    }

    public static void requestInterstitial(Context context, final MediatorAdapterCallback callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onError("Mediator is not initialised");
            }
            return;
        }

        // A final local is captured rather than the static field, so a later request overwriting
        // startAppAd cannot change which ad this listener shows.
        final StartAppAd loadingAd = new StartAppAd(context);
        startAppAd = loadingAd;
        loadingAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                loadingAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adDisplayed(Ad ad) {
                        // From here on the callback is dereferenced with no null check, so unlike
                        // the not-initialised path a null callback throws when any event fires.
                        callback.onShown();
                    }

                    @Override
                    public void adHidden(Ad ad) {
                        callback.onClose();
                    }

                    @Override
                    public void adClicked(Ad ad) {
                        callback.onClick();
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        // The SDK's not-displayed reason is turned into text with toString and
                        // passed on as the error message.
                        callback.onError(ad.getNotDisplayedReason().toString());
                    }
                });

            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                callback.onError(ad.getErrorMessage());
            }
        });
    }
}

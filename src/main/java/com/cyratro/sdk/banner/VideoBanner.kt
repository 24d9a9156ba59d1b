/*
 * Requests a fullscreen ad with a POST and, once banners arrive, launches AdActivity with the
 * first banner's VAST content. Presenter events broadcast back from that activity are turned into
 * listener callbacks. load must finish with a non-empty result before show is called, because show
 * reads banners[0] with !! and an empty array throws. When no ad id exists yet, load sends no
 * request and hands the instance to Ads.registerBanner. The receiver that load registers is
 * removed by destroy, which also starts AdActivity with a close extra so the ad closes.
 */
package com.cyratro.sdk.banner

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.cyratro.sdk.AdActivity
import com.cyratro.sdk.banner.listener.VideoBannerListener
import com.cyratro.sdk.core.AdRequest
import com.cyratro.sdk.core.AdTypes.AdFormat
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.BannerLoadCallback
import com.cyratro.sdk.core.AdSpot
import com.cyratro.sdk.core.broadcast.BannerEvent
import com.cyratro.sdk.core.broadcast.BroadcastIds
import com.cyratro.sdk.core.broadcast.LocalBroadcaster
import com.cyratro.sdk.core.config.Ads
import com.cyratro.sdk.core.images.VastContentLoader
import com.cyratro.sdk.core.vast.processing.cache.VastCache
import com.cyratro.sdk.intent.AdIdUtils
import com.cyratro.sdk.intent.ConnectivityHelper
import com.cyratro.sdk.intent.IntentLauncher
import com.cyratro.sdk.intent.ScreenUtils
import com.cyratro.sdk.network.RequestSender

class VideoBanner(context: Context) {

    /**
     * Replaced only by a non-empty parse result, so an empty answer keeps whatever an earlier load
     * stored; show uses only element 0.
     */
    private var banners: Array<BannerData?> = arrayOf()

    /**
     * Only the application context is kept. Starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK, which show and destroy set.
     */
    private var context = context.applicationContext
    private var listener: VideoBannerListener? = null
    /**
     * Per-load action from BroadcastIds; the receiver listens on it and on the shared event
     * action.
     */
    private var broadcastId: String? = null
    private val messageReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra is ignored, but BannerEvent.valueOf throws IllegalArgumentException
            // for a name that is not one of its constants.
            val extra = intent.getStringExtra("event")
            if (extra != null) {
                when (BannerEvent.valueOf(extra)) {
                    BannerEvent.OnPresenterReady -> listener?.onShown()
                    BannerEvent.OnPresenterClick -> listener?.onClick()
                    BannerEvent.OnPresenterClose -> listener?.onClose()
                    // The presenter's error carries no detail, so the listener gets the fixed text
                    // "Error".
                    BannerEvent.OnPresenterError -> listener?.onError("Error")
                    BannerEvent.OnPresenterInterrupt -> {
                        // An interrupt tears the ad down through the same path as a caller's
                        // destroy.
                        destroy()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    fun setListener(listener: VideoBannerListener) {
        this.listener = listener
    }

    fun load() {
        // Without an ad id no receiver is registered and no request is sent.
        if (AdIdUtils.getAdId() == null) {
            Ads.registerBanner(this)
        } else {
            broadcastId = BroadcastIds.getBroadcastId()
            LocalBroadcaster.getInstance(context).registerReceiver(messageReceiver, IntentFilter(broadcastId))
            LocalBroadcaster.getInstance(context).registerReceiver(messageReceiver, IntentFilter(BroadcastIds.getEventAction()))
            val requestParams = AdRequest(context, AdSpot.ORIENTATION)
            val responseCallback = object : BannerLoadCallback(context) {
                override fun onBannersParsed(datas: Array<BannerData?>) {
                    // Also reached from onFailure with an empty array, so a failed request ends in
                    // onNoAd, not onError.
                    if (datas.isNotEmpty()) {
                        banners = datas
                        listener?.onLoaded()
                    } else {
                        listener?.onNoAd()
                    }
                }
            }
            RequestSender.getInstance().enqueuePost(requestParams, responseCallback)
        }
    }

    fun show() {
        // These two formats are refused before any network or screen check.
        if (banners[0]!!.adFormat == AdFormat.ANDROID_MRAID || banners[0]!!.adFormat == AdFormat.ANDROID_VIDEO) {
            listener?.onError("MRAID and VIDEO currently are not supported")
            return
        }
        // All three must hold; for example a phone on mobile data or a tablet on Wi-Fi gets
        // onError("Error") and nothing is launched.
        if (ScreenUtils.isFullscreenSupported(context) && ConnectivityHelper.getNetworkType(context) == ConnectivityManager.TYPE_WIFI && !ScreenUtils.isTablet(context)) {
            val tag = banners[0]!!.vast
            val loader = VastContentLoader(context)
            val cache = VastCache(loader)
            // The VAST tag is fetched here, inside show, and only a SUCCESS result leads to the
            // activity.
            if (cache.fetch(tag) == VastCache.VastCacheResult.SUCCESS) {
                // onShown is reported here, before startActivity, and the receiver also reports it
                // on OnPresenterReady.
                listener?.onShown()
                val vastContent = cache.content
                val intent = Intent(context, AdActivity::class.java)
                // The component is pinned to this app's package name and AdActivity's class name.
                intent.component = ComponentName(context.packageName, AdActivity::class.java.name)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(Ads.EXTRA_VAST_CONTENT, vastContent)
                intent.putExtra(Ads.EXTRA_APP_ORIENTATION, ScreenUtils.getOrientation(context))
                intent.putExtra(Ads.EXTRA_BANNER_DATA, banners[0])
                context.startActivity(intent)
                // Tracking pixels are reported only after startActivity has been called.
                IntentLauncher.reportAndClear(banners[0]!!.trackingPixelsUrls, "trackingPixelsUrls")
            } else {
                listener?.onError("Error")
            }
        } else {
            listener?.onError("Error")
        }
    }

    fun destroy() {
        // The receiver is removed first, so events sent while the activity closes no longer reach
        // the listener.
        LocalBroadcaster.getInstance(context).unregisterReceiver(messageReceiver);
        val intent = Intent(context, AdActivity::class.java);
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.putExtra(Ads.EXTRA_BANNER_CLOSE, true);
        context.startActivity(intent);
    }
}

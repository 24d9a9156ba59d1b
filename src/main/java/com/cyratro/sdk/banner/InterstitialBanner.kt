/*
 * Loads a full-screen ad for the app-open spot and shows it through AdActivity. A non-empty reply
 * moves the banner to LOADED and calls onLoaded. The caller then calls show, which builds an
 * InterstitialPresenter, and that presenter's Ready event starts AdActivity with the presenter
 * wrapped in an ObjectBinder. The receiver listens on a per-load broadcast id and on the shared
 * event action. Click, open-url, close and error events end in destroy, which clears the id and
 * the banners so that a new load can start.
 */
package com.cyratro.sdk.banner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import com.cyratro.sdk.AdActivity
import com.cyratro.sdk.banner.listener.InterstitialBannerListener
import com.cyratro.sdk.core.AdRequest
import com.cyratro.sdk.core.AdTypes
import com.cyratro.sdk.core.BannerCallback
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.AdSpot
import com.cyratro.sdk.core.broadcast.BannerEvent
import com.cyratro.sdk.core.broadcast.BroadcastIds
import com.cyratro.sdk.core.broadcast.LocalBroadcaster
import com.cyratro.sdk.core.banner.InterstitialPresenter
import com.cyratro.sdk.core.banner.ObjectBinder
import com.cyratro.sdk.core.config.Ads
import com.cyratro.sdk.intent.AdIdUtils
import com.cyratro.sdk.intent.IntentLauncher
import com.cyratro.sdk.intent.NetworkUtils
import com.cyratro.sdk.network.ImpressionCounter
import com.cyratro.sdk.network.RequestSender

class InterstitialBanner(context: Context) {
    /**
     * CREATED or DESTROYED allow load, LOADED allows show, and SHOWN stops interrupt from tearing
     * the banner down.
     */
    private var state: BannerState
    private var broadcastId: String? = null
    private var context: Context
    private var banners = arrayOf<BannerData>()
    private var listener: InterstitialBannerListener? = null
    private var presenter: InterstitialPresenter? = null
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val name = intent.getStringExtra("event")
            if (name != null) {
                val event = BannerEvent.valueOf(name)
                when (event) {
                    // Ready while LOADED is what opens AdActivity, and display runs before onShown
                    // is reported.
                    BannerEvent.OnPresenterReady -> if (state === BannerState.LOADED) {
                        state = BannerState.SHOWN
                        display()
                        if (listener != null) {
                            listener!!.onShown()
                        }
                    } else {
                        destroy()
                    }
                    // Opening a URL reports a click and then destroys the banner, so the
                    // interstitial's lifecycle ends here.
                    BannerEvent.OnPresenterOpenUrl -> {
                        if (listener != null) {
                            listener!!.onClick()
                        }
                        destroy()
                    }
                    BannerEvent.OnPresenterClick -> {
                        if (listener != null) {
                            listener!!.onClick()
                        }
                        destroy()
                    }
                    // The size check skips counting once destroy has emptied the banners.
                    BannerEvent.OnPresenterTracking -> if (banners != null && banners.size > 0) {
                        ImpressionCounter.setCount(context, ImpressionCounter.getCount(context) + 1)
                        IntentLauncher.reportAndClear(banners[0].trackingPixelsUrls, "trackingPixelsUrls")
                    }
                    // onCloseTracking reads banners[0], so it must run before destroy empties the
                    // array.
                    BannerEvent.OnPresenterClose -> {
                        onCloseTracking()
                        if (listener != null) {
                            listener!!.onClose()
                        }
                        destroy()
                    }
                    BannerEvent.OnPresenterError -> {
                        if (listener != null) {
                            listener!!.onError("Interstitial banner error")
                        }
                        destroy()
                    }
                    BannerEvent.OnPresenterInterrupt -> interrupt()
                    else -> {}
                }
            }
        }
    }

    init {
        // The application context is kept instead of the one passed in, so this object holds no
        // activity.
        this.context = context.applicationContext
        this.state = BannerState.CREATED
    }

    fun setListener(listener: InterstitialBannerListener) {
        this.listener = listener
    }

    /**
     * Without an advertising id, the banner is passed to Ads.registerBanner with no state change;
     * otherwise a call outside CREATED or DESTROYED returns without effect.
     */
    fun load() {
        if (AdIdUtils.getAdId() == null) {
            Ads.registerBanner(this)
            return
        }
        if (!(state === BannerState.CREATED || state === BannerState.DESTROYED)) {
            return
        }
        broadcastId = BroadcastIds.newBroadcastId()
        state = BannerState.LOADING

        LocalBroadcaster.getInstance(context).registerReceiver(messageReceiver, IntentFilter(broadcastId))
        // A second registration adds the shared event action to the same receiver, so events under
        // that action arrive here as well as those under this load's id.
        LocalBroadcaster.getInstance(context).registerReceiver(messageReceiver, IntentFilter(BroadcastIds.getEventAction()))

        if (NetworkUtils.isConnected(context)) {
            RequestSender.getInstance().enqueuePost(
                AdRequest(
                    context,
                    AdSpot.APPOPEN
                ), object : BannerCallback(context) {
                    override fun onSuccess(datas: Array<BannerData>) {
                        if (state === BannerState.LOADING) {
                            if (datas.size > 0) {
                                state = BannerState.LOADED
                                banners = datas
                                if (listener != null) {
                                    listener!!.onLoaded()
                                }
                            } else {
                                if (listener != null) {
                                    listener!!.onNoAd()
                                }

                                destroy()
                            }
                        } else {
                            // A reply arriving in any other state is reported as an error that
                            // names that state, and then the banner is destroyed.
                            if (listener != null) {
                                listener!!.onError("Wrong banner state: It's : $state should be LOADING")
                            }
                            destroy()
                        }
                    }

                    override fun onFailure() {
                        if (listener != null) {
                            listener!!.onError("Banner request error")
                        }
                        destroy()
                    }

                })
        } else {
            // Unlike an empty reply, a missing network is reported as an error.
            if (listener != null) {
                listener!!.onError("Network is not available")
            }
            destroy()
        }
    }


    /**
     * Open ad
     */
    fun show() {
        // Does nothing unless a load has produced banners and no show has moved the state past
        // LOADED.
        if (state !== BannerState.LOADED) {
            return
        }

        // Only the first banner's format is checked; an MRAID or video format ends the banner with
        // an error before any presenter exists.
        if (banners[0].adFormat == AdTypes.AdFormat.ANDROID_MRAID ||
            banners[0].adFormat == AdTypes.AdFormat.ANDROID_VIDEO) {
            if (listener != null) {
                listener!!.onError("MRAID and VIDEO are not currently supported")
            }
            destroy()
            return
        }

        // broadcastId is non-null here because load sets it before LOADED can be reached, and
        // destroy, the only place that clears it, also leaves LOADED.
        presenter = InterstitialPresenter(context, banners[0], broadcastId!!)
    }


    /**
     * Marks the banner destroyed, unregisters the receiver and clears the loaded data
     */
    private fun destroy() {
        state = BannerState.DESTROYED
        LocalBroadcaster.getInstance(context).unregisterReceiver(messageReceiver)

        // Clearing the id and the banners leaves nothing of this load behind; the next load
        // assigns a fresh id.
        broadcastId = null
        banners = arrayOf()
    }

    /**
     * Show the banner view to Front
     */
    private fun display() {
        // Without a presenter, AdActivity would have nothing to show, so the banner is destroyed
        // instead.
        if (presenter == null) {
            destroy()
            return
        }
        val intent = Intent(context, AdActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

        // AdActivity unwraps the presenter with the same two keys: the binder from
        // EXTRA_BINDER_OBJECT inside the bundle at EXTRA_BUNDLE_OBJECT.
        val b = ObjectBinder(presenter!!)
        val extras = Bundle()
        extras.putBinder(Ads.EXTRA_BINDER_OBJECT, b)
        intent.putExtra(Ads.EXTRA_BUNDLE_OBJECT, extras)
        context.startActivity(intent)
    }

    /**
     * Call the close urls
     */
    private fun onCloseTracking() {
        IntentLauncher.reportAndClear(banners[0].closeUrls, "closeUrls")
    }

    /**
     * Destroys the banner unless it is already shown
     */
    private fun interrupt() {
        // Once SHOWN, an interrupt is ignored, so an ad already on screen is not torn down.
        if (state !== BannerState.SHOWN) {
            destroy()
        }
    }

}

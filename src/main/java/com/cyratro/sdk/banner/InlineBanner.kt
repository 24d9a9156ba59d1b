/*
 * A view that requests ads for its spot, keeps the returned banners and hands the first one to an
 * InlinePresenter that draws into this frame. State moves from CREATED through LOADING and LOADED
 * to SHOWN and ends in DESTROYED, from which load may start again. Each load picks a fresh
 * broadcast id and registers the receiver under it. The presenter is given that id, and the events
 * received under it drive listener callbacks, impression tracking and teardown. Constructors that
 * take XML attributes load and show on their own, while the context-only constructor waits for
 * explicit load and show calls.
 */
package com.cyratro.sdk.banner

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyratro.sdk.banner.listener.InlineBannerListener
import com.cyratro.sdk.core.BannerCallback
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.AdRequest
import com.cyratro.sdk.core.AdSpot
import com.cyratro.sdk.core.broadcast.BannerEvent
import com.cyratro.sdk.core.broadcast.BroadcastIds
import com.cyratro.sdk.core.broadcast.LocalBroadcaster
import com.cyratro.sdk.core.banner.InlinePresenter
import com.cyratro.sdk.core.config.Ads
import com.cyratro.sdk.intent.AdIdUtils
import com.cyratro.sdk.intent.IntentLauncher
import com.cyratro.sdk.intent.NetworkUtils
import com.cyratro.sdk.network.ImpressionCounter
import com.cyratro.sdk.network.RequestSender
import org.json.JSONException

class InlineBanner : FrameLayout {
    /**
     * Guards the public calls: only CREATED or DESTROYED allow a new load, and only LOADED allows
     * show.
     */
    private var state: BannerState
    /**
     * Replaced on each load and passed to the presenter; destroy does not clear it.
     */
    private var broadcastId: String? = null
    /**
     * Set only by a non-empty success response; show and both tracking methods read its first
     * entry.
     */
    private var banners = arrayOf<BannerData>()
    private var listener: InlineBannerListener? = null
    /**
     * Set only through automatedBanner, and it makes a successful response call show instead of
     * onLoaded.
     */
    private var autoShow = false
    private var presenter: InlinePresenter? = null

    /**
     * Turns the name in the "event" extra into a BannerEvent and reacts to the events this banner
     * handles; other events are ignored.
     */
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val eventName: String? = intent.getStringExtra("event")
            if (eventName != null) {
                val eventId = BannerEvent.valueOf(eventName)
                when (eventId) {
                    // Ready counts only while LOADED; in any other state the banner is torn down
                    // instead of being reported as shown.
                    BannerEvent.OnPresenterReady -> if (state === BannerState.LOADED) {
                        state = BannerState.SHOWN
                        if (listener != null) {
                            listener!!.onShown()
                        }
                    } else {
                        destroy()
                    }
                    // Open-url and click both report a click but, unlike close or error, leave the
                    // banner in place.
                    BannerEvent.OnPresenterOpenUrl, BannerEvent.OnPresenterClick -> if (listener != null) {
                        listener!!.onClick()
                    }
                    BannerEvent.OnPresenterTracking -> onReadyTrackingPixels()
                    // Close tracking and the listener call run before destroy unregisters this
                    // receiver.
                    BannerEvent.OnPresenterClose -> {
                        onCloseTracking()
                        if (listener != null) {
                            listener!!.onClose()
                        }
                        destroy()
                    }
                    BannerEvent.OnPresenterError -> {
                        if (listener != null) {
                            listener!!.onError("Banner error")
                        }
                        destroy()
                    }
                    BannerEvent.OnPresenterInterrupt -> interrupt()
                    else -> {}
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        state = BannerState.CREATED
    }

    /**
     * Inflating from attributes starts loading at once, so a banner declared in a layout shows
     * itself when an ad arrives.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        state = BannerState.CREATED

        // Automated Banner
        automatedBanner()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        state = BannerState.CREATED

        // Automated Banner
        automatedBanner()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        state = BannerState.CREATED

        // Automated Banner
        automatedBanner()
    }

    fun setListener(listener: InlineBannerListener) {
        this.listener = listener
    }

    /**
     * Automated Banner
     */
    private fun automatedBanner() {
        // autoShow must be set before load because the success callback reads it to choose between
        // show and onLoaded.
        autoShow = true
        load()
    }

    /**
     * Without an advertising id, the banner is passed to Ads.registerBanner and the method returns
     * with the state unchanged; a call while LOADING, LOADED or SHOWN does nothing.
     */
    fun load() {
        if (AdIdUtils.getAdId() == null) {
            Ads.registerBanner(this)
            return
        }
        if (!(state === BannerState.CREATED || state === BannerState.DESTROYED)) {
            return
        }
        this.broadcastId = BroadcastIds.newBroadcastId()
        this.state = BannerState.LOADING
        // Registering under the new id ties the receiver to the events of this load.
        LocalBroadcaster.getInstance(context).registerReceiver(this.messageReceiver, IntentFilter(this.broadcastId))

        if (NetworkUtils.isConnected(this.context)) {
            RequestSender.getInstance().enqueuePost(
                AdRequest(
                    getContext(),
                    AdSpot.REFRESH
                ), object : BannerCallback(this.context) {

                    @Throws(JSONException::class)
                    override fun onSuccess(datas: Array<BannerData>) {
                        // A response that arrives after the banner has left LOADING, for example
                        // after a destroy, is ignored.
                        if (state === BannerState.LOADING) {
                            if (datas.isNotEmpty()) {
                                state = BannerState.LOADED
                                banners = datas
                                if (autoShow) { // Automated Banner
                                    show()
                                } else if (listener != null) {
                                    listener!!.onLoaded()
                                }
                            } else {
                                if (listener != null) {
                                    listener!!.onNoAd()
                                }
                                destroy()
                            }
                        }
                    }

                    // A request failure reports an error and resets the state to DESTROYED, so
                    // load can be called again.
                    override fun onFailure() {
                        if (listener != null) {
                            listener!!.onError("Banner request error")
                        }
                        destroy()
                    }

                })
        } else {
            // With no network, this banner reports no ad rather than an error, then resets.
            if (listener != null) {
                listener!!.onNoAd()
            }
            destroy()
        }
    }

    /**
     * show only creates the presenter from this view, the first banner and the broadcast id; the
     * state stays LOADED until the presenter's Ready event arrives.
     */
    fun show() {
        if (state !== BannerState.LOADED) {
            return
        }
        if (broadcastId == null) {
            return
        }
        presenter = InlinePresenter(this, banners[0], broadcastId!!)
    }

    /**
     * Marks the banner destroyed, unregisters the receiver and clears the banner frame
     */
    private fun destroy() {
        state = BannerState.DESTROYED
        LocalBroadcaster.getInstance(context).unregisterReceiver(messageReceiver)
        // presenter is set only by show, so a banner destroyed before showing has no frame to
        // clear.
        if (presenter != null) {
            presenter!!.bannerFrame.removeAllViews()
        }
    }

    /**
     * Interrupt the banner handler
     */
    private fun interrupt() {
        destroy()
    }

    /**
     * Counts the impression and reports the tracking pixel urls
     */
    private fun onReadyTrackingPixels() {
        // Each tracking event adds one to the stored impression count, so a stored 4 becomes 5.
        ImpressionCounter.setCount(context, ImpressionCounter.getCount(context) + 1)
        IntentLauncher.reportAndClear(banners[0].trackingPixelsUrls, "trackingPixelsUrls")
    }

    /**
     * Call the close urls
     */
    private fun onCloseTracking() {
        IntentLauncher.reportAndClear(banners[0].closeUrls, "closeUrls")
    }

    /**
     * Attaching this banner view to the given view group
     */
    fun attachTo(decorView: ViewGroup?) {
        // A null group is ignored.
        if (decorView != null) {
            decorView.addView(this)
        }
    }
}

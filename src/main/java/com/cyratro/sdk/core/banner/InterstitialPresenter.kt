/*
 * Presents a banner full screen in a hosting activity: the banner view is built once at
 * construction, and attach hands it to the activity after locking orientation to the screen's
 * current shape. Events are sent as local broadcasts on the given id, and error, close, URL-open
 * and click events also finish the activity first. The activity is held only weakly, so
 * getActivity may return null once it is gone.
 */
package com.cyratro.sdk.core.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams as LP
import android.widget.FrameLayout
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.broadcast.BannerEvent
import com.cyratro.sdk.core.broadcast.LocalBroadcaster
import com.cyratro.sdk.intent.ScreenUtils
import java.lang.ref.WeakReference

/**
 * It will create an [android.view.View] to present the target and
 * dispatch its events.
 */

internal class InterstitialPresenter(
        context: Context,
        private val bannerData: BannerData,
        private val broadcastId: String)
    : BannerPresenter(), ActivityPresenter {


    /**
     * Set on attach and null until then, so events dispatched before attach finish nothing.
     */
    private var activityRef: WeakReference<Activity>? = null


    override fun getActivity(): Activity? {
        return activityRef?.get()
    }

    private val context: Context = context.applicationContext

    // The new frame only gets its layout params; the created banner becomes the layout.
    private val layout: FrameLayout = FrameLayout(context)
            .apply { layoutParams = FrameLayout.LayoutParams(LP.MATCH_PARENT, LP.MATCH_PARENT) }
            .let { build(this@InterstitialPresenter.context, bannerData) }


    /**
     * It will ask for the layout once the activity is ready.
     */
    override fun attach(activity: Activity): ViewGroup {
        activityRef = WeakReference(activity)

        val displayMetrics = ScreenUtils.getDisplayMetrics(context)
        // Equal width and height count as landscape; for example 1080x1920 pixels gives portrait.
        if (displayMetrics.widthPixels >= displayMetrics.heightPixels) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The same view is returned on each attach call, since it is built only once.
        return layout
    }


    private fun applyOrientation(activity: Activity) {

        val displayMetrics = ScreenUtils.getDisplayMetrics(context)

        if (displayMetrics.widthPixels >= displayMetrics.heightPixels) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    override fun onShow() {
    }

    override fun onHide() {
    }

    override fun onLoad() {
    }

    override fun onDismiss() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun closePresenter() {
        // Tracking does not finish the activity, because it is not in the finishing set in
        // dispatchEvent.
        dispatchEvent(BannerEvent.OnPresenterTracking)
    }

    override fun close() {
        // Dispatching first lets the close event finish the activity before destroy is called.
        dispatchEvent(BannerEvent.OnPresenterClose)
        destroy()
    }


    /**
     * Dispatch to the current listeners
     */
    override fun dispatchEvent(event: BannerEvent?) {
        // Finish the hosting activity on an error, a close, a URL open or a click
        if (event == BannerEvent.OnPresenterError ||
                event == BannerEvent.OnPresenterClose ||
                event == BannerEvent.OnPresenterOpenUrl ||
                event == BannerEvent.OnPresenterClick
        ) {
            activityRef?.get()?.finish()
        }

        val broadcastIntent = Intent(broadcastId).apply {
            // A null event is sent as the text "null", since toString on a nullable receiver
            // returns that.
            putExtra("event", event.toString())
        }

        LocalBroadcaster.getInstance(context).sendBroadcast(broadcastIntent)
    }
}

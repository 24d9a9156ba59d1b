/*
 * Shows a banner inside a frame the host supplies: the constructor builds the banner view into
 * that frame right away, and events go out as local broadcasts whose action is the given id, so
 * listeners registered for that id receive them.
 */
package com.cyratro.sdk.core.banner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.broadcast.BannerEvent
import com.cyratro.sdk.core.broadcast.LocalBroadcaster

internal class InlinePresenter private constructor() : BannerPresenter() {

    private lateinit var broadcastId: String
    private lateinit var bannerData: BannerData
    private lateinit var context: Context
    lateinit var bannerFrame: FrameLayout

    constructor(bannerFrame: FrameLayout, bannerData: BannerData, id: String) : this() {
        broadcastId = id
        this.bannerData = bannerData
        // Only the application context is kept for broadcasting, while the frame's own context is
        // still used to build the view.
        context = bannerFrame.context.applicationContext
        this.bannerFrame = bannerFrame
        bannerFrame.addView(build(bannerFrame.context, bannerData))
        bannerFrame.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Force this view to wrap content.
        bannerFrame.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }.also { bannerFrame.layoutParams = it }
    }

    override fun getActivity(): Activity? {
        return try {
            // If the frame's context is not an Activity the cast throws, and the catch turns that
            // into null.
            bannerFrame.context as Activity
        } catch (e: Exception) {
            null
        }
    }

    fun closePresenter() {
        bannerFrame.removeAllViews()
    }

    override fun dispatchEvent(event: BannerEvent?) {
        val broadcastIntent = Intent(broadcastId).apply {
            putExtra("event", event.toString())
        }

        LocalBroadcaster.getInstance(context).sendBroadcast(broadcastIntent)
    }
}

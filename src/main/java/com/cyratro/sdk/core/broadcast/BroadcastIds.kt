package com.cyratro.sdk.core.broadcast

import java.util.UUID

object BroadcastIds {
    private const val PREFIX = "com.cyratro.sdk.broadcast."

    /**
     * A new action for each banner load.
     */
    @JvmStatic
    fun newBroadcastId(): String = PREFIX + UUID.randomUUID()

    /**
     * The fixed action on which the video presenter reports to VideoBanner.
     */
    @JvmStatic
    fun getBroadcastId(): String = PREFIX + "video"

    /**
     * The app-wide action on which Ads broadcasts OnPresenterInterrupt.
     */
    @JvmStatic
    fun getEventAction(): String = PREFIX + "event"
}

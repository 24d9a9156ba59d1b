package com.cyratro.sdk.intent

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cyratro.sdk.core.config.Ads
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The advertising id, read once by Ads.init. Banners wait for it: null means not read yet, and ""
 * that it could not be read.
 */
object AdIdUtils {
    @Volatile
    private var adId: String? = null

    @Volatile
    private var adIdFlag = false

    @JvmStatic
    fun init(context: Context, listener: Ads.LoadListener) {
        val handler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                adIdFlag = info.isLimitAdTrackingEnabled
                adId = info.id
                handler.post { listener.onInitSuccess() }
            } catch (e: Exception) {
                adId = ""
                handler.post { listener.onInitFailure() }
            }
        }.start()
    }

    @JvmStatic
    fun getAdId(): String? = adId

    @JvmStatic
    fun getAdIdFlag(): Boolean = adIdFlag
}

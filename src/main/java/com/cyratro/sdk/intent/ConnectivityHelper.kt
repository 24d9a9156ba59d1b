package com.cyratro.sdk.intent

import android.content.Context
import android.net.ConnectivityManager

object ConnectivityHelper {
    /**
     * The active network's ConnectivityManager type, -1 when there is none.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.type ?: -1
    }
}

package com.cyratro.sdk.network

import android.content.Context
import com.cyratro.sdk.core.config.PreferenceStore

/**
 * The number of impressions shown so far, sent with each request.
 */
object ImpressionCounter {
    private const val KEY = "impressionCount"

    @JvmStatic
    fun getCount(context: Context): Int = PreferenceStore.getPreference(context, KEY, 0)

    @JvmStatic
    fun setCount(context: Context, count: Int) {
        PreferenceStore.putPreference(context, KEY, count)
    }
}

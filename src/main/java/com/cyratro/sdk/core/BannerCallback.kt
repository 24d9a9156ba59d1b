package com.cyratro.sdk.core

import android.content.Context

/**
 * Hands the banners of a parsed response, without the null slots, to onSuccess.
 */
abstract class BannerCallback(context: Context) : BannerLoadCallback(context) {

    override fun onBannersParsed(banners: Array<BannerData?>) {
        onSuccess(banners.filterNotNull().toTypedArray())
    }

    abstract fun onSuccess(datas: Array<BannerData>)
}

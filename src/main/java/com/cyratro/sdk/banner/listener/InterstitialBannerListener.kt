package com.cyratro.sdk.banner.listener

/**
 * What the app hears of a InterstitialBanner.
 */
interface InterstitialBannerListener {
    fun onLoaded()
    fun onNoAd()
    fun onShown()
    fun onClick()
    fun onClose()
    fun onError(msg: String)
}

package com.cyratro.sdk.unityproxy

/**
 * What Unity hears of an ad requested through OmeletProxy; Unity hands it in.
 */
interface OmeletPluginCallback {
    fun onLoaded()
    fun onShown()
    fun onClick()
    fun onClose()
    fun onError(msg: String)
}

package com.cyratro.sdk.unityproxy.adapters

/**
 * What Unity hears of a mediated ad; Unity hands it in.
 */
interface MediatorAdapterCallback {
    fun onShown()
    fun onClick()
    fun onClose()
    fun onError(msg: String)
}

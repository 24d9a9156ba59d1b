package com.cyratro.sdk.network

import org.json.JSONObject

/**
 * Hears the ad server's answer on the main thread.
 */
abstract class BaseResponseHandler {
    abstract fun onSuccess(result: JSONObject)

    abstract fun onFailure()
}

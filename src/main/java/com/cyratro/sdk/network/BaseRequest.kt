package com.cyratro.sdk.network

import org.json.JSONException
import org.json.JSONStringer

/**
 * A request body that RequestSender posts to the ad server.
 */
abstract class BaseRequest {
    @Throws(JSONException::class)
    abstract fun toJson(json: JSONStringer)
}

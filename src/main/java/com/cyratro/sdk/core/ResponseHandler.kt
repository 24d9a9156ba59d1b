package com.cyratro.sdk.core

/**
 * Names the ad spot a request asks for; AdRequest sends the constant's name as "spot".
 */
class ResponseHandler {
    enum class Callback {
        REFRESH, APPOPEN, ORIENTATION
    }
}

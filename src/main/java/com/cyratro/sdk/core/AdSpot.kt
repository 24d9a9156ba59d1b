package com.cyratro.sdk.core

/**
 * The ad spot a request asks for; AdRequest sends the constant's name as "spot".
 */
enum class AdSpot {
    REFRESH, APPOPEN, ORIENTATION
}

package com.cyratro.sdk.banner

/**
 * Life cycle of a banner: a load may start only from CREATED or DESTROYED.
 */
enum class BannerState {
    CREATED, LOADING, LOADED, SHOWN, DESTROYED
}

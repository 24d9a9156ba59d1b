package com.cyratro.sdk.core.broadcast

/**
 * Presenter events, sent by name as the "event" extra of a local broadcast.
 */
enum class BannerEvent {
    OnPresenterReady,
    OnPresenterOpenUrl,
    OnPresenterClick,
    OnPresenterTracking,
    OnPresenterClose,
    OnPresenterError,
    OnPresenterInterrupt
}

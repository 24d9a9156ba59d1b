/*
 * On API 21 and later, checks every resource request the web view makes against the banner's
 * external urls. A match reports the banner url and opens the request url, and the request then
 * still goes through the default handling.
 */
package com.cyratro.sdk.core.banner

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

internal class RequestInterceptClient constructor(
    presenter: ReportingBannerPresenter
) : ReportingBannerPresenter.BannerWebViewClient(presenter) {

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        val urlString = request.url.toString()
        if (presenter.matchesUrl(urlString)) {
            presenter.handleUrlOverride(
                view.context,
                presenter.currentBannerData!!.url,
                urlString
            )
        }
        return super.shouldInterceptRequest(view, request)
    }
}

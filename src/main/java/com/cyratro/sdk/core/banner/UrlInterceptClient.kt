/*
 * Does the same url check as the request-based client, through the deprecated string-url callback
 * that the presenter uses below API 21. A matching url is reported and opened, and then loaded as
 * usual.
 */
package com.cyratro.sdk.core.banner

import android.webkit.WebResourceResponse
import android.webkit.WebView

internal class UrlInterceptClient constructor(
    presenter: ReportingBannerPresenter
) : ReportingBannerPresenter.BannerWebViewClient(presenter) {

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun shouldInterceptRequest(
        view: WebView,
        url: String
    ): WebResourceResponse? {
        if (presenter.matchesUrl(url)) {
            presenter.handleUrlOverride(
                view.context,
                presenter.currentBannerData!!.url,
                url
            )
        }
        return super.shouldInterceptRequest(view, url)
    }
}

package com.cyratro.sdk.core.banner;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
* Client for lowly versioned devices.
*/
final class LegacyWebViewClient
    extends BannerPresenter.BannerWebViewClient {
    final BannerPresenter outer;

LegacyWebViewClient(BannerPresenter presenter) {
    presenter.super();
    outer = presenter;
    }

@Override
public WebResourceResponse shouldInterceptRequest(WebView webView, String urlString) {
    // A request to an external url is reported and opened like a click, but it still loads
    // through the default handling.
    if (this.outer.matchesUrl(urlString)) {
        this.outer.openUrl(webView.getContext(), this.outer.bannerData.url, urlString);
    }
    return super.shouldInterceptRequest(webView, urlString);
}
}

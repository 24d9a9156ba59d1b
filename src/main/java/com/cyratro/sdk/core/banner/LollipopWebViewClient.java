package com.cyratro.sdk.core.banner;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
* Client for highly versioned devices.
*/
final class LollipopWebViewClient
    extends BannerPresenter.BannerWebViewClient {
    final BannerPresenter outer;

LollipopWebViewClient(BannerPresenter presenter) {
    // Supplies the presenter as the enclosing instance that the inner client class requires.
    presenter.super();
    outer = presenter;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
    // A request to an external url is reported and opened like a click, but it still loads
    // through the default handling.
    String urlString = webResourceRequest.getUrl().toString();
    if (this.outer.matchesUrl(urlString)) {
        this.outer.openUrl(webView.getContext(), this.outer.bannerData.url, urlString);
    }
    return super.shouldInterceptRequest(webView, webResourceRequest);
}

}

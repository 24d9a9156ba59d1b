/*
 * Builds a banner as a FrameLayout stacking four views: a border web view, an overlay web view
 * with the banner html, a privacy info view, and a close web view on top. It also reports closes
 * and impressions through IntentLauncher and opens click targets. createBannerLayout must run
 * first, since it stores the banner data and views in fields that the listeners, the web view
 * clients and destroy all read later. Loading is chained through onPageFinished callbacks, and the
 * overlay's first finished load marks the page ready and sends the tracking pixels. destroy
 * releases the three web views and clears their fields.
 */
package com.cyratro.sdk.core.banner

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.cyratro.sdk.core.BannerData
import com.cyratro.sdk.core.BannerSettings
import com.cyratro.sdk.core.privacy.PrivacyInfoView
import com.cyratro.sdk.core.privacy.PrivacyPopup
import com.cyratro.sdk.web.BorderView
import com.cyratro.sdk.web.CloseWebView
import com.cyratro.sdk.web.OverlayWebView
import com.cyratro.sdk.intent.IntentLauncher
import com.cyratro.sdk.network.ImpressionCounter

/**
 * A banner presenter that reports its close urls, tracking pixels and clicks itself instead of
 * dispatching presenter events.
 */
abstract class ReportingBannerPresenter {

  /**
   * Set by createBannerLayout; every listener and client later reads it with !!, so they expect
   * the layout to have been built with non-null data.
   */
  internal var currentBannerData: BannerData? = null

  private var layout: FrameLayout? = null
  private var started : Boolean = false
  internal var closeWebView: CloseWebView? = null
  internal var overlayWebView: OverlayWebView? =
      null
  internal var borderView: BorderView? = null
  internal var infoView: PrivacyInfoView? = null
  /**
   * Volatile so that a write made in a web view callback is visible to isPageReady callers on
   * other threads. It flips to true once, which keeps tracking pixels from being sent twice.
   */
  internal @Volatile var pageReady: Boolean = false
  private val keyListener = BackKeyListener()
  /**
   * Pixels per axis, in MotionEvent coordinates and not scaled by density, that a touch may drift
   * from its down point and still count as a click.
   */
  private val touchSlop = 30
  /**
   * Cleared on each down, set by a move past the slop, and read on up.
   */
  internal var clickCancelled: Boolean = false
  private val touchListener: View.OnTouchListener = ClickTouchListener()
  internal var infoPopup: PrivacyPopup? = null

  /**
   * Both clients are built eagerly, but only one is assigned, by API level. The first overrides
   * the WebResourceRequest callback and the second the string-url one.
   */
  @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
  private val webClientLollipop: WebViewClient =
      RequestInterceptClient(this)
  private val webClientLegacy: WebViewClient =
      UrlInterceptClient(this)

  /**
   * Returns null when the ad format has no border markup or no close markup; otherwise it returns
   * a layout for the caller to attach.
   */
  @SuppressLint("ClickableViewAccessibility")
  fun createBannerLayout(context: Context, bannerData: BannerData?): FrameLayout?
  {
    this.currentBannerData = bannerData

    // A size of 0 counts as unset
    val width = bannerData?.contentWidth?.takeIf { it != 0 } ?: 320
    // For example, contentWidth 0 and contentHeight 250 give a 320 by 250 banner.
    val height = bannerData?.contentHeight?.takeIf { it != 0 } ?: 480

    val bannerType = currentBannerData!!.adFormat
    val closeValue = BannerSettings.getCloseValue(context, bannerType)
    // The border markup is checked before any view is created, and the close markup just below, so
    // a layout needs both.
    val borderValue = BannerSettings.getBorderValue(context, currentBannerData!!.adFormat) ?: return null

    if (closeValue != null)
    {
      val closeWebView = CloseWebView(context, width, height)
      this@ReportingBannerPresenter.closeWebView = closeWebView

      // Second link of the load chain. The overlay field is already assigned here, because loading
      // only starts after every view is built.
      closeWebView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
          super.onPageFinished(view, url)
          overlayWebView?.loadDataWithBaseURL(null, currentBannerData!!.html, "text/html", "UTF-8",
              null)
        }
      }

      // Sends close urls on each finger lift and returns true, consuming every touch event this
      // view receives.
      closeWebView.setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
          if (event.action == MotionEvent.ACTION_UP) {
            sendCloseUrls(currentBannerData!!.closeUrls)
          }
          return true
        }
      })
      // The same back-key listener goes on the close, overlay and border views, so back pressed
      // while any of them has focus sends close urls.
      closeWebView.setOnKeyListener(keyListener)
      val closeParams = FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT)
      closeParams.setMargins(0, 0, 0, 0)

      val overlayWebView = OverlayWebView(context, width, height)
      this@ReportingBannerPresenter.overlayWebView = overlayWebView
      overlayWebView.setOnKeyListener(keyListener)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        overlayWebView.webViewClient = webClientLollipop
      }
      else
      {
        overlayWebView.webViewClient = webClientLegacy
      }
      val overlayParams = FrameLayout.LayoutParams(width, height)


      // Banners that open urls from their html swallow drags only, while the others use
      // slop-based click detection.
      if (currentBannerData!!.openUrlsFromHtml)
      {
        // MoveTouchListener returns false for non-move events, so taps reach the page itself.
        overlayWebView.setOnTouchListener(MoveTouchListener)
      }
      else
      {
        overlayWebView.setOnTouchListener(touchListener)
      }
      val borderView = BorderView(context, closeWebView, overlayWebView, width, height, currentBannerData!!.adFormat)
      this@ReportingBannerPresenter.borderView = borderView
      // First link of the load chain: loads the close markup once the border page has finished.
      borderView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
          super.onPageFinished(view, url)
          this@ReportingBannerPresenter.closeWebView!!.loadDataWithBaseURL(null, closeValue, "text/html", "UTF-8", null)
        }
      }
      borderView.setOnKeyListener(keyListener)

      val borderParams = FrameLayout.LayoutParams(width, height)


      val infoView = PrivacyInfoView(context)
      this@ReportingBannerPresenter.infoView = infoView
      // The popup is always created, but it is only shown when the context is an Activity.
      infoPopup = PrivacyPopup(context)

      val infoParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT)

      infoView.setInfoListener(object: PrivacyInfoView.InfoListener {
        override fun onInfoClick() {
          if (context is Activity && infoPopup != null) {
            if (!infoPopup!!.isShowing) {
              val rootView = context.findViewById<View>(
                  android.R.id.content)
              // Anchored to the root of the content view and centred vertically; a second tap
              // while it is showing does nothing.
              infoPopup!!.showAt(rootView!!.rootView, Gravity.CENTER_VERTICAL, 0, 0)
            }
          }
        }
      })

      closeWebView.onResume()
      overlayWebView.onResume()
      borderView.onResume()
      // resumeTimers acts on every WebView in the process, not only the border view.
      borderView.resumeTimers()

      // The order of addView sets the stacking: border at the bottom, then overlay, then info,
      // with close on top.
      layout = FrameLayout(context)
      layout!!.addView(borderView, borderParams)
      layout!!.addView(overlayWebView, overlayParams)
      layout!!.addView(infoView, infoParams)
      layout!!.addView(closeWebView, closeParams)

      // This starts a chain: border finished loads the close markup, close finished loads the
      // html into the overlay, and overlay finished marks the page ready.
      borderView.loadDataWithBaseURL(null, borderValue, "text/html", "UTF-8", null)

      return layout
    }
    return null
  }


  /**
   * Consumes the back key by sending close urls; any other key returns false so the view handles
   * it.
   */
  internal inner class BackKeyListener : View.OnKeyListener
  {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean
    {
      when (keyCode)
      {
        KeyEvent.KEYCODE_BACK ->
        {
          sendCloseUrls(currentBannerData!!.closeUrls)
          return true
        }
        else -> return false
      }
    }
  }

  /**
   * Tracks a click across down, move and up. For a down at (100,100), a move to (120,135) gives dy
   * 35 > 30 and cancels the click, while a move to (125,125) stays within 30 on both axes, so the
   * up opens the banner url.
   */
  private inner class ClickTouchListener : View.OnTouchListener
  {
    private var downX: Float = 0f
    private var downY: Float = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean
    {
      return try
      {
        if (event.action == MotionEvent.ACTION_DOWN)
        {
          clickCancelled = false
          downX = event.x
          downY = event.y
          // Returning true on down and move keeps the gesture's later events coming to this
          // listener.
          true
        }
        else if (event.action == MotionEvent.ACTION_MOVE)
        {
          if (Math.abs(downX - event.x) > touchSlop)
          {
            clickCancelled = true
          }
          if (Math.abs(downY - event.y) > touchSlop)
          {
            clickCancelled = true
          }
          true
        }
        else if (event.action == MotionEvent.ACTION_UP)
        {
          if (currentBannerData != null && !clickCancelled)
          {
            sendClick(v.context, currentBannerData!!.url)
          }
          // Returns false on up even after a click, so the web view still receives the up.
          false
        }
        else
        {
          false
        }
      }
      catch (ignore: Throwable)
      {
        // Any exception thrown while handling the touch is swallowed, and the event is left
        // unconsumed.
        false
      }
    }
  }

  /**
   * Base for both interception clients. Its first finished load completes the chain, and every
   * navigation is handed to the presenter instead of loading in place.
   */
  internal open class BannerWebViewClient constructor(internal val presenter: ReportingBannerPresenter) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)
      if (!presenter.pageReady) {
        if (presenter.infoView != null && presenter.borderView != null && presenter.closeWebView != null) {
          // The last argument is the close view's x offset from the border view, rounded; for
          // example, a close at 300.4 and a border at 0 give 300.
          presenter.infoView!!.applyLayout(view.context, presenter.currentBannerData!!.adFormat,
              presenter.borderView!!.width, presenter.borderView!!.height,
              Math.round(presenter.closeWebView!!.x - presenter.borderView!!.x))
        }
        // Set even when the info layout step is skipped, so later page loads never resend the
        // pixels.
        presenter.pageReady = true
        presenter.sendTrackingPixels(view.context, presenter.currentBannerData!!.trackingPixelsUrls)
      }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      presenter.handleUrlOverride(view.context, presenter.currentBannerData!!.url, url)
      // Returning true keeps the web view from navigating on its own.
      return true
    }
  }

  /**
   * Gives the close view focus, so key events such as back reach its listener.
   */
  fun focusCloseView() {
    if (overlayWebView != null && closeWebView != null) {
      closeWebView!!.requestFocus()
    }
  }

  /**
   * Dismisses the popup, removes the views and releases each web view, ignoring exceptions. The
   * three web view fields end up null in both branches.
   */
  fun destroy() {
    if (infoPopup != null) {
      infoPopup!!.dismiss()
    }
    if (overlayWebView != null && closeWebView != null && borderView != null) {
      try {
        if (layout != null) {
          layout!!.removeAllViews()
        }
        releaseWebView(overlayWebView!!)
        releaseWebView(closeWebView!!)
        releaseWebView(borderView!!)
      } catch (ignore: Exception) {
      }

      closeWebView = null
      overlayWebView = null
      borderView = null
    } else {
      closeWebView = null
      overlayWebView = null
      borderView = null
    }
  }

  private fun releaseWebView(webView: WebView) {
    webView.onPause()
    // Clients are replaced before destroy so no callback reaches the presenter afterwards.
    webView.webChromeClient = null
    webView.webViewClient = WebViewClient()
    webView.destroy()
  }

  fun getKeyListener(): View.OnKeyListener {
    return keyListener
  }

  fun isPageReady(): Boolean {
    return pageReady
  }

  // True when the url contains, or matches the pattern of, one of the banner's external urls
  internal fun matchesUrl(url: String): Boolean {
    // contains is tried first, so a literal match returns before any regex is built; otherwise
    // each entry is compiled as a regex on every call.
    if (currentBannerData!!.externalUrls != null) {
      for (externalUrl in currentBannerData!!.externalUrls!!) {
        if (url.contains(externalUrl!!) || Regex(externalUrl).containsMatchIn(url)) {
          return true
        }
      }
    }
    return false
  }

  /**
   * An empty bannerUrl skips the report under "trackingPixelsUrls"; a null url skips opening.
   */
  fun handleUrlOverride(context: Context?, bannerUrl: String, url: String?) {
    if (!TextUtils.isEmpty(bannerUrl)) {
      val data = ArrayList<String>()
      data.add(bannerUrl)
      IntentLauncher.reportAndClear(data, "trackingPixelsUrls")
    }
    if (url != null) {
      IntentLauncher.openUrl(context, url)
    }
  }

  /**
   * Bumps the stored impression count before reporting the pixels, so a stored 4 becomes 5.
   */
  private fun sendTrackingPixels(context: Context, urls: List<String>) {
    val count = ImpressionCounter.getCount(context)
    ImpressionCounter.setCount(context, count + 1)
    IntentLauncher.reportAndClear(urls, "trackingPixelsUrls")
  }

  private fun sendCloseUrls(urls: List<String>) {
    IntentLauncher.reportAndClear(urls, "closeUrls")
  }

  private fun sendClick(context: Context, url: String) {
    IntentLauncher.openUrl(context, url)
  }

  /**
   * Hook for subclasses; nothing in this class calls it.
   */
  abstract fun onPresent()
}

/*
 * Turns an ad server's JSON answer into BannerData objects and hands them to the subclass through
 * onBannersParsed. onSuccess first passes each decorator entry to BannerSettings, stores a
 * non-zero configVersion, and then maps each element of "banners" into a BannerData. The result
 * keeps the response's indexes, and any entry that is not a JSON object stays null. String fields
 * whose JSON value is null arrive as the text "null" from optString and are turned back into
 * Kotlin null. onFailure skips parsing and reports an empty array.
 */
package com.cyratro.sdk.core

import android.content.Context
import android.text.TextUtils
import com.cyratro.sdk.core.AdTypes.AdFormat
import com.cyratro.sdk.core.config.PreferenceStore
import com.cyratro.sdk.core.decorator.DecoratorList
import com.cyratro.sdk.intent.IntentLauncher.OpenMode
import com.cyratro.sdk.network.BaseResponseHandler
import org.json.JSONArray
import org.json.JSONObject

/**
 * Default callback for parsing ad server JSON responses and saving parse results
 */
abstract class BannerLoadCallback(private val context: Context) : BaseResponseHandler() {
    /**
     * Rebuilt on each onSuccess; it is sized to the response and is not merged with earlier
     * results.
     */
    private var banners: Array<BannerData?> = arrayOf()
    var placeholderArray: JSONArray? = null
    var decoratorArray: JSONArray? = null
    var extraObject: JSONObject? = null

    /**
     * Parses the decorators and banners of the ad server's response
     *
     * @param result  The body of the ad server's response
     */
    override fun onSuccess(result: JSONObject) {
        // getJSONArray throws JSONException when "banners" is missing or is not an array, and then
        // onBannersParsed is not called; "decorators" is optional.
        val bannerArray = result.getJSONArray("banners")
        val decorators = result.optJSONArray("decorators")
        val decoratorList = DecoratorList(decorators)
        // Zero when DecoratorList holds no array, so no settings are saved.
        val decoratorCount = decoratorList.array?.length() ?: 0
        val decoratorObjectArray = arrayOfNulls<JSONObject>(decoratorCount)
        for (i in 0 until decoratorCount) {
            // optJSONObject gives null for entries that are not objects, and those nulls are still
            // passed to saveBannerSettings below.
            val jsonObject = decoratorList.array?.optJSONObject(i)
            decoratorObjectArray[i] = jsonObject
        }
        for (decoratorObject in decoratorObjectArray) {
            BannerSettings.saveBannerSettings(context, decoratorObject)
        }

        // store the config version whenever the server sends a non-zero one
        val defaultConfigVersion: Long = 0
        // optLong returns 0 when the key is missing or not numeric, which matches the default, so
        // nothing is stored in that case.
        val configVersion = result.optLong("configVersion")
        if (configVersion != defaultConfigVersion) {
            PreferenceStore.putPreference(context, "configVersion", configVersion)
        }
        // For example, three entries where the second is a string give [banner, null, banner].
        banners = arrayOfNulls(bannerArray.length())
        for (index in 0 until bannerArray.length()) {
            val bannerData: JSONObject? = bannerArray.optJSONObject(index)
            if (bannerData != null) {
                val banner = BannerData()
                val format = bannerData.optString("bannerType")
                // An empty bannerType leaves adFormat at BannerData's default, while a non-empty
                // type that matches none of the names (compared to each constant's toString,
                // ignoring case) gives NONE.
                if (format.isNotEmpty()) {
                    banner.adFormat = when {
                        TextUtils.isEmpty(format) -> null
                        format.equals(AdFormat.ANDROID_STANDARD.toString(), ignoreCase = true) -> AdFormat.ANDROID_STANDARD
                        format.equals(AdFormat.ANDROID_FULLSCREEN.toString(), ignoreCase = true) -> AdFormat.ANDROID_FULLSCREEN
                        format.equals(AdFormat.SQUARE.toString(), ignoreCase = true) -> AdFormat.SQUARE
                        format.equals(AdFormat.LINK.toString(), ignoreCase = true) -> AdFormat.LINK
                        format.equals(AdFormat.NOTIFICATION.toString(), ignoreCase = true) -> AdFormat.NOTIFICATION
                        format.equals(AdFormat.ANDROID_VIDEO.toString(), ignoreCase = true) -> AdFormat.ANDROID_VIDEO
                        format.equals(AdFormat.OFFER.toString(), ignoreCase = true) -> AdFormat.OFFER
                        format.equals(AdFormat.ANDROID_MRAID.toString(), ignoreCase = true) -> AdFormat.ANDROID_MRAID
                        else -> AdFormat.NONE
                    }
                }
                // "internal" or "external", in any case, picks the mode, any other non-empty text
                // sets openMode to null, and a missing or null value uses the fallback below.
                val openType = bannerData.optString("openType")
                if (openType.isNotEmpty() && !openType.equals("null", ignoreCase = true)) {
                    banner.openMode = if (!TextUtils.isEmpty(openType)) {
                        when {
                            openType.equals("internal", ignoreCase = true) -> OpenMode.Internal
                            openType.equals("external", ignoreCase = true) -> OpenMode.External
                            else -> null
                        }
                    } else {
                        null
                    }
                } else {
                    // The fallback depends on adFormat, so the format must be parsed first: LINK
                    // opens externally, every other format, including none, opens internally.
                    banner.openMode = if (banner.adFormat === AdFormat.LINK) OpenMode.External else OpenMode.Internal
                }
                // Several properties below read keys with other names, such as title from "status"
                // and imageUrl from "guid"; optInt and optString give 0 and "" when a key is
                // missing.
                banner.bannerId = bannerData.optInt("id")
                banner.title = bannerData.optString("status")
                banner.priority = bannerData.optInt("campaignId")
                banner.imageUrl = bannerData.optString("guid")
                banner.width = bannerData.optInt("imageWidth")
                banner.height = bannerData.optInt("imageHeight")
                banner.buttonText = bannerData.optString("image")
                if (banner.buttonText.equals("null", ignoreCase = true)) {
                    banner.buttonText = null
                }
                banner.clickUrl = bannerData.optString("title")
                if (banner.clickUrl.equals("null", ignoreCase = true)) {
                    banner.clickUrl = null
                }
                banner.url = bannerData.optString("url")
                if (banner.url.equals("null", ignoreCase = true)) {
                    banner.url = null
                }
                // Elements are read with optString, so each one is stored as text; a JSON null
                // element becomes "null" and is kept.
                val trackingPixelsUrlsArray = bannerData.optJSONArray("trackingPixelUrl")
                if (trackingPixelsUrlsArray != null) {
                    var i = 0
                    while (i < trackingPixelsUrlsArray.length()) {
                        val url = trackingPixelsUrlsArray.optString(i)
                        banner.trackingPixelsUrls.add(url)
                        i++
                    }
                }
                val clickTrackersArray = bannerData.optJSONArray("clickUrl")
                if (clickTrackersArray != null) {
                    var i = 0
                    while (i < clickTrackersArray.length()) {
                        val url = clickTrackersArray.optString(i)
                        banner.clickTrackers.add(url)
                        i++
                    }
                }
                val closeUrlsArray = bannerData.optJSONArray("closeUrl")
                if (closeUrlsArray != null) {
                    var i = 0
                    while (i < closeUrlsArray.length()) {
                        val url = closeUrlsArray.optString(i)
                        banner.closeUrls.add(url)
                        i++
                    }
                }
                // ttl is read from "decoratorId" and is 0 when that key is absent.
                banner.ttl = bannerData.optInt("decoratorId")
                banner.html = bannerData.optString("html")
                if (banner.html.equals("null", ignoreCase = true)) {
                    banner.html = null
                }
                // Absent or non-boolean values count as false.
                banner.openUrlsFromHtml = bannerData.optBoolean("openUrlsFromHtml", false)
                val externalUrlsArray = bannerData.optJSONArray("externalUrls")
                if (externalUrlsArray != null) {
                    var i = 0
                    while (i < externalUrlsArray.length()) {
                        val url = externalUrlsArray.optString(i)
                        banner.externalUrls.add(url)
                        i++
                    }
                }
                // This fixed host path is always appended after any URLs the server sent, so
                // externalUrls is never empty.
                banner.externalUrls.add("googleads.g.doubleclick.net/aclk")

                banner.contentWidth = bannerData.optInt("contentWidth")
                banner.contentHeight = bannerData.optInt("contentHeight")
                banner.landingPage = bannerData.optString("description")
                if (banner.landingPage.equals("null", ignoreCase = true)) {
                    banner.landingPage = null
                }
                banner.trackingId = bannerData.optString("buttonOkText")
                if (banner.trackingId.equals("null", ignoreCase = true)) {
                    banner.trackingId = null
                }
                banner.campaignId = bannerData.optString("buttonCancelText")
                if (banner.campaignId.equals("null", ignoreCase = true)) {
                    banner.campaignId = null
                }
                // The fallback argument covers only a missing key, so the check below also
                // replaces an empty or "null" bundle with the host app's package name.
                banner.appPackage = bannerData.optString("bundle", context.packageName)
                if (TextUtils.isEmpty(banner.appPackage) || banner.appPackage.equals("null", ignoreCase = true)) {
                    banner.appPackage = context.packageName
                }
                banner.extra = bannerData.optString("sdk")
                if (banner.extra.equals("null", ignoreCase = true)) {
                    banner.extra = null
                }
                // VideoBanner.show passes this tag to VastCache, so a null here makes the fetch
                // there the deciding step.
                banner.vast = bannerData.optString("vast")
                if (banner.vast.equals("null", ignoreCase = true)) {
                    banner.vast = null
                }
                // Stored at the same index it had in the response, which leaves gaps for skipped
                // entries.
                banners[index] = banner
            }
        }
        // The array can contain nulls, so subclasses must check each element.
        onBannersParsed(banners)
    }

    /**
     * A failed request counts as an answer without banners, so a VideoBanner listener gets onNoAd.
     */
    override fun onFailure() {
        onBannersParsed(arrayOf())
    }

    /**
     * Called when the callback is finished parsing ad's response
     */
    abstract fun onBannersParsed(banners: Array<BannerData?>)
}

package com.cyratro.sdk.core

import android.content.Context
import com.cyratro.sdk.core.AdTypes.AdFormat
import com.cyratro.sdk.core.config.PreferenceStore
import org.json.JSONObject
import java.util.Locale

/**
 * The decorator pages that the ad server sends for each banner type, and the built-in privacy
 * texts and icons.
 */
object BannerSettings {
    private const val PRIVACY_POLICY_HTML =
        "<h3>Privacy policy</h3><p>We collect device information, an advertising identifier and " +
                "ad interactions to show and measure ads. You can opt out of targeted advertising " +
                "at any time.</p>"

    /** Solid red square, the privacy popup's close icon. */
    private const val PRIMARY_ICON_DATA =
        "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAAIElEQVR42mNgGNnghJzcf3LwqIGjBo4aOGogaQaODAAApLOKXNGVuq8AAAAASUVORK5CYII="

    /** Solid blue circle, the privacy info icon. */
    private const val SECONDARY_ICON_DATA =
        "iVBORw0KGgoAAAANSUhEUgAAABQAAAAUCAYAAACNiR0NAAAARElEQVR42mNgoCeQi7rzHxummkFkGUysYUQZSqpheA0l1zCchlLVQEoNwzB01MBBaODgT4c0yXo0KRxoUnzRpIClBAAAgAtTH/CiXnoAAAAASUVORK5CYII="

    /**
     * Stores the decorator's close and border pages under its banner type.
     */
    @JvmStatic
    fun saveBannerSettings(context: Context, decorator: JSONObject?) {
        if (decorator == null) {
            return
        }
        val label = decorator.optString("bannerType").uppercase(Locale.US)
        PreferenceStore.putPreference(context, "close_$label", decorator.optString("close"))
        PreferenceStore.putPreference(context, "border_$label", decorator.optString("border"))
    }

    @JvmStatic
    fun getCloseValue(context: Context, format: AdFormat?): String? = getPage(context, "close_$format")

    @JvmStatic
    fun getBorderValue(context: Context, format: AdFormat?): String? = getPage(context, "border_$format")

    private fun getPage(context: Context, key: String): String? =
        PreferenceStore.getPreference(context, key, "").ifEmpty { null }

    @JvmStatic
    fun getPrivacyPolicyHtml(): String = PRIVACY_POLICY_HTML

    @JvmStatic
    fun getPrimaryIconData(): String = PRIMARY_ICON_DATA

    @JvmStatic
    fun getSecondaryIconData(): String = SECONDARY_ICON_DATA
}

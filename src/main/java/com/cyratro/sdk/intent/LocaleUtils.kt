/*
 * Gives the locale of the context's current resource configuration, read on each call.
 */
package com.cyratro.sdk.intent

import android.content.Context
import java.util.Locale

object LocaleUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getLocale(context: Context): Locale = context.resources.configuration.locale
}

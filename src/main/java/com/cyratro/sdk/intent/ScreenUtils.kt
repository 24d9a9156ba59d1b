/*
 * Reads screen facts from the context on each call: metrics, unit conversion, orientation, size
 * class, and the power and lock state.
 */
package com.cyratro.sdk.intent

import android.app.KeyguardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.TypedValue

object ScreenUtils {
    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /**
     * applyDimension multiplies dp by the density and the result is rounded: 10 dp at density 2.75
     * is 27.5, which rounds to 28.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int =
        Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), getDisplayMetrics(context)))

    /**
     * Divides by scaledDensity without rounding, so 42 px at a scaled density of 2.0 gives 21.0
     * sp.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun pxToSp(context: Context, px: Int): Float = px / getDisplayMetrics(context).scaledDensity

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    @JvmStatic
    fun getOrientation(context: Context): Int = context.resources.configuration.orientation

    /**
     * The size bits are masked out of screenLayout first, so large and xlarge screens both count
     * as tablets.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Immersive full screen came with KitKat.
     */
    @JvmStatic
    fun isFullscreenSupported(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    @JvmStatic
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    @JvmStatic
    fun isScreenLocked(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
}

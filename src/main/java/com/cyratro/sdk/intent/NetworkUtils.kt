/*
 * Checks whether the device has a connected network and whether this app or its caller holds a
 * permission.
 */
package com.cyratro.sdk.intent

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager

object NetworkUtils {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the left side is null, which is not equal to true, so the result
        // is false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun hasPermission(context: Context, name: String): Boolean =
        context.checkCallingOrSelfPermission(name) == PackageManager.PERMISSION_GRANTED
}

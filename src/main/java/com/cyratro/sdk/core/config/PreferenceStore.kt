/*
 * Reads, writes and removes single values in the app's default shared preferences, choosing the
 * typed accessor from the runtime type of the value passed in.
 */
package com.cyratro.sdk.core.config

import android.content.Context
import android.preference.PreferenceManager

object PreferenceStore {

    @JvmStatic
    fun <T> putPreference(context: Context, key: String, value: T) {
        val edit = PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit()

        // Types other than Boolean, String, Float, Long and Int write nothing, though apply still
        // runs.
        when (value) {
            is Boolean -> edit.putBoolean(key, value)
            is String -> edit.putString(key, value)
            is Float -> edit.putFloat(key, value)
            is Long -> edit.putLong(key, value)
            is Int -> edit.putInt(key, value)
            else -> {
            }
        }

        edit.apply()
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getPreference(context: Context, key: String, value: T): T {
        val pref = PreferenceManager.getDefaultSharedPreferences(context.applicationContext)
        // The passed value is both the default and the type selector, and an unsupported type
        // returns it unchanged. Reading a key stored under a different type can throw
        // ClassCastException.
        return when (value) {
            is Boolean -> pref.getBoolean(key, value)
            is String -> pref.getString(key, value)
            is Float -> pref.getFloat(key, value)
            is Long -> pref.getLong(key, value)
            is Int -> pref.getInt(key, value)
            else -> value
        } as T
    }

    @JvmStatic
    public fun remove(context: Context, key: String) {
        val edit = PreferenceManager.getDefaultSharedPreferences(context.applicationContext).edit()
        edit.remove(key)
        edit.apply()
    }
}

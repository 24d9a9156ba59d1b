package com.cyratro.sdk.core.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

/**
 * In-process broadcasts between the presenters and the banners, delivered on the main thread.
 */
class LocalBroadcaster private constructor(private var context: Context) {
    private val receivers = LinkedHashMap<BroadcastReceiver, MutableList<IntentFilter>>()
    private val handler = Handler(Looper.getMainLooper())

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        synchronized(receivers) {
            receivers.getOrPut(receiver) { ArrayList() }.add(filter)
        }
    }

    /**
     * Removes the receiver with all of its filters.
     */
    fun unregisterReceiver(receiver: BroadcastReceiver) {
        synchronized(receivers) {
            receivers.remove(receiver)
        }
    }

    /**
     * The matching receivers are collected now and called later on the main thread; one that is
     * unregistered in between is skipped.
     */
    fun sendBroadcast(intent: Intent): Boolean {
        val matched = synchronized(receivers) {
            receivers.filterValues { filters -> filters.any { it.matchAction(intent.action) } }.keys.toList()
        }
        handler.post {
            for (receiver in matched) {
                if (synchronized(receivers) { receivers.containsKey(receiver) }) {
                    receiver.onReceive(context, intent)
                }
            }
        }
        return matched.isNotEmpty()
    }

    companion object {
        private var instance: LocalBroadcaster? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): LocalBroadcaster {
            val appContext = context.applicationContext
            return instance?.also { it.context = appContext } ?: LocalBroadcaster(appContext).also { instance = it }
        }
    }
}

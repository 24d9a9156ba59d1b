package com.cyratro.sdk.intent

import android.content.Context
import com.cyratro.sdk.core.config.PreferenceStore
import java.util.UUID

object DeviceIds {
    /**
     * A random id, made on the first call and kept in preferences.
     */
    @JvmStatic
    fun getUserId(context: Context): String {
        var userId = PreferenceStore.getPreference(context, "userId", "")
        if (userId.isEmpty()) {
            userId = UUID.randomUUID().toString()
            PreferenceStore.putPreference(context, "userId", userId)
        }
        return userId
    }
}

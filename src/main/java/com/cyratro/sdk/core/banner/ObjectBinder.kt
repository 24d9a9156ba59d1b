/*
 * Holds one object in a Binder and returns it, unchecked-cast to whatever type the caller asks
 * for.
 */
package com.cyratro.sdk.core.banner

import android.os.Binder

class ObjectBinder(@JvmField val value: Any) : Binder() {

    fun getValue(): Any {
        return value
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> castValue(): V? {
        return value as V?
    }

}

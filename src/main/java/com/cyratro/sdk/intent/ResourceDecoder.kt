package com.cyratro.sdk.intent

import android.util.Base64

object ResourceDecoder {
    /**
     * Decodes the base64 data of a built-in image.
     */
    @JvmStatic
    fun decode(data: String): ByteArray = Base64.decode(data, Base64.DEFAULT)
}

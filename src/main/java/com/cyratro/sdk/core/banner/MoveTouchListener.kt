/*
 * Swallows move events only, so drags never reach the view, while taps and other actions pass
 * through to it.
 */
package com.cyratro.sdk.core.banner

import android.view.MotionEvent
import android.view.View

internal object MoveTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        return event.action == MotionEvent.ACTION_MOVE
    }
}

/*
 * Throttles view clicks so rapid taps reach the listener once per time window.
 */
package com.dormevo.camera.cute.interest.util

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击
 */
object RxUtils {

    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, listener: OnEvent) {
        doubleClick2(view, 500L, listener)
    }

    /**
     * Only the first click within each windowMs reaches the listener.
     */
    fun doubleClick2(view: View, windowMs: Long, listener: OnEvent) {
        // Starting at -windowMs lets the first click pass: at uptime 100 with a 500 ms window, 100
        // - (-500) = 600 >= 500.
        var lastClick = -windowMs
        view.setOnClickListener {
            val now = SystemClock.uptimeMillis()
            if (now - lastClick >= windowMs) {
                // The window restarts only on an accepted click; each view keeps its own lastClick
                // in this closure.
                lastClick = now
                listener.onEventClick()
            }
        }
    }
}

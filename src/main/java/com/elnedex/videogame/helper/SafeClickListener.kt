/*
 * Forwards a click only if defaultInterval ms have passed since the last forwarded click; clicks
 * at 0 and 400 ms give one call.
 */
package com.elnedex.videogame.helper

import android.os.SystemClock
import android.view.View

class SafeClickListener(
    private var defaultInterval: Int = 1000,
    private val onSafeClick: (View) -> Unit
) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        // Only accepted clicks restart the interval.
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeClick(v)
    }
}

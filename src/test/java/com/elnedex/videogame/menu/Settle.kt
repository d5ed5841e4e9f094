package com.elnedex.videogame.menu

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the main looper (letting background work finish) until the visible texts of the window and
 * its dialogs stay the same for a while, or 20 s pass. Returns those texts in view order.
 */
fun settle(activity: Activity): List<String> {
    var last = emptyList<String>()
    var same = 0
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
        val now = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) now.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).forEach { d -> d.window?.decorView?.let { walk(it) } }
        same = if (now == last) same + 1 else 0
        last = now
        if (same >= 6) return now
    }
    return last
}

/*
 * Ignores the answer and opens manual entry, passing a new View built on the activity.
 */
package com.elnedex.videogame.adding

import android.view.View

// opens manual ISBN entry
class ManualIsbnEntry constructor(private val activity: BarcodeScanActivity) : (Boolean) -> Unit {
    override fun invoke(enterIsbn: Boolean) {
        activity.manualEntry(View(activity))
    }
}

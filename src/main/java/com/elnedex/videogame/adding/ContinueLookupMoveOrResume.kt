/*
 * The itemId fixed at construction is the one opened when the dialog answer is true; false calls
 * the activity's onResume.
 */
package com.elnedex.videogame.adding

// opens the item view, or resumes scanning
internal class ContinueLookupMoveOrResume constructor(private val activity: BarcodeScanActivity, private val itemId: Int) :
    (Boolean) -> Unit {
    override fun invoke(moveOption: Boolean) {
        if (moveOption) {
            activity.moveToItemView(itemId)
        }
        else {
            activity.onResume()
        }
    }
}

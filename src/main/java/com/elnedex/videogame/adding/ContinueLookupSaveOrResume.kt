/*
 * Handles the dialog answer: on true, saveItem runs in a new Main-dispatcher coroutine and invoke
 * returns at once without resuming scanning; on false, scanning resumes.
 */
package com.elnedex.videogame.adding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// saves the item, or resumes scanning
class ContinueLookupSaveOrResume constructor(private val activity: BarcodeScanActivity) : (Boolean) -> Unit {
    override fun invoke(saveOption: Boolean) {
        if (saveOption) {
            CoroutineScope(Dispatchers.Main).launch {
                activity.saveItem()
            }
        }
        else {
            activity.onResume()
        }
    }
}

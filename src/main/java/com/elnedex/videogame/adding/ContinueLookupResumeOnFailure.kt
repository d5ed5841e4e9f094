package com.elnedex.videogame.adding

// resumes scanning whatever the dialog answer
class ContinueLookupResumeOnFailure constructor(private val activity: BarcodeScanActivity) : (Boolean) -> Unit {
    /**
     * The flag only satisfies the (Boolean) -> Unit callback shape.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") dismissDialog: Boolean) {
        activity.onResume()
    }
}

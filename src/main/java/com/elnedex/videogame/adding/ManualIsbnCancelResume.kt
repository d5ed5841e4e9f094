package com.elnedex.videogame.adding

// resumes scanning whatever the dialog answer
class ManualIsbnCancelResume constructor(private val activity: BarcodeScanActivity) : (Boolean) -> Unit {
    /**
     * The flag is ignored, so cancel and dismiss both resume scanning.
     */
    override fun invoke(dismissDialog: Boolean) {
        activity.onResume()
    }
}

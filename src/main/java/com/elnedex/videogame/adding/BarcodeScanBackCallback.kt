package com.elnedex.videogame.adding

import android.app.Activity
import android.content.Intent

import androidx.activity.OnBackPressedCallback

/**
 * Enabled from construction, so every back press is intercepted and ends the scanner with a result
 * instead of a plain cancel.
 */
class BarcodeScanBackCallback(private val scanActivity: BarcodeScanActivity) :
    OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val resultIntent = Intent()
        // tells the caller that the scanner was left with the back button
        resultIntent.putExtra("back_pressed_from", "BarcodeScanActivity")
        // return the bulk scan count to the caller
        resultIntent.putExtra("bulk_count", scanActivity.bulkScanCount)
        // RESULT_OK is sent even on back; callers tell this apart by the back_pressed_from extra.
        scanActivity.setResult(Activity.RESULT_OK, resultIntent)
        scanActivity.finish()
    }
}

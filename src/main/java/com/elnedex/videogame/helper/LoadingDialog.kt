/*
 * Shows a non-cancelable dialog with an indeterminate progress bar beside a message, built in code
 * and posted to the main thread after an optional delay. showLoadingDialog stores the built dialog
 * in the dialog field. dismissDialog first cancels any still-pending post on the same handler,
 * then dismisses the stored dialog if it exists and is showing. So calling dismissDialog before
 * the delay has elapsed stops the dialog from ever appearing.
 */
package com.elnedex.videogame.helper

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R

class LoadingDialog(val context: Context) {

    lateinit var dialog: AlertDialog
    /**
     * One handler per instance, so dismissDialog cancels only the posts made by this object.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    fun showLoadingDialog(message: String, delay: Long = 0L) {
        // Only an Activity that is not finishing can host the dialog; otherwise nothing is posted
        // at all.
        if (context !is Activity) return
        if (context.isFinishing) return
        // Even with a delay of 0, the block runs on a later pass of the main looper, not inline.
        mHandler.postDelayed({
            // create linear layout
            var linearLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                val padding = 30
                setPadding(padding, padding, padding, padding)
                gravity = Gravity.CENTER
                var linearParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                linearParam.gravity = Gravity.CENTER
                layoutParams = linearParam
            }

            // create progressBar
            var progressBar = ProgressBar(context).apply {
                isIndeterminate = true
                setPadding(0, 0, 30, 0)
                // Shares the row layout's wrap-content, centered params object with the spinner.
                layoutParams = linearLayout.layoutParams
            }

            // create textView
            var textView = TextView(context).apply {
                text = message
                textSize = 20f
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
            }

            // add progress bar and textview to linear layout
            linearLayout.apply {
                addView(progressBar)
                addView(textView)
            }

            //Main Dialog
            val builder = MaterialAlertDialogBuilder(
                context,
                R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
            ).apply {
                setCancelable(false) // if you want user to wait for some process to finish,
                setView(linearLayout)
            }
            val dialog = builder.create()
            // Kept in the field so that dismissDialog can reach it later.
            this.dialog = dialog
            val window: Window? = this.dialog.window
            if (window != null) {
                // Copies the current window attributes and overrides only the size, so the window
                // wraps its content.
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(dialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.attributes = layoutParams
            }

            this.dialog.show()
        }, delay)
    }

    fun dismissDialog() {
        // Runs before the checks below, so a pending show is cancelled even when they return
        // early.
        mHandler.removeCallbacksAndMessages(null)
        if (context !is Activity) return
        if (context.isDestroyed) return
        // isInitialized covers a dismiss that comes before any dialog was built.
        if (this::dialog.isInitialized && this.dialog.isShowing) {
            this.dialog.dismiss()
        }
    }
}

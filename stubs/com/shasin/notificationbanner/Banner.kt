// Stand-in for com.shasin:notificationbanner (not served here): shows an inflated layout as a
// banner over the activity, at its top or bottom edge, for a set time.
package com.shasin.notificationbanner

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class Banner private constructor() {
    /** The view inflated by the last [make]. */
    lateinit var bannerView: View
        private set

    private var activity: Activity? = null
    private var position = TOP
    private var duration = 0
    private val handler = Handler(Looper.getMainLooper())
    private val dismissRunnable = Runnable { dismissBanner() }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    /** Adds the banner to the activity's decor view; it is removed after the set duration. */
    fun show() {
        val decorView = activity?.window?.decorView as? ViewGroup ?: return
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            if (position == BOTTOM) Gravity.BOTTOM else Gravity.TOP
        )
        decorView.addView(bannerView, params)
        if (duration > 0) {
            handler.postDelayed(dismissRunnable, duration.toLong())
        }
    }

    fun dismissBanner() {
        handler.removeCallbacks(dismissRunnable)
        if (this::bannerView.isInitialized) {
            (bannerView.parent as? ViewGroup)?.removeView(bannerView)
        }
    }

    companion object {
        const val TOP = 1
        const val BOTTOM = 2

        private val instance = Banner()

        @JvmStatic
        fun getInstance(): Banner = instance

        /**
         * Inflates [layoutId] as the next banner, replacing one still on screen. [rootView] is the
         * view the library anchored to; here the banner goes on [activity]'s decor view instead.
         */
        @JvmStatic
        fun make(rootView: View?, activity: Activity, position: Int, layoutId: Int) {
            instance.dismissBanner()
            instance.activity = activity
            instance.position = position
            instance.bannerView = LayoutInflater.from(activity)
                .inflate(layoutId, activity.window.decorView as ViewGroup, false)
        }
    }
}

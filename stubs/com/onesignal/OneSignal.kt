// Stand-in for OneSignal's SDK (push back end not reachable here): start-up does nothing and the
// permission request answers false.
package com.onesignal

import android.content.Context

object OneSignal {
    @JvmStatic
    fun initWithContext(context: Context, appId: String) {
    }

    object Notifications {
        /** Answers false: this stand-in sends no notifications. */
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean = false
    }
}

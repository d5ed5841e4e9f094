/*
 * Suspends while the OneSignal SDK asks the user for notification permission.
 */
package com.elnedex.videogame.main

import com.onesignal.OneSignal

internal suspend fun requestNotificationPermission() {
    OneSignal.Notifications.requestPermission(true)
}

/*
 * Drives the weekly reminder in Robolectric: a boot broadcast must schedule a repeating alarm,
 * sending that alarm's PendingIntent must post one notification, and BootReceiver must still be
 * enabled afterwards. Broadcasts are only delivered when the main looper is idled, so each send is
 * followed by idle().
 */
package com.elnedex.videogame.helper

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.elnedex.videogame.R
import com.elnedex.videogame.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeeklyNotificationTest {

    @Test
    fun bootSchedulesTheWeeklyAlarmAndItsFiringPostsTheNotification() {
        val app = RuntimeEnvironment.getApplication()
        // The boot broadcast goes to whichever of the app's receivers are registered for it.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The interval is one week in milliseconds: 7 × 86,400 s × 1000 = 604,800,000.
        assertEquals(7 * 86400 * 1000L, alarm.interval)

        // Sending the alarm's operation directly delivers what the alarm would deliver when it
        // fires.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val notifications = app.getSystemService(NotificationManager::class.java)
        // single() fails if the firing posted no notification or more than one.
        val notification = shadowOf(notifications).allNotifications.single()
        assertEquals(true, notification.extras.getString(Notification.EXTRA_TITLE)!!.endsWith(app.getString(R.string.app_type)))
        // On Android 8 and later a notification needs an existing channel, so the channel named in
        // the notification must be registered.
        assertNotNull(notifications.getNotificationChannel(notification.channelId))
        // Tapping the notification must open MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        // the next reboot clears the alarm, so it must reach the receiver again
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, BootReceiver::class.java)))
    }
}

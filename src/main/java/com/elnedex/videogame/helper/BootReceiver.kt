package com.elnedex.videogame.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.icu.util.Calendar

class BootReceiver : BroadcastReceiver() {
    // Schedules the weekly reminder once the device has booted
    override fun onReceive(context: Context, intent: Intent) {
        // Other broadcasts delivered here are ignored.
        if (intent.action == "android.intent.action.BOOT_COMPLETED") {
            scheduleNotifications(context)
        }
    }

    fun scheduleNotifications(context: Context) {
        // After this runs, later boot broadcasts reach this receiver, which schedules the alarm again.
        val receiver = ComponentName(context, BootReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AlarmReceiver::class.java)
        // Request code 0 and the same intent yield the same PendingIntent, so setRepeating
        // replaces any earlier alarm instead of adding one.
        val pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // set alarm to fire at 15:13:00 every Sunday afternoon
        val updateTime = Calendar.getInstance()
        updateTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        updateTime[Calendar.HOUR_OF_DAY] = 15
        updateTime[Calendar.MINUTE] = 13
        updateTime[Calendar.SECOND] = 0
        updateTime[Calendar.MILLISECOND] = 0
        val calendar = Calendar.getInstance()
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Sunday of the current week may already be past. Moving it a week ahead keeps the alarm
        // from firing at once.
        if (updateTime.before(calendar)) {
            updateTime.add(Calendar.DATE, 7)
        }
        val updateTimeInMilis = updateTime.timeInMillis // Time to Fire the Alarm is set
        // 86400 s × 7 × 1000 = 604,800,000 ms. The L suffix keeps it Long for setRepeating.
        val sevenDays = 86400 * 7 * 1000L // Number of milliseconds in 7 days
        // Since API 19, repeating alarms are inexact, so delivery may drift from 15:13.
        alarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP, updateTimeInMilis,
            sevenDays, pendingIntent
        )
    }
}

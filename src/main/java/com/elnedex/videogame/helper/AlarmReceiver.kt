/*
 * When a broadcast arrives, sets up a notification channel and then posts a weekly-scan reminder
 * that opens MainActivity. The channel ID "icollecteverything" is used both to create the channel
 * and to build the notification, so the two must stay equal. The title combines "iCollect" with
 * the app_type string. The message appears in short form and in BigTextStyle, so the full text is
 * shown when the notification is expanded.
 */
package com.elnedex.videogame.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.app.NotificationCompat

import com.elnedex.videogame.R
import com.elnedex.videogame.main.MainActivity

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel = NotificationChannel(
            "icollecteverything", "My Notifications",
            NotificationManager.IMPORTANCE_MAX
        )

        // Configure the notification channel.
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.BLUE
        // Pattern in milliseconds: no delay, vibrate 1000, pause 500, vibrate 1000.
        notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
        notificationChannel.enableVibration(true)
        notificationManager.createNotificationChannel(notificationChannel)

        // open MainActivity in a fresh task
        val usageIntent = Intent(context, MainActivity::class.java)
        // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK first
        // removes any activities already in that task.
        usageIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Request code 0 with FLAG_IMMUTABLE: the system cannot fill in or change the intent when
        // the notification is tapped.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, usageIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val title = context.getString(R.string.app_type)
        val notification = NotificationCompat.Builder(context, "icollecteverything")
            .setSmallIcon(
                R.mipmap.ic_launcher_videogames
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setContentTitle("iCollect $title")
            .setContentText("When you have some free time, make sure you scan in any new items you've obtained this past week to keep your collections up-to-date.")
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("When you have some free time, make sure you scan in any new items you've obtained this past week to keep your collections up-to-date.")
            )
            .build()
        // Fixed ID 1, so a new reminder replaces one that is still showing instead of adding
        // another.
        notificationManager.notify(1, notification)
    }
}

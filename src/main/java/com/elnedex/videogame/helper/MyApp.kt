/*
 * Application subclass that, at process start, records itself as a global instance. It then picks
 * the RevenueCat and OneSignal app ids that match the app_type string resource and configures both
 * SDKs with them.
 */
package com.elnedex.videogame.helper

import android.app.Application

import com.elnedex.videogame.R
import com.onesignal.OneSignal
import com.revenuecat.purchases.LogLevel
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration

class MyApp : Application() {

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Set before configure, so messages during setup already use this level.
        Purchases.logLevel = LogLevel.INFO
        val appID = getString(R.string.app_type)
        val revenueCatID: String
        val oneSignalID: String

        // Matching is exact and case-sensitive; any other value, such as "Games", falls through to
        // the everything ids.
        when (appID) {
            "Music" -> {
                revenueCatID = REVENUE_CAT_ID_MUSIC
                oneSignalID = ONESIGNAL_APP_ID_MUSIC
            }
            "Books" -> {
                revenueCatID = REVENUE_CAT_ID_BOOKS
                oneSignalID = ONESIGNAL_APP_ID_BOOKS
            }
            "Movies" -> {
                revenueCatID = REVENUE_CAT_ID_MOVIES
                oneSignalID = ONESIGNAL_APP_ID_MOVIES
            }
            "Video Games" -> {
                revenueCatID = REVENUE_CAT_ID_GAMES
                oneSignalID = ONESIGNAL_APP_ID_GAMES
            }
            "Comic Books" -> {
                revenueCatID = REVENUE_CAT_ID_COMICS
                oneSignalID = ONESIGNAL_APP_ID_COMICS
            }
            else -> {
                revenueCatID = REVENUE_CAT_ID_EVERYTHING
                oneSignalID = ONESIGNAL_APP_ID_EVERYTHING
            }
        }
        Purchases.configure(
            PurchasesConfiguration.Builder(this, revenueCatID).build()
        )
        OneSignal.initWithContext(this, oneSignalID)
    }
}

package com.elnedex.videogame.helper

import android.content.Context

import com.elnedex.videogame.achievements.Achievements

suspend fun setupApp(forSwitch: Boolean, context: Context) {
    // A switch skips refetching config, achievements and purchases, and only selects a collection.
    if (!forSwitch) {
        // Get App config info
        Config.getAppConfig(context)

        // Get total number of saved items for user
        Achievements.getTotalItemsCountFromServer()
        // Get earned achievements
        Achievements.getEarnedAchievementsFromServer()
        // Get users purchases
        User.getPurchases()
    }

    val allConfigs = Config.allConfigs
    val allDisplayNames: List<String> = allConfigs.map { it["display_name"].asString() }

    // Keep the current display name if it still exists; otherwise fall back to the first
    // non-blank entry; with none at all, show an error.
    if (allDisplayNames.contains(Config.displayName)) {
        Config.setupCollection(context)
    } else if (allDisplayNames.any { it.isNotBlank() }) {
        val firstDisplayName = allDisplayNames.first { it.isNotBlank() }
        Config.displayName = firstDisplayName
        Config.setupCollection(context)
    } else {
        Helper.showErrorAlert("Error", "Config not found.", context)
    }
}

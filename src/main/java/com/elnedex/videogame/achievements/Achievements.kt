/*
 * Awards and displays achievements. Earned flags live in the Paper book "achievements", and each
 * server call goes through Network.callServer. showAchievementBanner finds an achievement's
 * definition in the bundled achievements.json and shows a bottom banner for it. It also posts the
 * achievement to the server on a background coroutine, and the local flag is written only when the
 * server replies "SAVED". totalItems is kept in memory only: getTotalItemsCountFromServer fills it
 * and awards every count milestone already passed, while savedItemsAchievement reads it to name a
 * milestone hit exactly.
 */
package com.elnedex.videogame.achievements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.material.color.MaterialColors
import com.elnedex.videogame.R
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.shasin.notificationbanner.Banner
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object Achievements {
    /**
     * Not persisted, so it is 0 in each new process until something assigns it.
     */
    var totalItems = 0

    /**
     * Stored in the default Paper book, not in "achievements", and read as false when the key is
     * absent.
     */
    @Suppress("SpellCheckingInspection")
    var facebookShared: Boolean
        get() = Paper.book().read("facebook_shared", false) ?: false
        set(value) { Paper.book().write("facebook_shared", value) }

    @Suppress("SpellCheckingInspection")
    var twitterShared: Boolean
        get() = Paper.book().read("twitter_shared", false) ?: false
        set(value) { Paper.book().write("twitter_shared", value) }

    /**
     * True as soon as any one of the five sort settings is something other than "title".
     */
    fun usedSort(): Boolean {
        return Config.mainSectionSort != "title" || Config.mainSort != "title" || Config.secondaryMainSort != "title" || Config.thirdMainSort != "title" || Config.fourthMainSort != "title"
    }

    /**
     * The banner appears only for ids found in the asset. An id already earned locally is skipped,
     * except "pro", which shows on every call.
     */
    @Suppress("SameParameterValue")
    fun showAchievementBanner(name: String, activity: Activity) {
        val achievement = getAchievement(name, activity)
        if (achievement.id.isNotBlank() && (!achievementAlreadyEarned(name) || name == "pro")) {
            // Runs alongside the banner without being awaited. If the server reply is not "SAVED",
            // the flag stays unset and the same banner can show again later.
            CoroutineScope(Dispatchers.IO).launch {
                saveAchievement(name)
            }
            val contentView = activity.findViewById<View>(android.R.id.content)
            val bannerParent =  (contentView as? ViewGroup)?.getChildAt(0)
            Banner.make(bannerParent, activity, Banner.BOTTOM, R.layout.item_achievement_alert)

            // The -1 is the fallback MaterialColors returns when the theme does not resolve the
            // attribute.
            val separatorColor = MaterialColors.getColor(activity, R.attr.separatorColor, -1)
            val primaryTextColor = MaterialColors.getColor(activity, R.attr.primaryTextColor, -1)
            val secondaryTextColor = MaterialColors.getColor(activity, R.attr.secondaryTextColor, -1)

            val titleTV = Banner.getInstance().bannerView.findViewById<TextView>(R.id.tv_title_achiev_alert)
            titleTV.text = achievement.title
            titleTV.setTextColor(primaryTextColor)

            val descriptionTV = Banner.getInstance().bannerView.findViewById<TextView>(R.id.tv_description_achiev_alert)
            descriptionTV.text = achievement.description
            descriptionTV.setTextColor(secondaryTextColor)

            val iconIV = Banner.getInstance().bannerView.findViewById<ImageView>(R.id.iv_icon_achiev_alert)
            // Looks up a drawable by the name in the achievement's image field. getIdentifier
            // returns 0 when no drawable has that name.
            iconIV.setImageResource(
                activity.resources.getIdentifier("@drawable/" + achievement.image, null, activity.packageName)
            )

            val llAchiev = Banner.getInstance().bannerView.findViewById<LinearLayout>(R.id.ll_achiev_alert)
            llAchiev.background = achievement.background
            Banner.getInstance().bannerView.setBackgroundColor(separatorColor)

            // Tapping the banner opens the achievements screen and dismisses the banner.
            llAchiev.setOnClickListener {
                val intent = Intent(activity, AchievementDisplayActivity::class.java)
                activity.startActivity(intent)
                Banner.getInstance().dismissBanner()
            }
            Banner.getInstance().setDuration(5000)
            Banner.getInstance().show()
        }
    }

    /**
     * Opens and parses the whole asset on every call. An unknown id is passed on as an empty map,
     * and the caller shows nothing unless the resulting id is non-blank.
     */
    private fun getAchievement(id: String, context: Context): Achievement {
        val inputStream = context.assets.open("achievements.json")
        val objectMapper = ObjectMapper()
        val achievementsJson = objectMapper.readValue<List<Map<String, Any>>>(inputStream.reader())
        val achievementMap = achievementsJson.firstOrNull { it["id"].asString() == id } ?: emptyMap()
        return Achievement(achievementMap, context)
    }

    /**
     * Exact match only: a wishlist count of 5 gives the id, while 4 or 6 give "".
     */
    val savedWishlistItemsAchievement: String
        get() {
            val wishlistCount = CollectionData.wishlistCount
            return when (wishlistCount) {
                5 -> "saved_5_wishlist_items"
                else -> ""
            }
        }

    /**
     * Once explore_settings is earned, views are no longer recorded. Items outside the five listed
     * keys are still written but never count toward the achievement.
     */
    fun setSettingsItemViewed(item: String, activity: Activity) {
        if (achievementAlreadyEarned("explore_settings")) return

        Paper.book("settings_items_viewed").write(item, true)

        val settingsAchievementItems = listOf("main_cell_display_viewed", "data_fields_viewed",
            "title_format_viewed", "default_field_data_viewed", "themes_viewed")
        // Both branches yield Unit. The banner fires on the view that completes the fifth key.
        return if (settingsAchievementItems.all { Paper.book("settings_items_viewed").read(it, false) == true })
            showAchievementBanner("explore_settings", activity)
        else {}
    }

    fun showSocialAchievement(name: String, activity: Activity) {
        // After a short delay, show the combined achievement once every social one is earned
        showAchievementBanner(name, activity)
        // Runs on the main thread because the banner touches views. The 6000 ms wait outlasts the
        // 5000 ms banner, but the check reads only local flags, so a server save slower than that
        // means the combined banner is not shown.
        CoroutineScope(Dispatchers.Main).launch {
            delay(6000)
            if (completedAllSocialAchievements()) {
                showAchievementBanner("completed_all_social", activity)
            }
        }
    }

    /**
     * All four flags must be set locally.
     */
    private fun completedAllSocialAchievements(): Boolean {
        return achievementAlreadyEarned("liked_on_facebook") && achievementAlreadyEarned("shared_on_facebook")
            && achievementAlreadyEarned("followed_on_twitter") && achievementAlreadyEarned("tweeted")
    }

    /**
     * Any reply other than "PASSED" leaves totalItems and the stored flags untouched.
     */
    suspend fun getTotalItemsCountFromServer() {
        val params = mutableMapOf("user_id" to User.user_id)
        val apiEndpoint = "https://www.catalog-app.example/mobile/achievements_collection_count.php"
        val result = Network.callServer(apiEndpoint, params)
        if (result["result"].asString() == "PASSED") {
            totalItems = result["count"].asInt()

            saveProratedTotalItemAchievements()

        }
    }

    suspend fun getEarnedAchievementsFromServer() {
        val params = mutableMapOf("user_id" to User.user_id)
        val apiEndpoint = "https://www.catalog-app.example/mobile/achievements_get.php"
        val result = Network.callServer(apiEndpoint, params)
        if (result["result"].asString() == "PASSED") {
            // Pulls each entry's "achievement" string, and entries that give a blank string are
            // then removed.
            val achievements = result["achievements"].asMapList().map { it["achievement"].asString() }.toMutableList()

            achievements.removeIf { it.isBlank() }

            for (achievement in achievements) {
                // Only adds flags. Achievements held locally but missing from the server list are
                // kept.
                if (!achievementAlreadyEarned(achievement)) {
                    Paper.book("achievements").write(achievement, true)
                }
            }

        }
    }

    /**
     * The local flag depends on the server saving the achievement, not on the request being sent.
     */
    private suspend fun saveAchievement(achievementTitle: String) {
        val params = mutableMapOf("user_id" to User.user_id, "achievement" to achievementTitle, "app" to Config.configType)
        val apiEndpoint = "https://www.catalog-app.example/mobile/achievements_insert.php"
        val result = Network.callServer(apiEndpoint, params)
        if (result["result"].asString() == "SAVED")
            Paper.book("achievements").write(achievementTitle, true)
    }

    /**
     * Posts to the server on every call while the count is at least 5. The marker key is written
     * whatever the server replies.
     */
    suspend fun saveProratedWishlistItemsAchievement() {
        val wishlistCount = CollectionData.wishlistCount
        if (wishlistCount >= 5) {
            saveAchievement("saved_5_wishlist_items")
            Paper.book("achievements").write("saved_prorated_wishlist_achievement", true)
        }
    }

    /**
     * Each threshold is checked on its own and saved in order, each awaiting its server call. For
     * example, with 300 items any of 10, 25, 100 and 250 not yet earned are saved, and 500 and
     * above are not.
     */
    private suspend fun saveProratedTotalItemAchievements() {
        if (totalItems >= 10 && !achievementAlreadyEarned("saved_10_items"))
            saveAchievement("saved_10_items")

        if (totalItems >= 25 && !achievementAlreadyEarned("saved_25_items"))
            saveAchievement("saved_25_items")

        if (totalItems >= 100 && !achievementAlreadyEarned("saved_100_items"))
            saveAchievement("saved_100_items")

        if (totalItems >= 250 && !achievementAlreadyEarned("saved_250_items"))
            saveAchievement("saved_250_items")

        if (totalItems >= 500 && !achievementAlreadyEarned("saved_500_items"))
            saveAchievement("saved_500_items")

        if (totalItems >= 750 && !achievementAlreadyEarned("saved_750_items"))
            saveAchievement("saved_750_items")

        if (totalItems >= 1000 && !achievementAlreadyEarned("saved_1000_items"))
            saveAchievement("saved_1000_items")
    }

    /**
     * Shared by every check above. A missing key reads as not earned.
     */
    fun achievementAlreadyEarned(name: String): Boolean {
        return Paper.book("achievements").read(name, false) ?: false
    }

    /**
     * Unlike the prorated check, only exact counts match: 250 gives "saved_250_items", but 251
     * gives "".
     */
    val savedItemsAchievement: String
        get() {
            when (totalItems) {
                10 -> return "saved_10_items"
                25 -> return "saved_25_items"
                100 -> return "saved_100_items"
                250 -> return "saved_250_items"
                500 -> return "saved_500_items"
                750 -> return "saved_750_items"
                1000 -> return "saved_1000_items"
            }
            return ""
        }
}

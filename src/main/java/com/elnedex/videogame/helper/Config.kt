/*
 * Keeps the app's settings and the active collection's field layout in one singleton. Settings are
 * stored in Paper, and many of their keys are prefixed with the current displayName. getAppConfig
 * loads the list of collection configs from a local JSON file or the server into allConfigs.
 * setupCollection then reads the entry for displayName, copies its names and ids into the plain
 * fields, and rebuilds the field lists through createFieldItems. The custom field and collection
 * methods call the server first, then refresh the config and rebuild those same shared lists.
 * displayName must be set before any prefixed property, setupCollection or a field edit is used.
 */
package com.elnedex.videogame.helper

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.achievements.Achievements
import io.paperdb.Paper
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.elnedex.videogame.helper.setupApp as fullSetupApp

/**
 * Each Paper-backed property reads or writes storage on every access and holds no cached copy, so
 * a getter always returns the latest stored value for its key.
 */
object Config {
    var currentTheme: String
        get() = Paper.book().read("current_theme", "Blue")
        set(value) {
            Paper.book().write("current_theme", value)
        }

    val themeId: Int
        get() {
            // An unrecognised stored name falls back to the blue style: "Purple" gives
            // PurpleTheme, while "Teal" gives BlueTheme, the same as the default.
            return when (currentTheme) {
                "Orange" -> R.style.OrangeTheme
                "Purple" -> R.style.PurpleTheme
                "Yellow" -> R.style.YellowTheme
                "Red" -> R.style.RedTheme
                "Blue" -> R.style.BlueTheme
                "Pink" -> R.style.PinkTheme
                "Green" -> R.style.GreenTheme
                else -> R.style.BlueTheme
            }
        }

    /**
     * This key has no displayName prefix, so the list is shared across all collections.
     */
    var hiddenSwitchItems: List<String>
        get() = Paper.book().read("hidden_switch_items", ArrayList<String>())
        set(value) {
            Paper.book().write("hidden_switch_items", value)
        }

    var collectionLayout: String
        get() = Paper.book().read("layout", "Extended List")
        set(value) {
            Paper.book().write("layout", value)
        }

    /**
     * Prefixed keys are built from displayName at each access. With displayName "Games" this reads
     * "Games_db_sort_direction", and switching collections makes the same property read a
     * different stored value.
     */
    var dbSortDirection: String
        get() = Paper.book().read("${displayName}_db_sort_direction", "Ascending")
        set(value) {
            Paper.book().write("${displayName}_db_sort_direction", value)
        }

    var collectionSearchBy: String
        get() = Paper.book().read("${displayName}_collection_search_by", "title")
        set(value) {
            Paper.book().write("${displayName}_collection_search_by", value)
        }

    var wishlistSearchBy: String
        get() = Paper.book().read("${displayName}_wishlist_search_by", "title")
        set(value) {
            Paper.book().write("${displayName}_wishlist_search_by", value)
        }

    /**
     * Changing this redirects every displayName-prefixed property above and below, and it selects
     * which entry getCurrentCollectionConfig returns.
     */
    var displayName: String
        get() = Paper.book().read("current_collection_display_name", "")
        set(value) {
            Paper.book().write("current_collection_display_name", value)
        }

    var currencyLocaleIdentifier: String
        get() = Paper.book().read("currency", "en_US")
        set(value) {
            Paper.book().write("currency", value)
        }

    var shakeToSelect: Boolean
        get() = Paper.book().read("shake_to_select", false)
        set(value) {
            Paper.book().write("shake_to_select", value)
        }

    /**
     * Read by glideLoadImage on each load; when false, images skip Glide's disk cache.
     */
    var saveImagesLocally: Boolean
        get() = Paper.book().read("save_images_locally", true)
        set(value) {
            Paper.book().write("save_images_locally", value)
        }

    var showTabBarBadges: Boolean
        get() = Paper.book().read("tab_bar_badges", true)
        set(value) {
            Paper.book().write("tab_bar_badges", value)
        }
    var showSectionCounts: Boolean
        get() = Paper.book().read("section_counts", false)
        set(value) {
            Paper.book().write("section_counts", value)
        }

    var lastNameFirst: Boolean
        get() = Paper.book().read("last_name_first", false)
        set(value) {
            Paper.book().write("last_name_first", value)
        }

    /**
     * The fallback is the private defaultDbSort, which only changes in setupCollection, so reads
     * made before setup fall back to "title".
     */
    var dbSort: String
        get() = Paper.book().read("${displayName}_db_sort", defaultDbSort)
        set(value) {
            Paper.book().write("${displayName}_db_sort", value)
        }

    /**
     * The default is a LinkedHashMap, which keeps filter groups in insertion order. filterItems
     * further down defaults to a HashMap, which does not.
     */
    var dbFilterItems: Map<String, ArrayList<String>>
        get() = Paper.book().read("${displayName}_db_filters", LinkedHashMap<String, ArrayList<String>>())
        set(value) {
            Paper.book().write("${displayName}_db_filters", value)
        }

    var dbSearchBy: String
        get() = Paper.book().read("${displayName}_db_search_by", "title")
        set(value) {
            Paper.book().write("${displayName}_db_search_by", value)
        }

    var wishlistFilterItems: Map<String, ArrayList<String>>
        get() = Paper.book().read("${displayName}_wishlist_filter", LinkedHashMap<String, ArrayList<String>>())
        set(value) {
            Paper.book().write("${displayName}_wishlist_filter", value)
        }

    var theSetting: Boolean
        get() = Paper.book().read("${displayName}_title_format_the", true)
        set(value) {
            Paper.book().write("${displayName}_title_format_the", value)
        }

    var aSetting: Boolean
        get() = Paper.book().read("${displayName}_title_format_a", true)
        set(value) {
            Paper.book().write("${displayName}_title_format_a", value)
        }

    var mainSectionSort: String
        get() = Paper.book().read("${displayName}_main_section_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_main_section_sort", value)
        }

    var mainSort: String
        get() = Paper.book().read("${displayName}_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_sort", value)
        }

    var secondaryMainSort: String
        get() = Paper.book().read("${displayName}_secondary_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_secondary_sort", value)
        }

    var thirdMainSort: String
        get() = Paper.book().read("${displayName}_third_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_third_sort", value)
        }

    var fourthMainSort: String
        get() = Paper.book().read("${displayName}_fourth_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_fourth_sort", value)
        }

    var mainSectionSortDirection: String
        get() = Paper.book().read("${displayName}_main_section_sort_direction", "Ascending")
        set(value) {
            Paper.book().write("${displayName}_main_section_sort_direction", value)
        }

    var mainSortDirection: String
        get() = Paper.book().read("${displayName}_main_sort_direction", "Ascending")
        set(value) {
            Paper.book().write("${displayName}_main_sort_direction", value)
        }

    var wishlistSectionSort: String
        get() = Paper.book().read("${displayName}_wishlist_section_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_wishlist_section_sort", value)
        }

    var wishlistSort: String
        get() = Paper.book().read("${displayName}_wishlist_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_wishlist_sort", value)
        }

    var secondaryWishlistSort: String
        get() = Paper.book().read("${displayName}_secondary_wishlist_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_secondary_wishlist_sort", value)
        }

    var thirdWishlistSort: String
        get() = Paper.book().read("${displayName}_third_wishlist_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_third_wishlist_sort", value)
        }

    var fourthWishlistSort: String
        get() = Paper.book().read("${displayName}_fourth_wishlist_sort", "title")
        set(value) {
            Paper.book().write("${displayName}_fourth_wishlist_sort", value)
        }

    var wishlistSectionSortDirection: String
        get() = Paper.book().read("${displayName}_wishlist_section_sort_direction", "Ascending")
        set(value) {
            Paper.book().write("${displayName}_wishlist_section_sort_direction", value)
        }

    var wishlistSortDirection: String
        get() = Paper.book().read("${displayName}_wishlist_sort_direction", "Ascending")
        set(value) {
            Paper.book().write("${displayName}_wishlist_sort_direction", value)
        }

    /**
     * Stored in a separate "persist" book rather than the default book, so it lives apart from
     * every other setting here.
     */
    var tutorialShown: Boolean
        get() = Paper.book("persist").read("tutorial_shown", false)
        set(value) {
            Paper.book("persist").write("tutorial_shown", value)
        }

    var showCloudSyncDialog: Boolean
        get() = Paper.book().read("cloud_sync_request", true)
        set(value) {
            Paper.book().write("cloud_sync_request", value)
        }

    /**
     * These plain fields keep their initial values until setupCollection overwrites them from the
     * current collection's config entry.
     */
    var singularName: String = "movie"
    var pluralName: String = "movie"
    var configId: Int = 0
    var configType: String = "movie"
    /**
     * Replaced by the config's "free_trial_scans" value during setupCollection.
     */
    var freeItemCount: Int = 50
    private var defaultDbSort: String = "title"
    /**
     * Rebuilt by createFieldItems, which sorts the list and replaces it with a new object, so a
     * reference taken before a rebuild will not see the new items.
     */
    var fieldItems = mutableListOf<FieldItem>()
    /**
     * Editing copy used by the custom field and collection screens. After a successful save it
     * holds the same FieldItem objects as fieldItems, not copies.
     */
    var workingFieldItems = mutableListOf<FieldItem>()
    /**
     * Subset of fieldItems that are visible and whose infoLabelLocation is empty or "desc". Each
     * item's shouldShow flag is set from stored preferences.
     */
    var infoFieldItems = mutableListOf<FieldItem>()
    /**
     * One map per collection entry. getAppConfig refills it, and deleteCustomCollection searches
     * it by display name.
     */
    var allConfigs = mutableListOf<Map<String, Any>>()
    /**
     * When false, configUpdateNeeded skips the server, but getAppConfig still downloads if no
     * local config file exists.
     */
    var isOnline = true
    var typeOfCode: String = ""
    /**
     * Keyed by each field's dbLabelLocation; zero means no slot. A later field with the same
     * location replaces an earlier one.
     */
    var dbCellData = HashMap<Int, FieldItem>()
    /**
     * Maps a cell label location to a column name. It is loaded from storage in setupCollection
     * before createFieldItems, so stored choices win over config defaults.
     */
    var cellLabelData = mutableMapOf<String, String>()
    var wishlistCellLabelData = mutableMapOf<String, String>()
    /**
     * Collected by createFieldItems from fields whose required value converts to true.
     */
    var requiredToSaveFields = mutableListOf<FieldItem>()
    /**
     * Reset to an empty FieldItem on each rebuild. If several fields are flagged, the last one in
     * config order wins.
     */
    var dbSearchSubtitleFieldItem = FieldItem()
    var webImageSearchQueryKey = ""
    var duplicateBarcodes = false
    var groupSeries: Boolean
        get() = Paper.book().read("group_series", false)
        set(value) {
            Paper.book().write("group_series", value)
        }

    var roundImageCorners: Boolean
        get() = Paper.book().read("round_image_corners", true)
        set(value) {
            Paper.book().write("round_image_corners", value)
        }

    var filterItems: Map<String, ArrayList<String>>
        get() = Paper.book().read("${displayName}_main_filter", HashMap<String, ArrayList<String>>())
        set(value) {
            Paper.book().write("${displayName}_main_filter", value)
        }

    /**
     * Filled by getAppConfig as display name to icon_name.
     */
    private val collectionIconNames = mutableMapOf<String, String>()

    /**
     * Builds a Glide request from a local path or a URL. Blank input and the literal "delete" load
     * the placeholder drawable and skip the cache setting.
     */
    fun glideLoadImage(imageUrlString: String, context: Context): RequestBuilder<Drawable> {
        if (imageUrlString.isBlank() || imageUrlString == "delete") {
            return Glide.with(context).load(R.drawable.placeholder).fitCenter()
        }
        // A path that exists on disk loads as a file; anything else is passed to Glide as a URL
        // string.
        val file = File(imageUrlString)
        var builder = if (file.exists()) {
            Glide.with(context).load(file)
        } else {
            Glide.with(context).load(imageUrlString)
        }
        // NONE turns off disk caching for this request only; the memory cache is unaffected.
        if (!saveImagesLocally) {
            builder = builder.diskCacheStrategy(DiskCacheStrategy.NONE)
        }
        // The placeholder shows while the image loads. The early return above applies fitCenter
        // but no placeholder.
        return builder.fitCenter().placeholder(R.drawable.placeholder)
    }

    /**
     * Runs the full setup on the IO dispatcher. Note the reversed argument order, (forSwitch,
     * context), of the imported function.
     */
    suspend fun setupApp(context: Context, forSwitch: Boolean = false) = withContext(Dispatchers.IO) {
        // The full setup in ConfigSetupApp.kt also loads achievements and purchases.
        fullSetupApp(forSwitch, context)
    }

    /**
     * Must run after displayName is set. It reads that entry from the local config file and,
     * because the later steps use the values read here, fills the fields in this order.
     */
    internal suspend fun setupCollection(context: Context) {
        val currentConfig = getCurrentCollectionConfig(context)
        singularName = currentConfig["singular_name"].asString("N/A")
        pluralName = currentConfig["plural_name"].asString("N/A")
        configId = currentConfig["id"].asInt()
        // configType must be set before createFieldItems, which checks it for "movie" to decide
        // whether to publish format values.
        configType = currentConfig["table_prefix"].asString()
        freeItemCount = currentConfig["free_trial_scans"].asInt(50)
        defaultDbSort = currentConfig["default_db_sort"].asString()
        typeOfCode = currentConfig["type_of_code"].asString("barcode")
        webImageSearchQueryKey = currentConfig["web_image_search_field"].asString("")
        // Stored label choices are loaded before the field rebuild, because createFieldItems only
        // fills locations that are still absent.
        cellLabelData = Paper.book().read("${displayName}_cell_label_data", mutableMapOf<String, String>())
        wishlistCellLabelData = Paper.book().read("${displayName}_wishlist_cell_label_data", mutableMapOf<String, String>())

        createFieldItems(currentConfig)
        CollectionData.getCollection(displayName, context)
        // Runs the prorated wishlist achievement while the flag in the "achievements" book is
        // false. This method never sets that flag itself.
        val shouldSaveWishlistAchievement = !Paper.book("achievements").read("saved_prorated_wishlist_achievement", false)
        if (shouldSaveWishlistAchievement) {
            Achievements.saveProratedWishlistItemsAchievement()
        }
    }

    /**
     * Downloads when the local file is missing or the server reports a newer config; otherwise it
     * reads the file. A failed download or an invalid file yields an empty map, which leaves
     * allConfigs empty.
     */
    suspend fun getAppConfig(context: Context) {
        val config = if (!Helper.getLocalFile("Config.json", context).exists()) {
            downloadConfigFile(context)
        } else if (configUpdateNeeded()) {
            downloadConfigFile(context)
        } else {
            getLocalAppConfig(context)
        }
        // Cleared before refilling, so collections missing from the new config drop out of
        // allConfigs.
        allConfigs.clear()
        for ((_, details) in config) {
            val detailsMap = details.asMap()
            allConfigs.add(detailsMap)
            val displayName = detailsMap["display_name"].asString()
            collectionIconNames[displayName] = detailsMap["icon_name"].asString()
        }
    }

    /**
     * Sends the stored server_datetime, whose default is empty. Any result other than "NO" or
     * "FAILED" counts as an update, and the new server time is stored before true is returned.
     */
    private suspend fun configUpdateNeeded(): Boolean {
        if (!isOnline) return false
        val data = mutableMapOf<String, Any>(
            "user_id" to User.user_id,
            "time_on_device" to Paper.book().read("server_datetime", "")
        )
        val response = Network.callServer("https://www.itemvault.example/mobile/get_config_refresh.php", data)
        val result = response["result"].asString()
        return when (result) {
            "NO", "FAILED" -> false
            else -> {
                Paper.book().write("server_datetime", response["server_datetime"].asString())
                true
            }
        }
    }

    /**
     * Returns the "configs" map only when it was also saved to disk. Every error path shows an
     * alert and returns an empty map.
     */
    internal suspend fun downloadConfigFile(context: Context): Map<String, Any> {
        val data = mutableMapOf<String, Any>(
            "user" to User.user
        )
        val response = Network.callServer("https://www.itemvault.example/mobile/get_configs_and_tiers.php", data)
        when {
            response["result"].asString() == "INVALID" -> {
                Helper.showErrorAlert("Error", "Invalid app configuration file.", context)
            }
            response["result"].asString() == "FAILED" -> {
                Helper.showErrorAlert("Error", "Could not download app configuration file.", context)
            }
            // This branch is reached only when the result is neither "INVALID" nor "FAILED" and
            // the response has entries. A missing "configs" key is passed through asMap and saved
            // as returned.
            response.isNotEmpty() -> {
                val configs = response["configs"].asMap()
                return if (saveConfigLocally(configs, context)) {
                    configs
                } else {
                    Helper.showErrorAlert("Error", "Could not save app configuration file.", context)
                    emptyMap()
                }
            }
            else -> {
                Helper.showErrorAlert("Error", "Could not download app configuration file.", context)
            }
        }
        return emptyMap()
    }

    /**
     * Writes the map as UTF-8 JSON to app_data/Config.json under filesDir and returns false on any
     * exception inside the try.
     */
    private fun saveConfigLocally(configMap: Map<String, Any>, context: Context): Boolean {
        // Serialization runs before the try, so an exception thrown here propagates instead of
        // becoming false.
        val jsonString = ObjectMapper().writeValueAsString(configMap)
        return try {
            val dest = File(context.filesDir, "app_data")
            if (!dest.exists()) {
                dest.mkdir()
            }
            val fileDestination = File(dest.absolutePath, "Config.json")
            // FileOutputStream without append replaces any existing file, and use closes the
            // stream even if the write throws.
            FileOutputStream(fileDestination).use { fos ->
                fos.write(jsonString.toByteArray(Charsets.UTF_8))
            }
            true
        } catch (exception: Exception) {
            exception.printStackTrace()
            false
        }
    }

    /**
     * Returns an empty map silently when the file is missing, and with an alert when its text
     * fails Validate.isValidJson.
     */
    fun getLocalAppConfig(context: Context): Map<String, Any> {
        val file = Helper.getLocalFile("Config.json", context)
        if (file.exists()) {
            Log.d("get_local_app_config", "File Exists")
            val bytes = file.inputStream().bufferedReader(Charsets.UTF_8).use { it.readText() }
            return if (Validate.isValidJson(bytes)) {
                val mapper = ObjectMapper()
                val type = object : TypeReference<Map<String, Any>>() {}
                mapper.readValue(bytes, type)
            } else {
                Helper.showSimpleAlert("Error", "Could not validate app configuration file.", context)
                emptyMap()
            }
        }
        return emptyMap()
    }

    /**
     * Looks up the entry whose top-level key equals displayName, so the config file's top-level
     * keys must match display names.
     */
    fun getCurrentCollectionConfig(context: Context): Map<String, Any> {
        val config = getLocalAppConfig(context)
        return config[displayName].asMap()
    }

    @Synchronized
    private fun createFieldItems(config: Map<String, Any>) {
        clearFieldItems()
        dbCellData.clear()
        requiredToSaveFields.clear()
        dbSearchSubtitleFieldItem = FieldItem()
        // Each field map is written back to JSON and read into a FieldItem, so Jackson's FieldItem
        // mapping decides which keys are kept.
        for (fieldMap in config["fields"].asMapList()) {
            val mapper = ObjectMapper()
            val json = mapper.writeValueAsString(fieldMap)
            val item = mapper.readValue(json, object : TypeReference<FieldItem>() {})
            if (configType == "movie" && item.columnName == "format") {
                Format.movieFormats = item.values
            }
            // Only absent locations are filled. A location set earlier, even to an empty column,
            // is left as it is, and personal_rating is never placed on the wishlist.
            if (item.cellLabelLocation.isNotEmpty()) {
                if (!cellLabelData.containsKey(item.cellLabelLocation)) {
                    cellLabelData[item.cellLabelLocation] = item.columnName
                }
                if (item.columnName != "personal_rating" && !wishlistCellLabelData.containsKey(item.cellLabelLocation)) {
                    wishlistCellLabelData[item.cellLabelLocation] = item.columnName
                }
            }
            if (item.dbLabelLocation != 0) {
                dbCellData[item.dbLabelLocation] = item
            }
            if (item.dbSearchSubtitle) {
                dbSearchSubtitleFieldItem = item
            }
            if (item.required.toBool()) {
                requiredToSaveFields.add(item)
            }
            fieldItems.add(item)
            // A visible field with infoLabelLocation "desc" or empty joins the info list. Any
            // other location keeps it out.
            if (item.isVisible && (item.infoLabelLocation.isEmpty() || item.infoLabelLocation == "desc")) {
                infoFieldItems.add(item)
            }
        }
        // Every collection needs a title field
        if (fieldItems.firstOrNull { it.columnName == "title" } == null) {
            fieldItems.add(0, FieldItem("Title", "title"))
        }
        // Sorts by sortOrder and breaks ties by fieldName. For example, Year(2), Genre(1) and
        // Director(1) come out as Director, Genre, Year.
        val sortedFieldItems = fieldItems.sortedWith(compareBy<FieldItem>({ it.sortOrder }, { it.fieldName })).toMutableList()
        val sortedInfoFieldItems = infoFieldItems.sortedWith(compareBy<FieldItem>({ it.sortOrder }, { it.fieldName })).toMutableList()
        // Both lists are replaced with new objects rather than sorted in place.
        fieldItems = sortedFieldItems
        infoFieldItems = sortedInfoFieldItems
        // By default every info field is shown
        val allInfoFieldNames = sortedInfoFieldItems.map { it.fieldName }
        // With no stored list, every info field shows. If the stored list is ["Genre"], only Genre
        // gets shouldShow = true and each other info field gets false.
        val fieldsToShow = Paper.book().read("${displayName}_fields_to_show", allInfoFieldNames)
        for (item in infoFieldItems) {
            item.shouldShow = fieldsToShow.contains(item.fieldName)
        }
    }

    /**
     * Clears only the two main lists; workingFieldItems, dbCellData and the label maps are
     * untouched.
     */
    fun clearFieldItems() {
        fieldItems.clear()
        infoFieldItems.clear()
    }

    /**
     * Rebuilds the field lists from the config file already on disk without contacting the server.
     * It returns "FAILED" when the current entry is empty.
     */
    suspend fun saveConfigChanges(context: Context): String = withContext(Dispatchers.IO) {
        val currentConfig = getCurrentCollectionConfig(context)
        if (currentConfig.isEmpty()) {
            "FAILED"
        } else {
            createFieldItems(currentConfig)
            "SAVED"
        }
    }

    /**
     * Sends the new field to the server. On "SAVED" it refreshes the config, rebuilds the field
     * lists and resets the working copy; otherwise it shows an alert and returns false.
     */
    suspend fun saveCustomField(fieldItem: FieldItem, context: Context): Boolean {
        val data = createCustomFieldSaveData(fieldItem)
        data["user"] = User.user
        data["display_name"] = displayName
        val response = Network.callServer("https://www.itemvault.example/mobile/save_config_custom_field.php", data)
        if (response["result"].asString() != "SAVED") {
            Helper.showErrorAlert("Save Error", "An error occurred when trying to save your changes to the server, please try again. If you continue to get this message please contact support.", context)
            return false
        }
        // getAppConfig runs before the new server_datetime is stored, so its refresh check still
        // sends the previous timestamp.
        getAppConfig(context)
        Paper.book().write("server_datetime", response["server_datetime"].asString())
        val newConfig = getCurrentCollectionConfig(context)
        if (newConfig.isNotEmpty()) {
            createFieldItems(newConfig)
            // addAll copies references, so editing an item in workingFieldItems also changes that
            // item in fieldItems.
            workingFieldItems.clear()
            workingFieldItems.addAll(fieldItems)
            return true
        }
        Helper.showErrorAlert("Save Error", "An error occurred when updating this collection, please try again. If you continue to get this message please contact support.", context)
        return false
    }

    /**
     * Works like saveCustomField but sends update data. That data carries user_id and the field
     * id, but no user or display_name entries.
     */
    suspend fun updateCustomField(fieldItem: FieldItem, context: Context): Boolean {
        val data = createCustomFieldUpdateData(fieldItem)
        val response = Network.callServer("https://www.itemvault.example/mobile/update_config_custom_field.php", data)
        if (response["result"].asString() != "SAVED") {
            Helper.showErrorAlert("Update Error", "An error occurred when trying to save your changes to the server, please try again. If you continue to get this message please contact support.", context)
            return false
        }
        getAppConfig(context)
        Paper.book().write("server_datetime", response["server_datetime"].asString())
        val newConfig = getCurrentCollectionConfig(context)
        if (newConfig.isNotEmpty()) {
            createFieldItems(newConfig)
            workingFieldItems.clear()
            workingFieldItems.addAll(fieldItems)
            return true
        }
        Helper.showErrorAlert("Update Error", "An error occurred when updating this collection, please try again. If you continue to get this message please contact support.", context)
        return false
    }

    /**
     * On server success it resets sort keys that used the column, refreshes stored sort values and
     * the config, and blanks label slots that held the column. It then rebuilds the fields and
     * reloads the collection.
     */
    suspend fun deleteCustomField(fieldItem: FieldItem, context: Context): Boolean {
        val data = mutableMapOf<String, Any>(
            "id" to fieldItem.fieldId,
            "user_id" to User.user_id,
            "column" to fieldItem.columnName,
            "config_type_id" to configId
        )
        val response = Network.callServer("https://www.itemvault.example/mobile/delete_config_custom_field.php", data)
        if (response["result"].asString() != "SAVED") {
            Helper.showErrorAlert("Delete Error", "An error occurred when trying to save your changes to the server, please try again. If you continue to get this message please contact support.", context)
            return false
        }
        // Runs before the config refresh, while the prefixed sort keys still point at the deleted
        // column.
        updateSortKey(fieldItem)
        CollectionData.updateSortValues(context)
        getAppConfig(context)
        Paper.book().write("server_datetime", response["server_datetime"].asString())
        // Slots are set to "" rather than removed. Because createFieldItems fills only absent
        // keys, a blanked slot stays empty instead of being refilled by another field.
        for ((key, value) in cellLabelData) {
            if (value == fieldItem.columnName) {
                cellLabelData[key] = ""
            }
        }
        Paper.book().write("${displayName}_cell_label_data", cellLabelData)
        for ((key, value) in wishlistCellLabelData) {
            if (value == fieldItem.columnName) {
                wishlistCellLabelData[key] = ""
            }
        }
        Paper.book().write("${displayName}_wishlist_cell_label_data", wishlistCellLabelData)
        val newConfig = getCurrentCollectionConfig(context)
        if (newConfig.isNotEmpty()) {
            createFieldItems(newConfig)
            workingFieldItems.clear()
            workingFieldItems.addAll(fieldItems)
            User.dataTimeStamp = "12345"
            CollectionData.getCollection(displayName, context)
            return true
        }
        Helper.showErrorAlert("Delete Error", "An error occurred when updating this collection, please try again. If you continue to get this message please contact support.", context)
        return false
    }

    /**
     * The editable, visible, sorts and filters flags are sent as 1 for every new field; required
     * comes from the item.
     */
    private fun createCustomFieldSaveData(fieldItem: FieldItem): MutableMap<String, Any> {
        return mutableMapOf<String, Any>(
            "sort_order" to fieldItem.sortOrder,
            "required" to fieldItem.required,
            "view" to fieldItem.viewType,
            "field_name" to fieldItem.fieldName,
            "column_name" to fieldItem.columnName,
            "view_label_location" to fieldItem.infoLabelLocation,
            "editable" to 1,
            "visible" to 1,
            "sorts" to 1,
            "filters" to 1
        )
    }

    /**
     * Identifies the field by fieldId and sends no editable, visible, sorts or filters flags, so
     * those stay as the server has them.
     */
    private fun createCustomFieldUpdateData(fieldItem: FieldItem): MutableMap<String, Any> {
        return mutableMapOf<String, Any>(
            "required" to fieldItem.required,
            "sort_order" to fieldItem.sortOrder,
            "id" to fieldItem.fieldId,
            "view" to fieldItem.viewType,
            "field_name" to fieldItem.fieldName,
            "column_name" to fieldItem.columnName,
            "user_id" to User.user_id
        )
    }

    /**
     * Builds a "custom" collection from workingFieldItems. On "SAVED" it refreshes the config and
     * stores the server time, but it does not switch displayName or rebuild the field lists.
     */
    suspend fun createCustomCollection(collectionName: String, context: Context): Boolean {
        val data = mutableMapOf<String, Any>(
            "display_name" to collectionName,
            "table_prefix" to "custom",
            "user" to User.user,
            "purchase" to "1",
            "verify_key" to ""
        )
        val fields = mutableListOf<Map<String, Any>>()
        // Mutates the working items in place: sortOrder becomes the list index, and a blank
        // columnName gets a name from it, so an unnamed third item (index 2) becomes "column_2".
        workingFieldItems.forEachIndexed { index, fieldItem ->
            fieldItem.sortOrder = index
            if (fieldItem.columnName.isEmpty()) {
                fieldItem.columnName = "column_$index"
            }
            // Every field is sent with required 1, whatever the item's own required value is.
            fields.add(mutableMapOf<String, Any>(
                "required" to 1,
                "editable" to 1,
                "filters" to 1,
                "sorts" to 1,
                "field_name" to fieldItem.fieldName,
                "view" to fieldItem.viewType,
                "view_label_location" to fieldItem.infoLabelLocation,
                "visible" to 1,
                "column_name" to fieldItem.columnName,
                "sort_order" to fieldItem.sortOrder
            ))
        }
        data["fields"] = fields
        val response = Network.callServer("https://www.itemvault.example/mobile/save_config_custom.php", data)
        // Only "SAVED" refreshes the config and returns true; anything else shows an error and
        // returns false.
        if (response["result"].asString() == "SAVED") {
            getAppConfig(context)
            Paper.book().write("server_datetime", response["server_datetime"].asString())
            return true
        }
        Helper.showErrorAlert("Save Error", "An error occurred when trying to save your changes to the server, please try again. If you continue to get this message please contact support.", context)
        return false
    }

    /**
     * Returns false with no alert when no loaded config has this display name, so getAppConfig
     * must have filled allConfigs first.
     */
    suspend fun deleteCustomCollection(collectionName: String, context: Context): Boolean {
        val collectionDetails = allConfigs.firstOrNull { it["display_name"].asString() == collectionName } ?: return false
        val data = mutableMapOf<String, Any?>(
            "id" to collectionDetails["id"].asInt(),
            "user_id" to User.user_id
        )
        val response = Network.callServer("https://www.itemvault.example/mobile/delete_config_custom.php", data)
        // Success here is "PASSED", unlike the "SAVED" used by the field and creation calls. Local
        // data is changed only after the server confirms.
        return if (response["result"].asString() == "PASSED") {
            Paper.book().write("server_datetime", response["server_datetime"].asString())
            var configs = getLocalAppConfig(context)
            allConfigs.remove(collectionDetails)
            // Removes the collection's local data before the config file is rewritten. If the save
            // below fails, the server copy and local data are already gone.
            Helper.deleteLocalCollection(collectionDetails["display_name"].asString(), context)
            // The config file's top-level key is the display name, so that key is removed and the
            // remaining map is written back.
            configs = configs.toMutableMap().apply { remove(collectionDetails["display_name"].asString()) }
            val saved = saveConfigLocally(configs, context)
            if (saved) {
                true
            } else {
                Helper.showErrorAlert("Error", "Something went wrong when trying to delete this collection, please try again.", context)
                false
            }
        } else {
            Helper.showErrorAlert("Server Error", "Something went wrong when trying to delete this collection, please try again.", context)
            false
        }
    }

    /**
     * Returns true only when the server answers "PASS". It shows no alert and refreshes nothing
     * locally, so callers handle both.
     */
    suspend fun changeCustomCollectionName(dataToSend: MutableMap<String, Any?>, context: Context): Boolean {
        val response = Network.callServer("https://www.itemvault.example/mobile/update_custom_name.php", dataToSend)
        return response["result"].asString() == "PASS"
    }

    /**
     * Checks each of the ten main and wishlist sort keys and resets any that use the column to
     * "title". Since the keys are prefixed, only the current collection is affected, and sort
     * directions are left unchanged.
     */
    fun updateSortKey(fieldItem: FieldItem) {
        val columnName = fieldItem.columnName
        if (mainSectionSort == columnName) mainSectionSort = "title"
        if (mainSort == columnName) mainSort = "title"
        if (secondaryMainSort == columnName) secondaryMainSort = "title"
        if (thirdMainSort == columnName) thirdMainSort = "title"
        if (fourthMainSort == columnName) fourthMainSort = "title"
        if (wishlistSectionSort == columnName) wishlistSectionSort = "title"
        if (wishlistSort == columnName) wishlistSort = "title"
        if (secondaryWishlistSort == columnName) secondaryWishlistSort = "title"
        if (thirdWishlistSort == columnName) thirdWishlistSort = "title"
        if (fourthWishlistSort == columnName) fourthWishlistSort = "title"
    }

    /**
     * Each id equals the Paper key of the setting it returns; an unknown id gives false.
     */
    fun settingsToggleStatus(id: String): Boolean {
        return when (id) {
            "round_image_corners" -> roundImageCorners
            "shake_to_select" -> shakeToSelect
            "group_series" -> groupSeries
            "save_images_locally" -> saveImagesLocally
            "tab_bar_badges" -> showTabBarBadges
            "last_name_first" -> lastNameFirst
            "section_counts" -> showSectionCounts
            else -> false
        }
    }

}

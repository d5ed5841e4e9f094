/*
 * Keeps the in-memory collection and wishlist rows, their counts and one shared search cache, and
 * decides how they are refreshed. getCollection picks a path from Config.isOnline and whether the
 * local database file exists: ask the server whether data changed, download everything, or rebuild
 * the lists from local data through applyFilters. Each server reply is branched on its "result"
 * string, and user-facing errors are shown on the Main dispatcher. The isWishlist flag decides
 * which list most methods read and write. Heavy work goes to top-level functions imported under
 * aliases, each run inside withContext, and two comparators give natural ordering where digit runs
 * compare as numbers.
 */
package com.elnedex.videogame.helper

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.elnedex.videogame.helper.applyFilters as applyFiltersWork
import com.elnedex.videogame.helper.deleteItems as deleteItemsWork
import com.elnedex.videogame.helper.isDuplicate as isDuplicateWork

/**
 * All fields are plain vars shared by every caller; several methods reassign displayItems and
 * wishlistDisplayItems rather than mutating them, so a reference taken earlier keeps the old list.
 */
object CollectionData {
    var collectionCount = 0
    var wishlistCount = 0
    var displayItems: MutableList<CollectionRow> = mutableListOf()
    var wishlistDisplayItems: MutableList<CollectionRow> = mutableListOf()
    /**
     * One cache serves both lists and holds whichever list was cached last; clearCollection and
     * clearWishlist each empty it.
     */
    private var cachedDisplayItems: MutableList<CollectionRow> = mutableListOf()
    /**
     * Chooses the target list in updateSortValues, deleteItem, the cache methods, searchCollection
     * and createSaveData.
     */
    var isWishlist = false


    /** Check data timestamp and then download data if new update **/
    suspend fun getCollection(collectionName: String, context: Context) {
        // The file name is the display name plus "_db" with slashes turned to dashes, e.g. "a/b"
        // gives "a-b_db"; only the file's existence is checked here, not its contents.
        val dbFile = context.getDatabasePath("${Config.displayName}_db".replace("/", "-"))
        val dbExists = dbFile.exists()

        if (Config.isOnline) {
            when {
                dbExists -> {
                    Log.d("get_collection", "Device Online, DB Exists")
                    checkForCollectionUpdates(collectionName, context)
                }
                else -> {
                    Log.d("get_collection", "Device Online, DB Not Found")
                    downloadCollection(context)
                }
            }
        } else {
            when (dbExists) {
                true -> {
                    Log.d("get_collection", "Device Offline, DB Exists")
                    // Offline with local data: both lists are rebuilt from the stored items,
                    // collection first, then wishlist.
                    applyFilters(wishlist = false, context)
                    applyFilters(wishlist = true, context)
                }
                else -> {
                    Log.d("get_collection", "Device Offline, DB Not Found")
                    // The early return leaves both display lists as they were.
                    Helper.showErrorAlert("Offline", "You appear to be offline and do not have a local collection saved. Please connect to the internet to download or create your collection.", context)
                    return
                }
            }
        }
    }

    /** Check server if data is modified since last download. If yes then download data from the server **/
    private suspend fun checkForCollectionUpdates(collectionName: String, context: Context) {
        // The stored timestamp lets the server tell whether data changed since the last download.
        val callData = mutableMapOf(
            "user" to User.user,
            "app_timestamp" to User.dataTimeStamp,
            "display_name" to collectionName,
        )
        val response = Network.callServer("https://www.vaultapp.example/mobile/offline_viewing_check.php", callData)
        val db = AppDataBase.getInstance(context)
        // This local val shadows the object's collectionCount field, which is not changed here.
        val collectionCount = db.itemDao().collectionCount()
        Log.d("collection_update", "************** Download Collection: ${response["result"].asString()} *****************")
        when {
            // Download new data if server has data change or user has no local data stored
            response["result"].asString() == "REFRESH" || collectionCount == 0 -> {
                User.dataTimeStamp = response["new_timestamp"].asString()
                downloadCollection(context)
            }
            response["result"].asString() == "FAILED" -> {
                // Alerts are shown on the Main dispatcher because they touch the UI.
                withContext(Dispatchers.Main) {
                    showUpdateCheckError(response, context)
                }
            }
            // Download is not required refresh local data
            else -> {
                applyFilters(wishlist = false, context)
                applyFilters(wishlist = true, context)
            }
        }
    }

    /** Download all server data for user **/
    private suspend fun downloadCollection(context: Context) {
        // Local items are deleted before the request is made, so the download starts from an empty
        // table whatever the result turns out to be.
        AppDataBase.getInstance(context).itemDao().deleteAll()

        val callData = mutableMapOf(
            "user" to User.user,
            "table_prefix" to Config.configType,
            "display_name" to Config.displayName,
        )
        val response = Network.callServerAndStoreItems("https://www.vaultapp.example/mobile/get_user_collection.php", callData, context)
        when (response["result"].asString()) {
            "PASS" -> {
                // Glide requires the disk cache to be cleared off the main thread, so it runs
                // here, while memory clearing is switched to Main.
                Glide.get(context).clearDiskCache()
                withContext(Dispatchers.Main) {
                    clearGlideMemory(context)
                }
                applyFilters(wishlist = false, context)
                applyFilters(wishlist = true, context)
            }
            "EMPTY" -> {
                // An empty result resets both lists and counts without running any filters.
                CollectionData.clearCollection()
                CollectionData.clearWishlist()
            }
            "FAILED" -> {
                withContext(Dispatchers.Main) {
                    showDownloadCollectionError(response, context)
                }
            }
            else -> {
                withContext(Dispatchers.Main) {
                    showDefaultDownloadError(context)
                }
            }
        }
    }

    /** Update sort values in the local item table to assist in sorting data **/
    fun updateSortValues(context: Context) {
        // Runs synchronously on the caller's thread. For each item of the active list it parses
        // the stored JSON, computes a title key and four keys from the configured sort columns,
        // and writes them back by id; first throws NoSuchElementException if a configured sort
        // column has no matching field item.
        val db = AppDataBase.getInstance(context)

        val items = if (isWishlist) {
            db.itemDao().getWishlist()
        } else {
            db.itemDao().getCollection()
        }

        val mapper = ObjectMapper()
        val elapsedMillis = measureTimeMillis {
            for (item in items) {
                val itemMap: Map<String, Any?> = mapper.readValue(item.jsonString)

                val primary = if (isWishlist) Config.wishlistSort else Config.mainSort
                val secondary = if (isWishlist) Config.secondaryWishlistSort else Config.secondaryMainSort
                val third = if (isWishlist) Config.thirdWishlistSort else Config.thirdMainSort
                val fourth = if (isWishlist) Config.fourthWishlistSort else Config.fourthMainSort
                val newPrimarySortTitle = Format.titleForSort(itemMap)

                val newPrimarySort = Format.itemForSort(itemMap, Config.fieldItems.first { it.columnName == primary })
                val newSecondarySort = Format.itemForSort(itemMap, Config.fieldItems.first { it.columnName == secondary })
                val newThirdSort = Format.itemForSort(itemMap, Config.fieldItems.first { it.columnName == third })
                val newFourthSort = Format.itemForSort(itemMap, Config.fieldItems.first { it.columnName == fourth })

                // The id comes from the parsed JSON's "id" key, not from the stored row object.
                db.itemDao().updatePrimarySort(itemMap["id"].asInt(), newPrimarySortTitle, newPrimarySort, newSecondarySort, newThirdSort, newFourthSort)
            }
        }
        // Integer division logs whole seconds, e.g. 2500 ms logs 2.
        Log.d("sorting", "UPDATE SORT: ${elapsedMillis/1000}")
    }

    /** Sort the collection or wishlist display items **/
    suspend fun sortCollection(wishlist: Boolean, searching: Boolean = false, context: Context) {
        withContext(Dispatchers.Default) {
            sortCollectionSections(wishlist, searching, context)
        }
    }

    /** Apply user filters to the main list **/
    suspend fun applyFilters(wishlist: Boolean, context: Context) {
        // applyFiltersWork is the top-level applyFilters imported under an alias, so this call
        // does not recurse into this method.
        withContext(Dispatchers.IO) {
            applyFiltersWork(context, wishlist)
        }
    }

    /** Empty active filter list and reapply filters (which will remove all filters) **/
    suspend fun clearFilters(context: Context, wishlist: Boolean) {
        when (wishlist) {
            // Both filter maps are replaced with empty ones before reapplying, so every filter of
            // that list is dropped.
            true -> Config.wishlistFilterItems = linkedMapOf()
            false -> Config.filterItems = hashMapOf()
        }
        applyFilters(wishlist, context)
    }

    /** Delete an item from both local and server storage **/
    suspend fun deleteItem(itemId: Int, context: Context): Map<String, String> {
        // The server takes a list of ids; here it always holds exactly one.
        val callData = mutableMapOf(
            "user" to User.user,
            "ids" to listOf(itemId),
            "table_prefix" to Config.configType,
            "display_name" to Config.displayName,
        )
        val response = Network.callServer("https://www.vaultapp.example/mobile/delete_user_items.php", callData)
        // The local row is removed only after the server answers PASS; the list to trim is chosen
        // by isWishlist, not by where the item actually lives.
        when (response["result"].asString() == "PASS") {
            true -> {
                AppDataBase.getInstance(context).itemDao().deleteId(itemId)
                if (isWishlist) {
                    wishlistDisplayItems = wishlistDisplayItems.filter { it.itemId != itemId }.toMutableList()
                } else {
                    displayItems = displayItems.filter { it.itemId != itemId }.toMutableList()
                }
                applyFilters(isWishlist, context)
                return mapOf("result" to "success")
            }
            else -> {
                withContext(Dispatchers.Main) {
                    showDeleteFailure(response, context)
                }
                // On failure the alert is shown and a map with a result and a message is returned
                // instead of throwing.
                return mapOf("result" to "failed", "message" to response["message"].asString("error"))
            }
        }
    }

    /** Delete a list of items **/
    suspend fun deleteItems(itemIds: List<String> = emptyList()): Boolean {
        return withContext(Dispatchers.IO) {
            // The ids are copied into a new mutable list before being handed to the worker.
            deleteItemsWork(itemIds.toMutableList())
        }
    }

    /**
     * Builds the request body from workingItem. An id of 0 marks a new item, which gets date_added
     * stamped into workingItem itself as current local time in "yyyy-MM-dd HH:mm:ss". The keys put
     * after putAll overwrite any same-named keys from workingItem.
     */
    internal fun createSaveData(): MutableMap<String, Any?> {
        val itemId = workingItem["id"].asInt()

        if (itemId == 0) {
            workingItem["date_added"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        }

        return mutableMapOf<String, Any?>().apply {
            putAll(workingItem)
            put("wishlist", isWishlist.toInt())
            put("user", User.user)
            put("user_id", User.user_id)
            put("table_prefix", Config.configType)
            put("display_name", Config.displayName)
            put("config_id", Config.configId)
        }
    }

    /** Send current item data to the server for processing **/
    suspend fun saveItemToServer(context: Context): String {
        return withContext(Dispatchers.IO) {
            // Server saving runs on IO, while saveItemLocally below runs on Default.
            SaveItemToServerBody(context)
        }
    }

    /** Store the current item locally on a background thread **/
    internal suspend fun saveItemLocally(context: Context) {
        withContext(Dispatchers.Default) {
            SaveItemLocallyBody(context)
        }
    }

    /** Transfer item between collection and wishlist **/
    suspend fun moveWishlistItem(context: Context): String {
        return withContext(Dispatchers.IO) {
            MoveWishlistItemBody(context)
        }
    }

    /** store current item list in a temp holding spot for quick loading on demand **/
    fun cacheCurrentDisplayItems() {
        // toMutableList makes a new list, so later changes to the display list leave the cache
        // alone; the row objects themselves are shared.
        cachedDisplayItems = if (isWishlist) {
            wishlistDisplayItems.toMutableList()
        } else {
            displayItems.toMutableList()
        }
    }

    /** Empty the cached display items **/
    fun clearCachedCollection() {
        cachedDisplayItems.clear()
    }

    /** Get items stored in cache and insert those items into main display list **/
    fun loadCachedCollection() {
        // The cache is copied into whichever list isWishlist selects now, regardless of which list
        // was cached.
        if (isWishlist) {
            wishlistDisplayItems = cachedDisplayItems.toMutableList()
        } else {
            displayItems = cachedDisplayItems.toMutableList()
        }
    }

    /** Build list of filters for the selected column and go through display list to see if it passes any filters **/
    suspend fun searchCollection( searchText: String, backspace: Boolean, context: Context ) {
        // Narrows the active list to rows matching searchText in the configured search column,
        // then re-sorts it. first throws if the configured column has no field item.
        val column = if (isWishlist) Config.wishlistSearchBy else Config.collectionSearchBy
        val fieldItem = Config.fieldItems.first { it.columnName == column }
        val filters = mutableListOf<(row: CollectionRow) -> Boolean>()
        val filteredList = mutableListOf<CollectionRow>()
        val mapper = ObjectMapper()

        // Typing narrows the current list further, but deleting a character must be able to bring
        // rows back, so backspace starts from the cache; e.g. going from "ab" back to "a" searches
        // the cached rows again.
        val searchBase = when {
            backspace -> cachedDisplayItems // If delete just use cache
            isWishlist -> wishlistDisplayItems // else select list based on state
            else -> displayItems
        }

        when (fieldItem.viewType) {
            "datepickeryear" -> {
                filteredList.addAll(cachedDisplayItems)
                filters.add(SearchCollectionExactMatch(mapper, fieldItem, searchText))
            }
            "shorttext" -> {
                filteredList.addAll(cachedDisplayItems)
                filters.add(SearchCollectionExactMatch(mapper, fieldItem, searchText))
            }
            "multiselect","multiselectsearch" -> {
                filteredList.addAll(searchBase)
                filters.add(CollectionSearchPredicate(mapper, fieldItem, searchText))
            }
            "multiplenamesearch" -> {
                filteredList.addAll(searchBase)
                filters.add(SearchCollectionListMatch(mapper, fieldItem, searchText))
            }
            "rating" -> {
                filteredList.addAll(cachedDisplayItems)
                filters.add(SearchCollectionExactMatch(mapper, fieldItem, searchText))
            }
            else -> {
                filteredList.addAll(searchBase)
                filters.add(SearchCollectionContainsMatch(mapper, fieldItem, searchText))
            }
        }

        // distinctBy keeps the first row for each itemId.
        val rows = filteredList.distinctBy { it.itemId }

        val finalList = rows.filter { row ->
            if (row.rowType == RowType.HEADER || row.jsonString.isBlank()) return@filter false
            // Each branch adds exactly one predicate, so any is true exactly when that predicate
            // matches.
            filters.any { filter -> filter(row) }
        }

        // Update display
        if (isWishlist) {
            wishlistDisplayItems = finalList.toMutableList()
        } else {
            displayItems = finalList.toMutableList()
        }

        // The search flag is passed on to the sort.
        sortCollection(isWishlist, true, context)
    }

    /** Check to see if item exists in collection or wishlist **/
    suspend fun isDuplicate(id: Int, context: Context): Boolean {
        return withContext(Dispatchers.Default) {
            isDuplicateWork(context, id)
        }
    }

    /** Empty the collection display **/
    fun clearCollection() {
        // The shared cache is cleared too, even if it held wishlist rows.
        displayItems.clear()
        cachedDisplayItems.clear()
        collectionCount = 0
    }

    /** Empty the wishlist display **/
    fun clearWishlist() {
        wishlistDisplayItems.clear()
        cachedDisplayItems.clear()
        wishlistCount = 0
    }

    /** Empty the collection and wishlist and search cache **/
    suspend fun clearAllData(context: Context) {
        clearCollection()
        clearWishlist()
        clearCachedCollection()
        clearFilters(context, false)
        clearFilters(context, true)
    }

    /**
     * Joins the four sort fields and sortTitle with spaces, lowercases them and removes commas,
     * then walks both strings in alternating runs of digits and non-digits. Two digit runs compare
     * first by length, then digit by digit, so "item 2" sorts before "item 10"; any other pair of
     * runs uses plain string compareTo.
     */
    open class AlphanumComparator : Comparator<CollectionRow> {
        override fun compare(p1: CollectionRow, p2: CollectionRow): Int {
            // Extract and sanitize strings
            val ps1 = p1.primarySort
            val ss1 = p1.secondarySort
            val ts1 = p1.thirdSort
            val fs1 = p1.fourthSort
            val ps2 = p2.primarySort
            val ss2 = p2.secondarySort
            val ts2 = p2.thirdSort
            val fs2 = p2.fourthSort
            val s1 = "$ps1 $ss1 $ts1 $fs1 ${p1.sortTitle}".lowercase(Locale.getDefault()).replace(",","")
            val s2 = "$ps2 $ss2 $ts2 $fs2 ${p2.sortTitle}".lowercase(Locale.getDefault()).replace(",","")
            val len1 = s1.length
            val len2 = s2.length
            var ptr1 = 0
            var ptr2 = 0

            while (ptr1 < len1 && ptr2 < len2) {
                val s1x = getChunk(s1, len1, ptr1)
                ptr1 += s1x.length

                val s2x = getChunk(s2, len2, ptr2)
                ptr2 += s2x.length

                // A digit run against a letter run falls through to string comparison.
                val result = if (isDigit(s1x[0]) && isDigit(s2x[0])) {
                    val lenDiff = s1x.length - s2x.length
                    if (lenDiff != 0) lenDiff
                    else (0 until s1x.length).firstNotNullOfOrNull { i -> (s1x[i] - s2x[i]).takeIf { it != 0 } } // numbers of equal length
                        ?: 0
                } else {
                    s1x.compareTo(s2x) // strings
                }

                if (result != 0) return result
            }

            // When every compared run is equal, the shorter string sorts first, and equal strings
            // give 0.
            return len1 - len2
        }

        private fun isDigit(ch: Char): Boolean = ch in '0'..'9'
        /**
         * The loop in compare guarantees marker < sLength. The returned run is never empty, so
         * each pointer always advances and the loop ends.
         */
        private fun getChunk(s: String, sLength: Int, marker: Int): String {
            val chunk = StringBuilder()
            var i = marker
            var c = s[i]
            chunk.append(c)
            i++

            if (isDigit(c)) {
                while (i < sLength) {
                    c = s[i]
                    if (!isDigit(c)) break
                    chunk.append(c)
                    i++
                }
            } else {
                while (i < sLength) {
                    c = s[i]
                    if (isDigit(c)) break
                    chunk.append(c)
                    i++
                }
            }

            return chunk.toString()
        }
    }

    /**
     * Uses the same run-by-run natural ordering on plain strings, but adds NFD normalization after
     * lowercasing and comma removal. This splits an accented letter into its base letter and a
     * combining mark, so "é" starts with "e" and sorts among words beginning with e rather than
     * after every ASCII letter.
     */
    open class SectionListComparator : Comparator<String> {
        override fun compare(p1: String, p2: String): Int {
            val s1 = Normalizer.normalize(p1.lowercase(Locale.getDefault()).replace(",", ""), Normalizer.Form.NFD)
            val s2 = Normalizer.normalize(p2.lowercase(Locale.getDefault()).replace(",", ""), Normalizer.Form.NFD)
            val len1 = s1.length
            val len2 = s2.length
            var ptr1 = 0
            var ptr2 = 0

            fun isDigit(c: Char) = c in '0'..'9'

            fun getChunk(s: String, len: Int, start: Int): String {
                val chunk = StringBuilder()
                var i = start
                val first = s[i]
                chunk.append(first)
                i++

                if (isDigit(first)) {
                    // s[i++] appends the current character and then advances i.
                    while (i < len && isDigit(s[i])) chunk.append(s[i++])
                } else {
                    while (i < len && !isDigit(s[i])) chunk.append(s[i++])
                }

                return chunk.toString()
            }

            while (ptr1 < len1 && ptr2 < len2) {
                val chunk1 = getChunk(s1, len1, ptr1)
                ptr1 += chunk1.length

                val chunk2 = getChunk(s2, len2, ptr2)
                ptr2 += chunk2.length

                val result = if (isDigit(chunk1[0]) && isDigit(chunk2[0])) {
                    val lenDiff = chunk1.length - chunk2.length
                    if (lenDiff != 0) lenDiff
                    else chunk1.indices.firstNotNullOfOrNull { i ->
                        (chunk1[i] - chunk2[i]).takeIf { it != 0 }
                    } ?: 0
                } else {
                    chunk1.compareTo(chunk2)
                }

                if (result != 0) return result
            }

            return len1 - len2
        }
    }
}

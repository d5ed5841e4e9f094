/*
 * Regroups the collection or wishlist rows into sections by the chosen sort field, then writes the
 * result back into CollectionData. The field settings come from Config. Each row's jsonString is
 * parsed into a map, a section key is derived from it according to the field's viewType, and the
 * row is filed under that key. The keys are then ordered and the rows inside each bucket are
 * ordered. A HEADER row carrying the section name and row count is emitted before each bucket. The
 * function replaces wishlistDisplayItems or displayItems, so those lists must already be loaded.
 */
package com.elnedex.videogame.helper

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sortCollectionSections(wishlist: Boolean, searching: Boolean, context: Context) {
    val section: String
    val direction: String
    val items: MutableList<CollectionRow>
    if (wishlist) {
        section = Config.wishlistSectionSort
        direction = Config.wishlistSectionSortDirection
    } else {
        section = Config.mainSectionSort
        direction = Config.mainSectionSortDirection
    }
    // With no field definitions there is nothing to look up, so sorting stops and
    // showCollectionLoadError runs on the main thread.
    if (Config.fieldItems.isEmpty()){
        withContext(Dispatchers.Main) {
            showCollectionLoadError(context)
        }
        return
    }
    // Precondition: a field whose columnName equals the section must exist, because first throws
    // NoSuchElementException otherwise. Its viewType picks the grouping branch below.
    val fieldItem = Config.fieldItems.first { it.columnName == section }
    if (searching && wishlist) {
        items = CollectionData.wishlistDisplayItems
    } else if (searching) {
        items = CollectionData.displayItems
    } else if (wishlist) {
        // Outside a search, the display list still holds header rows from an earlier pass, so they
        // are dropped and the remaining rows are copied into a fresh list before regrouping.
        items = mutableListOf<CollectionRow>()
        items.addAll(CollectionData.wishlistDisplayItems.filter { it.rowType != RowType.HEADER })
    } else {
        items = mutableListOf<CollectionRow>()
        items.addAll(CollectionData.displayItems.filter { it.rowType != RowType.HEADER })
    }
    val start = System.currentTimeMillis()
    var results = mutableMapOf<String, MutableList<CollectionRow>>()
    val mapper = ObjectMapper()
    // Titles group by the uppercased first character of the sort title when it is a letter; for
    // example, "zelda" lands under "Z" and "007 Legends" under "#".
    if (section == "title") {
        for (item in items) {
            val map = mapper.readValue<Map<String, Any?>>(item.jsonString)
            val sortValue = Format.titleForSort(map)
            var firstChar = "#"
            if (sortValue.first().isLetter()) {
                firstChar = sortValue.first().toString().uppercase(Locale.getDefault())
            }
            var dictItems = results.getOrPut(firstChar) { mutableListOf() }
            dictItems.add(item)
        }
    } else {
        when (fieldItem.viewType) {
            "multiselect", "multiselectsearch" -> {
                for (item in items) {
                    val map = mapper.readValue<Map<String, Any?>>(item.jsonString)
                    val sectionItem = map[section]
                    val strArray = sectionItem.asStringList()
                    // A row with several values is filed under each one, so ["Action", "RPG"] puts
                    // it in both sections, and an empty list files it under N/A.
                    val sections: List<Pair<CollectionRow, String>> =
                        if (strArray.isEmpty()) arrayListOf(Pair(item, "N/A"))
                        else strArray.map { Pair(item, it.asString()) }
                    for (value in sections) {
                        var dictItems = results.getOrPut(value.second) { mutableListOf() }
                        dictItems.add(value.first)
                    }
                }
            }
            "multiplenamesearch" -> {
                for (item in items) {
                    val map = mapper.readValue<Map<String, Any?>>(item.jsonString)
                    val sectionItem = map[section]
                    val sectionItemsArray = sectionItem.asMapList()
                    val sections = if (sectionItemsArray.isEmpty()) arrayListOf(Pair(item, "N/A"))
                           else sectionItemsArray.map { Pair(item, Format.personName(it)) }
                    for (value in sections) {
                        var dictItems = results.getOrPut(value.second) { mutableListOf() }
                        dictItems.add(value.first)
                    }
                }
            }
            "datepickeryear", "shorttext" -> {
                for (item in items) {
                    val map = mapper.readValue<Map<String, Any?>>(item.jsonString)
                    val sectionItem = map[section]
                    var sectionString = sectionItem.asString("N/A")
                    var dictItems = results.getOrPut(sectionString) { mutableListOf() }
                    dictItems.add(item)
                }
            }
            "dateadded", "datepicker", "datepickermonthyear" -> {
                for (item in items) {
                    val map = mapper.readValue<Map<String, Any?>>(item.jsonString)
                    val sectionItem = map[section]
                    val sectionString = sectionItem.asString()
                    var sectionDate = "N/A"
                    // Dates that parse are reformatted to a year-month-day key, while values that
                    // Format.stringToDate cannot parse go to N/A.
                    val date = Format.stringToDate(sectionString)
                    if (date != null){
                        sectionDate = SimpleDateFormat(
                            "yyy-MM-dd",
                            Locale.getDefault()
                        ).format(date)
                    }
                    var dictItems = results.getOrPut(sectionDate) { mutableListOf() }
                    dictItems.add(item)
                }
            }
            else -> {
                for (item in items) {
                    val map = mapper.readValue<Map<String, Any?>>(item.jsonString)
                    val sectionItem = map[section]
                    var sectionString = sectionItem.asString()
                    // Blank strings fall into N/A, matching the other branches.
                    if (sectionString.isBlank()){
                        sectionString = "N/A"
                    }
                    var dictItems = results.getOrPut(sectionString) { mutableListOf() }
                    dictItems.add(item)
                }
            }
        }
    }
    // Elapsed milliseconds are integer-divided by 1000, so the logs show whole seconds.
    val groupTime = (System.currentTimeMillis() - start) / 1000
    Log.d("collection_load", "Group: $groupTime")
    val sectionSortStart = System.currentTimeMillis()
    // For dateadded and datepicker the keys are year-month-day strings, so plain string order is
    // also date order; every other field uses SectionListComparator.
    var keys = if (fieldItem.viewType == "dateadded" || fieldItem.viewType == "datepicker"){
        results.keys.sorted().toMutableList()
    } else {
        results.keys.sortedWith(CollectionData.SectionListComparator()).toMutableList()
    }
    if (direction == "Descending") {
        // asReversed gives a reversed view over the same list, so the N/A move below still edits
        // it.
        keys = keys.asReversed()
    }
    // The N/A section always goes last, whatever the direction
    if (keys.contains("N/A")){
        keys.remove("N/A")
        keys.add("N/A")
    }
    val sectionSortTime = (System.currentTimeMillis() - sectionSortStart) / 1000
    Log.d("collection_load", "Section Sort: $sectionSortTime")
    val rowSortStart = System.currentTimeMillis()
    val collSections = mutableListOf<Pair<String,MutableList<CollectionRow>>>()
    for (key in keys) {
        val items = results[key] ?: emptyList()
        // Rows within a section use AlphanumComparator and are reversed for Descending, matching
        // the section order.
        val collectionItems: List<CollectionRow> = items.sortedWith(CollectionData.AlphanumComparator())
        val sortedItems: List<CollectionRow>
        if (direction == "Descending"){
            sortedItems  = collectionItems.reversed()
        } else {
            sortedItems  = collectionItems
        }
        collSections.add(Pair(key, sortedItems.toMutableList()))
    }

    val compRows = mutableListOf<CollectionRow>()
    for (section in collSections) {
        // Each section becomes a HEADER row with its name and row count, followed by its rows; a
        // section "Z" with 3 rows adds 4 entries.
        compRows.add(CollectionRow(RowType.HEADER, section.first, section.second.size))
        compRows.addAll(section.second)
    }
    val rowSortTime = (System.currentTimeMillis() - rowSortStart) / 1000
    val listName = if (wishlist) "Wishlist" else "Collection"
    Log.d("collection_load", "$listName Sort: $rowSortTime")

    // The rebuilt list replaces the source list, which is why header rows are filtered out on the
    // next non-search pass.
    if (wishlist) {
        CollectionData.wishlistDisplayItems = compRows
    } else {
        CollectionData.displayItems = compRows
    }
}

/*
 * Rebuilds the shown collection or wishlist from the database using the filter selections held in
 * Config. Each filtered column gets one predicate per selected value, chosen by the column's view
 * type, and these lambdas run later against each CollectionRow. Every field must pass, and the
 * result replaces the matching CollectionData display list before sortCollection is called.
 */
package com.elnedex.videogame.helper

import android.content.Context
import android.util.Log
import com.fasterxml.jackson.databind.ObjectMapper

suspend fun applyFilters(context: Context, wishlist: Boolean) {

    val startInMillis: Long = System.currentTimeMillis()

    // One scratch list is reused for every field: it is cleared for each key and copied into
    // mapOfPredicates.
    val predicates = mutableListOf<CollectionRow.() -> Boolean>()
    val db = AppDataBase.getInstance(context)
    val mapOfPredicates = mutableMapOf<String, List<CollectionRow.() -> Boolean>>()
    // The count is read from the database before filtering, so it is not the filtered size.
    var filteredItems = if (wishlist) {
        CollectionData.wishlistCount = db.itemDao().wishlistCount()
        db.itemDao().getWishlist()
    } else {
        CollectionData.collectionCount = db.itemDao().collectionCount()
        db.itemDao().getCollection()
    }
    val filterItems = if (wishlist) Config.wishlistFilterItems else Config.filterItems

    if (filterItems.isNotEmpty()) {
        val jsonMapper = ObjectMapper()
        for ((key, value) in filterItems) {
            predicates.clear()
            // Replace the "no_data" value with a blank string when searching the database.
            if (value.contains("no_data")) {
                // indexOf finds only the first "no_data", and the write goes into the list held by
                // Config, so the blank stays there after this call.
                value[value.indexOf("no_data")] = ""
            }
            // first throws NoSuchElementException if no configured field has this column name.
            val fieldInfo = Config.fieldItems.first { it.columnName == key }
            when (fieldInfo.viewType) {
                "multiselect", "multiselectsearch" -> {
                    for (filter in value) {
                        predicates.add {
                            // The stored value is parsed as a JSON array, and an item passes when
                            // any element's text equals this filter exactly.
                            jsonMapper.readTree(getPropertyAsString(fieldInfo.fieldName))
                                .any { filter == it.asText() }
                        }
                    }
                }
                "datepickeryear", "shorttext" -> {
                    for (filter in value) {
                        // Comic issue numbers are matched by ComicBooksApp instead of by a plain
                        // prefix test.
                        if (Config.displayName == "Comic Books" && fieldInfo.fieldName == "Issue Number") {
                            predicates.add {
                                ComicBooksApp.comicIssueMatchesFilter(this, fieldInfo, filter)
                            }
                        } else {
                            predicates.add {
                                // Case-insensitive prefix match, so filter "19" matches "1994".
                                getPropertyAsString(fieldInfo.fieldName).startsWith(
                                    filter,
                                    ignoreCase = true
                                )
                            }
                        }
                    }
                }
                "dateadded" -> {
                    for (filter in value) {
                        predicates.add {
                            DateAdded.matchesFilter(this, fieldInfo, filter)
                        }
                    }
                }
                "multiplenamesearch" -> {
                    for (filter in value) {
                        predicates.add {
                            var names = getPropertyAsString(fieldInfo.fieldName)
                            // A stored "no_data" becomes empty, so only an empty filter can match
                            // it through contains below.
                            if (names == "no_data") {
                                names = ""
                            }
                            // Values starting with "[{" are JSON arrays of objects matched on a
                            // case-insensitive "name"; anything else uses a case-sensitive
                            // substring test.
                            if (names.startsWith("[{")) {
                                jsonMapper.readTree(names)
                                    .any { filter.equals(it.path("name").asText(), true) }
                            } else {
                                names.contains(filter)
                            }
                        }
                    }
                }
                "drilldown" -> {
                    for (filter in value) {
                        predicates.add {
                            // Only the text after the first "|" is compared, so "A|B|C" becomes
                            // "B|C".
                            val filterValue = if (filter.contains("|")) {
                                filter.substringAfter("|")
                            } else {
                                filter
                            }
                            jsonMapper.readTree(getPropertyAsString(fieldInfo.fieldName))
                                .any { filterValue == it.asText() }
                        }
                    }
                }
                "toggle" -> {
                    for (filter in value) {
                        // "Yes" keeps rows whose value is exactly "Yes"; any other filter value
                        // keeps rows whose value is not "Yes", blanks included.
                        when (filter) {
                            "Yes" -> {
                                predicates.add {
                                    getPropertyAsString(fieldInfo.fieldName) == "Yes"
                                }
                            }
                            else -> {
                                predicates.add {
                                    getPropertyAsString(fieldInfo.fieldName) != "Yes"
                                }
                            }
                        }
                    }
                }
                else -> {
                    for (filter in value) {
                        predicates.add {
                            // Tags are stripped non-greedily first, so "<b>Red</b> box" becomes
                            // "Red box" and matches filter "red".
                            val item = getPropertyAsString(fieldInfo.fieldName).replace("<.*?>".toRegex(), "")
                            item.startsWith(filter, true)
                        }
                    }
                }
            }
            // toList copies the list, so the next clear leaves this entry intact.
            mapOfPredicates[key] = predicates.toList()
        }
        // Multi-value view types need all selected values to match, the rest need any: multiselect
        // [A, B] needs both, while shorttext [X, Y] takes either. A field with no values passes
        // under all but fails under any.
        filteredItems = filteredItems.filter { item ->
            mapOfPredicates.all { (field, predicate) ->
                when(Config.fieldItems.first { it.columnName == field }.viewType) {
                    "multiselect", "multiselectsearch", "drilldown", "multiplenamesearch" ->
                        predicate.all { item.it() }
                    else -> predicate.any { item.it() }
                }
            }
        }.toMutableList()
        if (wishlist) {
            CollectionData.wishlistDisplayItems = filteredItems
        } else {
            CollectionData.displayItems = filteredItems
        }
    } else {
        // With no filters, the full list is queried again.
        if (wishlist) {
            CollectionData.wishlistDisplayItems = db.itemDao().getWishlist().toMutableList()
        } else {
            CollectionData.displayItems = db.itemDao().getCollection().toMutableList()
        }
    }

    // Integer division by 1000 logs whole seconds, so runs under a second log 0.
    Log.d("collection_filter", "Filter: " + ((System.currentTimeMillis() - startInMillis) / 1000).toString())

    CollectionData.sortCollection(wishlist, context = context)
}

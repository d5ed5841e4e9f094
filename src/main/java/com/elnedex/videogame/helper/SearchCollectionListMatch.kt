/*
 * Predicate that keeps collection rows whose list-of-maps field, once rendered as text, contains
 * the search text.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

internal class SearchCollectionListMatch(
    private val mapper: ObjectMapper,
    private val fieldItem: FieldItem,
    private val searchText: String
) : (CollectionRow) -> Boolean {

    override fun invoke(row: CollectionRow): Boolean {
        // FullNameSearchText renders each map, and the results are joined with commas, so the
        // case-insensitive search can match across neighbouring entries.
        return mapper.readValue<Map<String, Any?>>(row.jsonString)[fieldItem.columnName].asMapList()
            .joinToString(separator = ",", transform = FullNameSearchText)
            .contains(searchText, true)
    }
}

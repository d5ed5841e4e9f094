/*
 * Predicate that keeps collection rows whose chosen field contains the search text, ignoring case.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

internal class SearchCollectionContainsMatch(
    private val mapper: ObjectMapper,
    private val fieldItem: FieldItem,
    private val searchText: String
) : (CollectionRow) -> Boolean {

    override fun invoke(row: CollectionRow): Boolean {
        // Each call parses the row's whole JSON into a map before reading the field.
        return mapper.readValue<Map<String, Any?>>(row.jsonString)[fieldItem.columnName].asString()
            .contains(searchText, true)
    }
}

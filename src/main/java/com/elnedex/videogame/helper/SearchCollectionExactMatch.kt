/*
 * Predicate that keeps collection rows whose chosen field, read through asString, equals the
 * search text.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

internal class SearchCollectionExactMatch(
    private val mapper: ObjectMapper,
    private val fieldItem: FieldItem,
    private val searchText: String
) : (CollectionRow) -> Boolean {

    override fun invoke(row: CollectionRow): Boolean {
        // The comparison is case-sensitive, and the row's JSON is parsed anew on each call.
        return mapper.readValue<Map<String, Any?>>(row.jsonString)[fieldItem.columnName].asString() == searchText
    }
}

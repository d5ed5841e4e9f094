/*
 * Matches collection rows case-insensitively by parsing each row's JSON and searching the value
 * stored under the field's column name.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

class CollectionSearchPredicate (private val mapper: ObjectMapper, private val fieldItem: FieldItem, private val searchText: String) : (CollectionRow) -> Boolean {
    override fun invoke(it: CollectionRow): Boolean {
        val values: Any? = mapper.readValue<Map<String, Any?>>( it.jsonString,
            object : TypeReference<Map<String, Any?>>(){}
        )[fieldItem.columnName]
        // Values are joined with commas, so a search text that contains a comma can span adjacent
        // values.
        val valuesString: String = values.asStringList().joinToString (",")
        return valuesString.contains(searchText, ignoreCase = true)
    }
}

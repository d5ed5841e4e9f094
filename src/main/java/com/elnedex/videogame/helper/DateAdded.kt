package com.elnedex.videogame.helper

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import java.text.SimpleDateFormat
import java.util.Locale

/** Filtering on the date an item was added. */
object DateAdded {
    /**
     * The filter is a date key as the sections show it, "yyyy-MM-dd", or a leading part of it
     * such as "2021" or "2021-03"; the row matches when its date added starts with it. A blank
     * filter matches every row, as in the other prefix checks.
     */
    fun matchesFilter(row: CollectionRow, field: FieldItem, filter: String): Boolean {
        val item: Map<String, Any?> = ObjectMapper().readValue(row.jsonString)
        val date = Format.stringToDate(item[field.columnName].asString())
            ?: return filter.isBlank()
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date).startsWith(filter)
    }
}

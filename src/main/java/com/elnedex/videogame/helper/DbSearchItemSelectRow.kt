package com.elnedex.videogame.helper

/** A section header (no item) or an item row of the database item select list. */
class DbSearchItemSelectRow(
    val type: RowType,
    item: Map<String, Any>?,
    val field: FieldItem,
    val headerTitle: String
) {
    val item: Map<String, Any> = item ?: emptyMap()
}

/*
 * Holds one list row: its RowType plus an optional string and field.
 */
package com.elnedex.videogame.helper

data class ListRow(
    var type: RowType,
    var string: String = "",
    var field: FieldItem = FieldItem()
)

/*
 * A mutable data holder pairing a RowType with sort type, title and value.
 */
package com.elnedex.videogame.helper

data class SortTypeRow(
    var type: RowType,
    val sortType: String = "",
    var title: String = "",
    var value: String = ""
)

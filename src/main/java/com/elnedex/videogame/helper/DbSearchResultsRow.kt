package com.elnedex.videogame.helper

/** A database search result row; footer rows carry no item. */
class DbSearchResultsRow(rowType: RowType, val item: Map<String, Any?> = emptyMap()) {
    val type: RowType = rowType
}

/*
 * Mutable row data combining a RowType, text, a FieldItem and checked state.
 */
package com.elnedex.videogame.helper

data class CheckRow(
    var type: RowType,
    var string: String = "",
    var field: FieldItem = FieldItem(),
    var isChecked: Boolean = false,
)

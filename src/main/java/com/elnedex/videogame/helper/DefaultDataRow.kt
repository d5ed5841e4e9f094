package com.elnedex.videogame.helper

/** Row of the default field data list. */
data class DefaultDataRow(
    var type: EditInfoRowType,
    var field: FieldItem
)
